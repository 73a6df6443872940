/*
 * Handles a push delivered while RootActivityImpl.boot_app is false and the action is not
 * GcmBroadcastReceiver's class name, doing the same work as GcmIntentService. It logs the GCM
 * message type, saves the news and coupon ids and the start flag through ScreenPreference, posts a
 * notification that opens RootActivityImpl, broadcasts the message and ids inside the package, and
 * finally releases the receiver's wake lock. The body has no try block, so exceptions propagate
 * out of onHandleIntent.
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

public class GcmSleepIntentService extends IntentService {
    private static final String TAG = "GcmSleepIntentService";
    /**
     * Both fields are replaced for each intent and read only inside onHandleIntent.
     */
    private NotificationManager nm;
    private Notification notification;


    public GcmSleepIntentService() {
        super("GcmSleepIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
            // getExtras returns null when the intent carries no extras, and isEmpty below then
            // throws.
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String messageType = gcm.getMessageType(intent);

            // All three branches log the same text; the message type does not change what happens
            // afterwards.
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
            String push_news_id = extras.getString("news_id");
            // These ids leave in the broadcast under the keys "push_news_id" and "push_coupon_id".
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
            // NEW_TASK is needed to start an activity from a service; CLEAR_TOP removes activities
            // above an existing RootActivityImpl in its task.
            activityIntent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activityIntent.setType("notification");
            activityIntent.putExtra("title", title);
            activityIntent.putExtra("button", btn);
            activityIntent.putExtra("message", text);
            activityIntent.putExtra("push_messages_id", id);

            // Extras do not count toward PendingIntent identity, so request code 0 means one
            // shared PendingIntent whose extras FLAG_UPDATE_CURRENT refreshes with each push.
            PendingIntent pi = PendingIntent.getActivity(this, 0, activityIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            String name = resource.getString(R.string.app_name);
            name += resource.getString(R.string.from);
            // With app name "X", from text "Y" and title "Z", the content title is "XY" and the
            // ticker "XYZ".
            String ticker = name + resource.getString(R.string.dialog_notification_title);
            // Milliseconds alternating wait and vibrate: 0 wait, 100 on, 300 off, 1000 on.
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
            this.notification.vibrate = vibrate_ptn;
            this.notification.defaults |= Notification.DEFAULT_LIGHTS;
            this.nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // A fixed id from R.string.app_name makes each push replace the last notification.
            this.nm.notify(R.string.app_name, this.notification);
            
            //ブロードキャスト
            Intent broadcastIntent = new Intent();
            broadcastIntent.putExtra("message", text);
            broadcastIntent.putExtra("push_news_id", push_news_id);
            broadcastIntent.putExtra("push_coupon_id", push_coupon_id);
            // Same action and package restriction as GcmIntentService, so receivers see one
            // broadcast format from either path.
            broadcastIntent.setAction(getPackageName() + ".sleep.recieve");
            broadcastIntent.setPackage(getPackageName());
            sendBroadcast(broadcastIntent);

            // Ends the wake lock started by GcmBroadcastReceiver.startWakefulService for this
            // intent.
            GcmBroadcastReceiver.completeWakefulIntent(intent);

    }
}
