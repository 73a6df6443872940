/*
 * Checks a detected beacon against licence lines cached from beacon.dat, and broadcasts its
 * advertising message. onBeaconLoad fills the static beacon_dat. The checks split it into lines
 * and match any line containing the beacon's UUID followed by its major in decimal. Line one is
 * the date of the last update. Other lines are comma-separated: [1] limit, [2] remaining count,
 * [3] weekday bits, [4] and [5] start and end HH:mm, [6] type, [8] encrypted Base64 message.
 * onBeaconUpdate decrements the count, saves the file and reloads the cache.
 */
package jp.gartador.yakinikusakura.beacon;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Base64;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.beacon.data.iBeaconData;
import jp.gartador.yakinikusakura.common.data.accessor.DataFileAccessor;
import jp.gartador.yakinikusakura.common.method.CommonCrypt;
import jp.gartador.yakinikusakura.common.method.CommonMethod;
import jp.gartador.yakinikusakura.network.service.GcmBroadcastReceiver;

public class iBeaconUtil{
	/**
	 * onBeaconTypeCheck returns these as the literals 1, 2 and 3.
	 */
	public static final int BEACON_ENABLE = 1;
	public static final int BEACON_STAMP = 2;
	public static final int BEACON_AD = 3;

	/** 通知関連 **/
	private static NotificationManager nm;
	private static Notification notification;
	/**
	 * Registered with the first context passed to onOpenNotification and never reset here; it
	 * receives the broadcast sent there.
	 */
	private static GcmBroadcastReceiver gb;


	/** beacon.datデータ **/
	public static String beacon_dat = "";
	private String TAG = "iBeaconUtil";


	/** 通知 **/
	public static void onOpenNotification(Context context,iBeaconData beacon){
		/*************************
			ビーコン広告のメッセージをブロードキャストで通知する
		**************************/
		try {
			// The filter action is the class name the broadcast below is given, so the two must
			// stay equal.
			if(gb ==  null){
				/**ブロードキャストレシーバー初期化**/
				gb = new GcmBroadcastReceiver();
				//レシーバに自分自信のアクションを特定させるためのアクションフィルター定義
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(GcmBroadcastReceiver.class.getName());

				//ブロードキャストレシーバーを登録
				context.registerReceiver(gb, intentFilter);
			}

			//beacon.datの読込
			String txt = DataFileAccessor.onFileLoad(context,"beacon.dat");
			// The file only gates the send; the lines come from the cached beacon_dat, so an empty
			// cache yields the default message.
			if(txt == null || txt.length() == 0){
				return;
			}

			String[] beacons = beacon_dat.split(System.getProperty("line.separator"));
			String message = context.getResources().getString(R.string.beacon_ad_default);
			for(String base : beacons){
				// Every match with at least nine fields overwrites message, so the last one wins.
				// parseInt turns a major of 007 into 7 before matching.
				if(base.contains(beacon.getUuid() + String.valueOf(Integer.parseInt(beacon.getMajor())))){
					String[] sp = base.split(",");
					if(sp.length >=9){
						byte[] key_tmp = Base64.decode(sp[8], Base64.DEFAULT);
						CommonCrypt crypt = new CommonCrypt(context);
						byte[] obj = crypt.decrypt(key_tmp);
						message = new String (obj);
					}
				}
			}

			/** ブロードキャストIntent作成**/
			Intent broadcastIntent = new Intent();
			broadcastIntent.putExtra("message", message);
			broadcastIntent.putExtra("UUID", beacon.getUuid());
			broadcastIntent.setAction(GcmBroadcastReceiver.class.getName());
			/**ブロードキャストを送信**/
			context.sendBroadcast(broadcastIntent);
		} catch (Exception e) {
			// Any exception, such as NumberFormatException from a non-numeric major, ends the
			// method without a broadcast.
			e.printStackTrace();
		}
	}
	public static void onBeaconLoad(Context context){
		beacon_dat = DataFileAccessor.onFileLoad(context,"beacon.dat");
	}


	/**
	 * contains is a substring test: the key uuid+1 also matches a line with the same UUID and
	 * major 12. With an empty cache the file is loaded and false is returned, so the beacon passes
	 * only on a later call.
	 */
	public static boolean onBeaconCheck(Context context,iBeaconData beacon){
		/*******************************************************
		* iBeacon 有効チェックメソッド
		* 【概要】
		*	beacon.datに定義されているUUID + major idでユーニークに判断する
		* 【パラメータ】
		*	beacon : 判定対象のBeaconData
		* 【戻り値】
		*	ture : 利用可能なライセンス
		*	false : 利用不可（そのUUIDのライセンスが存在しない)
		* ***********************************************************************/
		boolean result = false;
		if(beacon_dat !=  null && !beacon_dat.isEmpty() && beacon_dat.length() != 0){
			String[] beacons = beacon_dat.split(System.getProperty("line.separator"));
			int major = Integer.parseInt(beacon.getMajor());
			String major_id = String.valueOf(major);
			String Key_beacon = beacon.getUuid() + major_id;
			for(String base : beacons){
				if(base.contains(Key_beacon)){
					result = true;
				}
			}
		}else{
			onBeaconLoad(context);
		}
		return result;
	}
	/**
	 * Like the other checks, an empty cache loads the file and fails this call. A non-numeric
	 * count field throws NumberFormatException to the caller.
	 */
	public static boolean onBeaconCountCheck(Context context,iBeaconData beacon){
		/***
		回数チェック
		****/
		boolean result = false;
		if(beacon_dat !=  null && !beacon_dat.isEmpty() && beacon_dat.length() != 0){
			String[] beacons = beacon_dat.split(System.getProperty("line.separator"));
			int major = Integer.parseInt(beacon.getMajor());
			String major_id = String.valueOf(major);
			String Key_beacon = beacon.getUuid() + major_id;
			int count = 0;
			for(String base : beacons){
				if(base.contains(Key_beacon)){
					String[] sp = base.split(",");
					// With several matching lines, the count comes from the last one. A missing
					// record leaves 0, which fails the check. On a new day the count is the limit.
					count = Integer.valueOf(sp[check_timestamp(beacons[0]) ? 1 : 2]);
				}
			}

			if(count > 0){
				result = true;
			}
		}else{
			onBeaconLoad(context);
		}
		return result;
	}
	public static boolean onBeaconWeekCheck(Context context,iBeaconData beacon){
		/***
		実行曜日チェック
		***/
		boolean result = false;
		if(beacon_dat !=  null && !beacon_dat.isEmpty() && beacon_dat.length() != 0){
			String[] beacons = beacon_dat.split(System.getProperty("line.separator"));
			int major = Integer.parseInt(beacon.getMajor());
			String major_id = String.valueOf(major);
			String Key_beacon = beacon.getUuid() + major_id;
			int week = 0;
			for(String base : beacons){
				if(base.contains(Key_beacon)){
					String[] sp = base.split(",");
					week = Integer.valueOf(sp[3]);
				}
			}

			//本日が対象曜日か
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			// DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so bit 0 is Sunday. Example: week
			// 62 sets bits 1 to 5 (Monday to Friday). On a Wednesday day_of_week is 1 << 3 = 8,
			// and 62 & 8 = 8 passes. No match leaves 0 and fails.
			int day_of_week = 1 << (cal.get(Calendar.DAY_OF_WEEK) - 1);

			if( (week & day_of_week) > 0){
				result = true;
			}
		}else{
			onBeaconLoad(context);
		}
		return result;
	}
	public static boolean onBeaconTimeCheck(Context context,iBeaconData beacon){
		/****
		実行時間チェック
		****/
		if(beacon_dat !=  null && !beacon_dat.isEmpty() && beacon_dat.length() != 0){
			String[] beacons = beacon_dat.split(System.getProperty("line.separator"));
			int major = Integer.parseInt(beacon.getMajor());
			String major_id = String.valueOf(major);
			String Key_beacon = beacon.getUuid() + major_id;
			for(String base : beacons){
				if(base.contains(Key_beacon)){
					String[] sp = base.split(",");
					String start = sp[4];
					String end = sp[5];

					String[] start_hour = start.split(":");
					Calendar start_cal = Calendar.getInstance();
					start_cal.setTimeInMillis(System.currentTimeMillis());
					start_cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf( start_hour[0] ));
					start_cal.set(Calendar.MINUTE, Integer.valueOf( start_hour[1] ));
					start_cal.set(Calendar.SECOND, 0);

					String[] end_hour = end.split(":");
					Calendar end_cal = Calendar.getInstance();
					end_cal.setTimeInMillis(System.currentTimeMillis());
					end_cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf( end_hour[0] ));
					end_cal.set(Calendar.MINUTE, Integer.valueOf( end_hour[1] ));
					end_cal.set(Calendar.SECOND, 0);

					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(System.currentTimeMillis());
					int start_diff = cal.compareTo(start_cal);
					int end_diff = cal.compareTo(end_cal);

					// Inclusive at both ends on today's date; 11:00 to 14:30 passes at 12:15. A
					// window crossing midnight, like 22:00 to 02:00, never passes. Unlike the
					// count and weekday checks, any matching line whose window holds now returns
					// true.
					if( start_diff >= 0 && end_diff <= 0){
						return true;
					}
				}
			}
		}else{
			onBeaconLoad(context);
		}
		return false;
	}
	/**
	 * The first matching line decides, unlike the other checks, which keep the last. 1 comes back
	 * only when the cache was empty. Otherwise stamp gives 2, and any other value or no match
	 * gives 3.
	 */
	public static int onBeaconTypeCheck(Context context,iBeaconData beacon){
		/***
		アプリ区分チェック
		***/
		int result = 1;
		if(beacon_dat !=  null && !beacon_dat.isEmpty() && beacon_dat.length() != 0){
			String[] beacons = beacon_dat.split(System.getProperty("line.separator"));
			int major = Integer.parseInt(beacon.getMajor());
			String major_id = String.valueOf(major);
			String Key_beacon = beacon.getUuid() + major_id;
			String type = "";
			for(String base : beacons){
				if(base.contains(Key_beacon)){
					String[] sp = base.split(",");
					type = sp[6];
					break;
				}
			}
			if(type.equals("stamp")){
				result = 2;
			}else{
				result = 3;
			}
		}else{
			onBeaconLoad(context);
		}
		return result;
	}


	/**
	 * When check_timestamp reports a new day, the header becomes today's date and the count restarts
	 * from the limit in [1]; either way this use takes one off [2]. Other beacons' lines are written
	 * back unchanged, but for their count back at the limit on a new day; the matching lines keep
	 * their message [8].
	 */
	public static void onBeaconUpdate(Context context,String uuid,String majorid,String minorid){
		/****
		アプリ内のbeacon.datのライセンスを更新する
		***/
		try{
			boolean result = false;
			// As in onOpenNotification, the file only gates; the new text is built from the cached
			// beacon_dat, so the cache must be loaded first.
			String txt = DataFileAccessor.onFileLoad(context,"beacon.dat");
			if(txt == null || txt.length() == 0){
				return;
			}
			String[] beacons = beacon_dat.split(System.getProperty("line.separator"));
			result = check_timestamp(beacons[0] );
			String tmp = new String();
			if(!result){
				tmp = beacons[0] + System.getProperty("line.separator");
			}else{
				//本日日付を書き出し
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(System.currentTimeMillis());
				Date date = cal.getTime();
				//端末言語により更新する日付フォーマットを変化させる
				SimpleDateFormat sdf = null;;
				// The pattern mirrors the one check_timestamp parses with, both chosen from the
				// current locale.
				if(Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW")){
					sdf = new SimpleDateFormat("yyyy-MM-dd");
				}else if(Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi") ){
					sdf = new SimpleDateFormat("dd-MM-yyyy");
				}else{
					sdf = new SimpleDateFormat("MM-dd-yyyy");
				}
				tmp = sdf.format(date) + System.getProperty("line.separator");
			}


			//beaconデータ更新
			String Key_beacon = uuid + majorid;
			for(String base : beacons){
				if(base.contains(Key_beacon)){
					String[] sp = base.split(",");
					// Each use lowers the remaining count. At 0, onBeaconCountCheck returns false
					// until the day changes.
					int count  = Integer.valueOf(sp[2]) - 1;
					if(result){
						//更新日付が変更されている場合、利用回数を設定上限値に戻し
						count =  Integer.valueOf(sp[1]) - 1;
					}
					// Fields past [8] are dropped. A match with fewer than eight fields throws,
					// and the catch leaves the file unsaved.
					tmp += sp[0]+","+sp[1] + ","+count+","+sp[3]+","+sp[4]+","+sp[5]+","+sp[6]+","+sp[7]+(sp.length > 8 ? ","+sp[8] : "");
					tmp += System.getProperty("line.separator");
				}else if(base != beacons[0]){
					// on a new day, [2] takes the limit in [1]
					tmp += (result ? base.replaceFirst("^([^,]*,([^,]*)),[^,]*", "$1,$2") : base) + System.getProperty("line.separator");
				}
			}

			//ライセンスファイル更新
			DataFileAccessor.onFileSave(context,"beacon.dat", tmp);
			onBeaconLoad(context);		//beacon.datデータを更新（一時変数）

		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Returns true for a new day: when date is null or empty, when create_date gives null, or when
	 * today's midnight is after the header's. A header of today or later gives false.
	 */
	public static boolean check_timestamp(String date){
		/***
		日付チェック（前回Beacon利用日）
		本日日付と前回Beacon利用日の比較をし本日日付の方が大きい場合のみ有効化
		***/
		boolean result = true;
		if(date == null || date.length() == 0){
			return result;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");

		//端末言語により更新チェックする日付フォーマットを変化させる
		Date check_date = null;
		String timestamp = date + " 00:00:00";
		if(Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW")){
			check_date = CommonMethod.create_date(timestamp,"yyyy-MM-dd HH:mm:ss");
		}else if(Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi") ){
			check_date = CommonMethod.create_date(timestamp,"dd-MM-yyyy HH:mm:ss");
		}else{
			check_date = CommonMethod.create_date(timestamp,"MM-dd-yyyy HH:mm:ss");
		}

		Calendar check_cal = Calendar.getInstance();
		if(check_date != null){
			check_cal.setTime(check_date);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			// Milliseconds are cleared too, so a header of today compares equal and returns false.
			cal.set(Calendar.HOUR_OF_DAY,0);
			cal.set(Calendar.MINUTE,0);
			cal.set(Calendar.SECOND,0);
			cal.set(Calendar.MILLISECOND,0);
			cal.getTime();

			Log.d("iBeaconUtil","date "+String.valueOf(check_cal.getTimeInMillis()));
			Log.d("iBeaconUtil","date "+String.valueOf(cal.getTimeInMillis()));
			int diff = cal.compareTo(check_cal);
			Log.d("iBeaconUtil","diff "+String.valueOf(diff));
			if(diff <= 0){
				result = false;
			}
		}

		return result;
	}
}
