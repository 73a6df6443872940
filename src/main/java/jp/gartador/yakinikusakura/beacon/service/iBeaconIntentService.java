/*
 * Handles each beacon notification intent on the IntentService worker thread, one intent at a
 * time. It reads the "message" and "UUID" extras and posts a status-bar notification that opens
 * RootActivityImpl. It then broadcasts the same data under the action package name plus
 * ".ibeacon.recieve". Finally it passes the intent to GcmBroadcastReceiver.completeWakefulIntent
 * once all of this work is done.
 */
package jp.gartador.yakinikusakura.beacon.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;
import jp.gartador.yakinikusakura.network.service.GcmBroadcastReceiver;

public class iBeaconIntentService extends IntentService {

	// タグ
	private static final String TAG = "iBeaconIntentService";

	// ステータスバーの通知に表示するViewのインスタンス
	private Notification notification;

	// ステータスバーの通知をコントロールするインスタンス
	private NotificationManager nm;

	/**
	 * コンストラクタ
	 */
	public iBeaconIntentService() {
		// The string names the worker thread that IntentService creates.
		super("GcmSleepIntentService");
	}

	/**
	 * インテントが呼ばれたときに呼び出す
	 */
	@Override
	protected void onHandleIntent(Intent data) {
		// プロパティを取得
		Bundle extras = data.getExtras();
		// getExtras returns null for an intent with no extras, and this line would then throw.
		String text = extras.getString("message");
		String uuid = extras.getString("UUID");

		Resources resource = getResources();
		String title = resource.getString(R.string.dialog_notification_title); // タイトルを設定
		String btn = resource.getString(R.string.dialog_button_close); // ボタンの文言を設定

		// 起動されるIntentクラス
		Intent i = new Intent(getApplicationContext(), RootActivityImpl.class);
		// 既にアクティビティが起動されていた場合は新規の作成をしない
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);

		// The type "notification" and the "UUID" extra travel to RootActivityImpl through the
		// pending intent.
		i.setType("notification");
		i.putExtra("title", title);
		i.putExtra("button", btn);
		i.putExtra("message", text);
		i.putExtra("UUID", uuid);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras, so tapping any notification opens the latest message.
		PendingIntent pi = PendingIntent.getActivity(this, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		/* 通知バーの設定 */
		final String appName = resource.getString(R.string.app_name)
				+ getString(R.string.from);
		String ticker = appName + getString(R.string.dialog_notification_title);

		// 通知を作成する
		Notification.Builder notificationBuilder = new Notification.Builder(
				getApplicationContext()).setContentIntent(pi)
				.setSmallIcon(R.drawable.info_icon).setTicker(ticker)
				.setContentTitle(appName).setContentText(text)
				.setWhen(System.currentTimeMillis()).setOngoing(false);

		// The pattern waits 0 ms, vibrates 100 ms, pauses 300 ms, then vibrates 1000 ms.
		long[] vibrate_ptn = { 0, 100, 300, 1000 };
		this.notification = notificationBuilder.build();
		this.notification.vibrate = vibrate_ptn;
		this.notification.defaults |= Notification.DEFAULT_LIGHTS;

		// 上部通知バーに表示
		this.nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Reusing R.string.app_name as the notification id makes each new beacon replace the
		// previous notification instead of stacking.
		this.nm.notify(R.string.app_name, this.notification);

		Intent broadcastIntent = new Intent();
		broadcastIntent.putExtra("message", text);
		broadcastIntent.putExtra("UUID", uuid);
		// A receiver must be registered for this exact action string to get the broadcast.
		broadcastIntent.setAction(getPackageName() + ".ibeacon.recieve");
		sendBroadcast(broadcastIntent);

		// Called last so that it runs only after the notification and broadcast have gone out.
		GcmBroadcastReceiver.completeWakefulIntent(data);
	}

}
