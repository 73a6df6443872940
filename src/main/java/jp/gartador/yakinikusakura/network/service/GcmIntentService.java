/*
 * Handles a push delivered while RootActivityImpl.boot_app is set: it logs the GCM message type,
 * stores the news and coupon ids and a start flag through ScreenPreference, posts a status-bar
 * notification that opens RootActivityImpl, and sends an in-package broadcast with the message and
 * ids. The work runs on the IntentService worker thread, one intent at a time. The wake lock taken
 * by GcmBroadcastReceiver.startWakefulService is released by completeWakefulIntent as the last
 * step, so that call must stay after the work it covers.
 */
package jp.gartador.yakinikusakura.network.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;
import jp.gartador.yakinikusakura.utils.ScreenPreference;

public class GcmIntentService extends IntentService {
    private static final String TAG = "GcmIntentService";
    /**
     * Both fields are overwritten for every intent and are read only inside onHandleIntent.
     */
    private NotificationManager nm;
    private Notification notification;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any exception, including a null extras bundle failing at isEmpty, is printed here and
        // the rest of the intent's steps are skipped.
        try {
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String messageType = gcm.getMessageType(intent);

            // The three branches log the same text; they only sort the message type, and
            // processing below continues whatever the type is.
            if (!extras.isEmpty()) {
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                    Log.d(TAG, "messageType: " + messageType + ",body:"
                            + extras.toString());
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    Log.d(TAG, "messageType: " + messageType + ",body:"
                            + extras.toString());
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    Log.d(TAG, "messageType: " + messageType + ",body:"
                            + extras.toString());
                }
            }

            String text = extras.getString("message");
            String id = extras.getString("push_messages_id");
            // Payload keys "news_id" and "coupons_id" are sent on in the broadcast below as
            // "push_news_id" and "push_coupon_id".
            String push_news_id = extras.getString("news_id");
            String push_coupon_id =  extras.getString("coupons_id");
            
            //push_news_idをSharedPreferenceに保存
            ScreenPreference.getInstance(getApplicationContext()).setNewsID(push_news_id);
            //push_coupon_idをSharedPreferenceに保存
            ScreenPreference.getInstance(getApplicationContext()).setCouponID(push_coupon_id);
            //push通知からの開始フラグを保存
            ScreenPreference.getInstance(getApplicationContext()).setStartActivity(true);
            
            Resources resource = getResources();
            String title = resource.getString(R.string.dialog_notification_title);
            String btn = resource.getString(R.string.dialog_button_close);

            // ステータスバーに表示
            Intent activityIntent = new Intent(getApplicationContext(), RootActivityImpl.class);
            // CLEAR_TOP removes activities above an existing RootActivityImpl in its task;
            // NEW_TASK is needed because a service is not an Activity.
            activityIntent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activityIntent.setType("notification");
            activityIntent.putExtra("title", title);
            activityIntent.putExtra("button", btn);
            activityIntent.putExtra("message", text);
            activityIntent.putExtra("push_messages_id", id);

            // PendingIntent identity ignores extras, so with request code 0 every push reuses one
            // PendingIntent and FLAG_UPDATE_CURRENT swaps in the newest title, button, message and
            // id.
            PendingIntent pi = PendingIntent.getActivity(this, 0, activityIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            String name = resource.getString(R.string.app_name);
            name += resource.getString(R.string.from);
            // For example, app name "A", from text "B" and title "C" give content title "AB" and
            // ticker "ABC".
            String ticker = name + resource.getString(R.string.dialog_notification_title);
            // Off/on durations in milliseconds: start at once, vibrate 100, pause 300, vibrate
            // 1000.
            long[] vibrate_ptn = {
                    0, 100, 300, 1000
            };

            Notification.Builder notificationBuilder = new Notification.Builder(
                    this.getApplicationContext())
                    .setContentIntent(pi)
                    .setSmallIcon(R.drawable.info_icon)
                    .setTicker(ticker)
                    .setContentTitle(name)
                    .setContentText(text)
                    .setWhen(System.currentTimeMillis()).setOngoing(false)
                    .setAutoCancel(true);

            this.notification = notificationBuilder.build();
            // vibrate and defaults are set on the built Notification, so they add to what the
            // builder produced.
            this.notification.vibrate = vibrate_ptn;
            this.notification.defaults |= Notification.DEFAULT_LIGHTS;
            this.nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The resource id serves as a fixed notification id, so each new push replaces the
            // previous notification instead of adding another.
            this.nm.notify(R.string.app_name, this.notification);
            
            //ブロードキャスト
            Intent broadcastIntent = new Intent();
            broadcastIntent.putExtra("message", text);
            broadcastIntent.putExtra("push_news_id", push_news_id);
            broadcastIntent.putExtra("push_coupon_id", push_coupon_id);
            broadcastIntent.setAction(getPackageName() + ".sleep.recieve");
            // setPackage limits delivery to receivers inside this app.
            broadcastIntent.setPackage(getPackageName());
            sendBroadcast(broadcastIntent);

            // Releases the wake lock held since GcmBroadcastReceiver started this service.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }  
}
