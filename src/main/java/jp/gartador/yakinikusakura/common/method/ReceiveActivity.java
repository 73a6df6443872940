/*
 * Receives the alarm broadcasts set for reservations, and the boot broadcast. setNotification
 * fills the static alert_time list with one time per upcoming reservation, at 20:00 the day before
 * it, and registers an alarm for each time still in the future, using the list index as the
 * request code. When an alarm arrives, onReceive posts a notification if the hour is 20 and wakes
 * the screen briefly. When RootActivityImpl.boot_app is false, it also opens a dialog activity
 * with the notice message. cancelNotification depends on alert_time still holding the list from
 * the last setNotification, so that its request codes line up.
 */
package jp.gartador.yakinikusakura.common.method;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;
import jp.gartador.yakinikusakura.data.ReserveDataList;
import jp.gartador.yakinikusakura.network.service.SleepAlertDialogActivity;

public class ReceiveActivity extends BroadcastReceiver {

	static String TAG = "ReceiveActivity";
	/**
	 * Shared by all the static methods and kept only in memory. Its indices are the request codes
	 * of the registered alarms.
	 */
	static ArrayList<Long> alert_time = new ArrayList<Long>();

	private static final int HOUR = 20;
	private static final int MINUTE = 0;
	private static final int SECOND = 0;

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context ctx, Intent intent) {

 		String action = intent.getAction();
        // On boot a partial wake lock is taken and released again. No alarms are registered again here.
        if (action != null && action.equals(Intent.ACTION_BOOT_COMPLETED)) {
        	//端末起動時
	        PowerManager pm = (PowerManager)ctx.getSystemService(Context.POWER_SERVICE);
	        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PalletBiz");
	        wl.acquire();
	        wl.release();

        } else {

        	// The notification is posted only when the alarm fires within the 20:00 hour. An alarm
        	// delivered after 20:59 wakes the screen without a notification.
        	push_alert(ctx);
			PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock mWakeLock = pm.newWakeLock(
					PowerManager.FULL_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.ON_AFTER_RELEASE, "PalletBiz");

			// The timeout releases the lock after 1.5 seconds, and ON_AFTER_RELEASE keeps the
			// screen on a little longer afterwards.
			mWakeLock.acquire(1500);

			// While the flag is false, the message is shown as a separate activity.
			// FLAG_ACTIVITY_NEW_TASK is needed because a receiver context has no task of its own.
			if(!RootActivityImpl.boot_app){

				String mes = ctx.getString(R.string.notice_mes);
				final Intent ViewActivity = new Intent(ctx, SleepAlertDialogActivity.class);
				ViewActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ViewActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ViewActivity.setType("notification");
				ViewActivity.putExtra("message", mes);
				ctx.startActivity(ViewActivity);

			}

		}
	}

	/**
	 * Rebuilds alert_time from reservations, cancels the earlier alarms and registers the future
	 * times. Each uses a PendingIntent with this action and its index in alert_time as request code.
	 */
	public static void setNotification(RootActivityImpl root) {
	    /* set the alarm here */
		Log.d(TAG,"setNotification");
		System.out.println("setNotification");
	    Intent intent = new Intent(root, ReceiveActivity.class);
	    intent.setAction("ALARM ACTION");
	    PendingIntent sender = PendingIntent.getBroadcast(root, 0,
	            intent, 0);
		// The old size is taken before the list is rebuilt, so that every request code from the
		// previous round can be cancelled.
		int old_size = alert_time != null ? alert_time.size() : 0;
		if(alert_time != null && alert_time.size() > 0){
			alert_time.clear() ;
			alert_time = new ArrayList<Long>();
		}

		get_settime(root);
	    AlarmManager am = (AlarmManager)root.getSystemService(Context.ALARM_SERVICE);
	    am.cancel(sender);
	    // Code 0 is cancelled through sender above, so the loop starts at 1.
	    for (int i = 1; i < old_size; i++) {
	    	am.cancel(PendingIntent.getBroadcast(root, i, intent, 0));
	    }

	    // The code also advances for past times, which keeps it equal to the list index that the
	    // cancel loops count up to.
	    int code = 0;
	    for (long time : alert_time) {

	    	if(time >= System.currentTimeMillis()){
				Log.d(TAG,"reserve "+String.valueOf(time));
				Log.d(TAG,"System "+String.valueOf(System.currentTimeMillis()));
				// RTC does not wake the device; a due alarm is delivered when the device next
				// wakes.
				am.set(AlarmManager.RTC,time,PendingIntent.getBroadcast(root, code, intent, 0));
	    	}
	    	code++;

		}


	}
	/**
	 * Matches setNotification's intents (same class, action and request codes up to alert_time's
	 * size), so it cancels those alarms.
	 */
	public static void cancelNotification(Context ctx) {
	    Intent intent = new Intent(ctx, ReceiveActivity.class);
	    intent.setAction("ALARM ACTION");
	    PendingIntent sender = PendingIntent.getBroadcast(ctx, 0,
	            intent, 0);

	    AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
	    am.cancel(sender);
	    for (int i = 1; i < alert_time.size(); i++) {
	    	am.cancel(PendingIntent.getBroadcast(ctx, i, intent, 0));
	    }

	}

	private void push_alert(Context ctx){
		Calendar calendar = Calendar.getInstance();
 		calendar.setTimeInMillis(System.currentTimeMillis());


 		if (calendar.get(Calendar.HOUR_OF_DAY) == HOUR) {

			Log.d(TAG, String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));

			// Notificationの設定
			// タイトルの設定
			String title = ctx.getString(R.string.app_name) + ctx.getString(R.string.from);

			String mes = ctx.getString(R.string.notice_mes);

			Intent _intent = new Intent(ctx, RootActivityImpl.class);

			PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0 , _intent, PendingIntent.FLAG_UPDATE_CURRENT);
			//アイコンの指定
			Bitmap largeIcon = BitmapFactory.decodeResource(ctx.getResources(),
					R.drawable.icon);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
			builder.setContentIntent(contentIntent); // 押された時に起動するIntent
			builder.setTicker(title); // 通知到着時に表示するメッセージ
			builder.setSmallIcon(R.drawable.info_icon); // アイコン(必須)
			builder.setContentTitle(title); // 一行目
			builder.setContentText(mes); // 二行目
			builder.setLargeIcon(largeIcon); // アイコンの指定
			builder.setWhen(System.currentTimeMillis() ); // 通知時間
			builder.setDefaults(Notification.DEFAULT_LIGHTS
					| Notification.DEFAULT_SOUND); // その他デフォルトの動作(ライトをつける、音など)
			builder.setAutoCancel(true); // タップした時に自動的に通知が消える

			// Notificationを相手に伝えるマネージャーを取得
			NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

			// Notificationを作成
			manager.notify(0, builder.build());
		}

	}

    /**
     * Appends a time to alert_time for each reservation dated after today, skipping deleted ones
     * and those of type manage. Returns -1 when the reservation list is null or empty.
     */
    private static long get_settime(RootActivityImpl root){

    	Calendar calendar = Calendar.getInstance();
 		calendar.setTimeInMillis(System.currentTimeMillis());

    	int year = calendar.get(Calendar.YEAR);
 		int month = calendar.get(Calendar.MONTH) + 1;
 		int day = calendar.get(Calendar.DATE);

		// 予約リストから通知時刻を登録する、予約がなければ-1を返す
	    if (root.reserve_list.getReserve_Data() == null
	            || root.reserve_list.getReserve_Data().isEmpty()
	            || root.reserve_list.getReserve_Data().size() == 0) {
	        return -1;
	    }

		// format yyyy/MM/dd Date (年/月/日の順で比較する)
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

	    for(ReserveDataList.ReserveData reserve : root.reserve_list.getReserve_Data()){
	        // 削除、管理ユーザーの場合はスキップ
	        if (reserve.getReserve_Delete() || reserve.getReserve_Type().equals("manage")) {
	            continue;
	        }

	        String dt = sdf.format(reserve.getResreve_Date());

			String[] dts = dt.split("/");

			// Dates are compared field by field. A later year always counts; in the same year a
			// later month counts; in the same month only a later day counts, so a reservation for
			// today is skipped.
			if(year < Integer.valueOf(dts[0])){
				add_time(dts[0],dts[1],dts[2]);
			}
			else if(year <= Integer.valueOf(dts[0]) ){
				if(month < Integer.valueOf(dts[1])){
					add_time(dts[0],dts[1],dts[2]);
				}else if(month <= Integer.valueOf(dts[1]) ){
					if(day < Integer.valueOf(dts[2])){
						add_time(dts[0],dts[1],dts[2]);
					}
				}
			}

	    }

	    if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
	        return -1;
	    }

	    return calendar.getTimeInMillis();
    }

    // 予約日の前日20:00を通知時刻として登録する
    private static void add_time(String year ,String month,String day){

    	// Calendar is lenient by default, so day minus one on the 1st rolls back: month "03" and
    	// day "01" give the last day of February at 20:00. A reservation tomorrow yields today at
    	// 20:00, which setNotification skips if that time has already passed.
    	Calendar calendar = Calendar.getInstance();
 		calendar.setTimeInMillis(System.currentTimeMillis());


    	calendar.set(Calendar.YEAR, Integer.valueOf(year));
    	calendar.set(Calendar.MONTH, Integer.valueOf(month)-1);
    	calendar.set(Calendar.DATE, Integer.valueOf(day)-1);

    	calendar.set(Calendar.HOUR_OF_DAY, HOUR);
		// Milliseconds keep their value from the current time.
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);

		Log.d(TAG,year+"/"+month+"/"+String.valueOf(Integer.valueOf(day)-1)+" "+"20:00");

		alert_time.add(calendar.getTimeInMillis());


    }
}
