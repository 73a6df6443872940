/*
 * Wraps a bound beacon-scanning service and turns its raw sightings into region events for one
 * listener. onSearchStart checks BLE support and binds the service. Once connected, the callback
 * is registered and each sighting is posted to the main thread, where it goes through the enter,
 * in-region and range checks in that order. Sightings are kept per UUID, under a lock shared with
 * a one-second timer thread that reports exits. onDestroy (or onSearchEnd) cancels the timer,
 * unregisters the callback and unbinds.
 */
package jp.gartador.yakinikusakura.beacon;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.beacon.data.iBeaconData;
import jp.gartador.yakinikusakura.beacon.service.iBeaconService;
import jp.gartador.yakinikusakura.beacon.service.iBeaconServiceCallback;
import jp.gartador.yakinikusakura.beacon.service.iBeaconServiceInterface;

/** ************************************************** 
iBeaconクラス
ビーコンサービス経由でビーコンを検索する
******************************************************* **/

public class iBeacon {
	private  Context context;
	private  Activity activity;

	/** 定数 **/
	public static final int RESULT_OK =  0;
	/**
	 * Along with RESULT_OK, these are what onSearchStart returns: no BLE feature, or no adapter or
	 * the adapter is off.
	 */
	public static final int NOT_SUPPORTED =  1;
	public static final int BEACON_ENABLED_ERROR =  2;

	/**
	 * Set in onServiceConnected and cleared on disconnect or onDestroy, so null means no live
	 * connection.
	 */
	private iBeaconServiceInterface ibeacon;
	public static final int IMMEDIATE = 1;
	public static final int NEAR = 2;
	public static final int FAR = 3;

	/** BLE用 **/
	BluetoothManager bluetoothManager = null;
	BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * Created on the first sighting and cancelled only by onDestroy; an empty map does not stop
	 * it.
	 */
	private Timer exit_timer = null;
	private boolean bound = false;



	/**
	 * Guards uuids and beacons, which the main thread (sightings) and the timer thread (exits)
	 * both change.
	 */
	private Object lock = new Object();
	private ArrayList<String> uuids = new ArrayList<String>();
	/**
	 * Keyed by UUID alone, so beacons sharing a UUID but differing in major or minor share one
	 * entry; uuids always holds the same keys.
	 */
	private Map<String,iBeaconData> beacons = new HashMap<String,iBeaconData>();

	/**リスナー定義**/
	public interface OniBeaconListener{
		public void onEnterReagion(iBeaconData beacon);				//Beacon進入
		public void onExitRegion(iBeaconData beacon);				//Beacon離脱
		public void onDetermineState(iBeaconData beacon);			//Beacon内にいる
		public void onRangeBeacons(iBeaconData beacon,int state);	//Beacon距離推移
	}
	public OniBeaconListener listener;
	public void setOniBeaconListener(OniBeaconListener listener){
		this.listener = listener;
	}
	/**
	 * The thresholds are string resources parsed with Integer.valueOf, so a non-numeric value
	 * throws here. They replace the field initializers, which run before this body.
	 */
	public iBeacon(Context context){
		/** コンストラクタ **/
		this.context = context;
		//近接Beacon距離情報の取得
		String distance = context.getResources().getString(R.string.beacon_immediate);
		this.immediate_distance = Integer.valueOf(distance);
		this.near_distance = Integer.valueOf(context.getResources().getString(R.string.beacon_near));
		this.far_distance = Integer.valueOf(context.getResources().getString(R.string.beacon_far));
	}

	/**
	 * Each step is guarded by its own state, so calling this again, or before any search, skips
	 * what is already done.
	 */
	public void onDestroy(){
		/** ビーコンサービスとのunbind **/
		if(exit_timer != null){
			exit_timer.cancel();
			exit_timer = null;
		}
		if(ibeacon != null){
			try{
				ibeacon.unregisterCallback(callback);
			}catch(RemoteException e){}
		}
		if(bound){
			context.unbindService(beaconCon);
			bound = false;
			ibeacon = null;
		}
	}

	/**
	 * RESULT_OK only means bindService was called; sightings begin after onServiceConnected
	 * registers the callback.
	 */
	public int onSearchStart(){
		/**特定UUIDの存在チェック前にビーコン有効化チェック**/
		if(!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
			return NOT_SUPPORTED;
		}else{
			//BLEに対応している場合、BLEデバイスの有効化チェック
			bluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();
			if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
				return BEACON_ENABLED_ERROR;
			}
		}
		//BLEビーコン検索スタート
		Intent intent = new Intent(context,iBeaconService.class);
		intent.setAction(iBeaconServiceInterface.class.getName());
		bound = context.bindService(intent, beaconCon,Context.BIND_AUTO_CREATE);
		return RESULT_OK;
	}
	public boolean onSearchEnd(){
		/***
		ビーコン検索終了メソッド
		***/
		onDestroy();
		return true;
	}


	/*****************************
	ビーコンサービスとのインターフェース
	*****************************/
	/** ビーコンサービスコネクション **/
	private ServiceConnection beaconCon = new ServiceConnection(){
		public void onServiceConnected(ComponentName name,IBinder service){
			ibeacon = iBeaconServiceInterface.Stub.asInterface(service);
			try{
				ibeacon.registerCallback(callback);
			}catch(RemoteException e){}
		}
		public void onServiceDisconnected(ComponentName name){
			ibeacon = null;
		}
	};

	/** サービスコールバック **/
	private iBeaconServiceCallback.Stub callback = new iBeaconServiceCallback.Stub(){
		// Runs on a binder thread, so the checks are posted to the main looper. rssi goes to the
		// range check separately from the iBeaconData built with base.
		public void getBeacon(String uuid,String major,String minor,int rssi,int base) throws RemoteException {
			/** iBeaconサービス呼び出し **/
			final iBeaconData beacon = new iBeaconData(uuid,major,minor,base);

			Handler hr = new Handler(Looper.getMainLooper());
			hr.post(new Runnable(){
				public void run(){
					if(listener != null){
						onCheckEnter(beacon);
						onCheckDetermineState(beacon);
						onCheckRangeBeacons(beacon,rssi);
					}
				}
			});
		}
	};


	/*****************************
	通常ビーコン検索処理
	******************************/
	/** ビーコンEnterチェンク処理 **/
	private void onCheckEnter(iBeaconData beacon){
		/**受信したビーコン情報のチェック（進入チェック）**/
		synchronized(lock){
			// A new UUID is stored and announced. Later sightings only refresh the stored date,
			// which onCheckExit measures the 30 seconds from.
			if(!uuids.contains(beacon.getUuid())){
				uuids.add(beacon.getUuid());
				beacons.put(beacon.getUuid(), beacon);
				listener.onEnterReagion(beacon);
			}else{
				iBeaconData b = beacons.get(beacon.getUuid());
				b.setDate(beacon.getDate());
			}
		}
		//Exitチェックタイマ―処理
		if(exit_timer == null){
			exit_timer = new Timer(true);
			exit_timer.schedule(new TimerTask(){
				public void run(){
					onCheckExit();
				}
			},1000,1000);
		}
	}
	/** ビーコンExitチェック処理 **/
	private void onCheckExit(){
		/**ビーコン一覧参照し、外投入チェック**/
		ArrayList<iBeaconData> list = new ArrayList<iBeaconData>();
		Handler hr = new Handler(Looper.getMainLooper());
		synchronized(lock){
			// Expired entries are gathered in this pass and removed in a second one, since
			// removing while iterating entrySet would throw ConcurrentModificationException.
			for(Map.Entry<String,iBeaconData>e : beacons.entrySet()){
				final iBeaconData dat = e.getValue();
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				// Example: an entry refreshed 31,000 ms ago exits; one at exactly 30,000 ms waits
				// another tick.
				if((calendar.getTimeInMillis() - dat.getDate().getTime()) > 30000){
					/** 一覧から排除
					*  30秒を超えてエントリーされないデータを排除
					**/
					list.add(dat);
					hr.post(new Runnable(){
						public void run(){
							listener.onExitRegion(dat);
						}
					});
				}
			}
		}
		synchronized(lock){
			Iterator<iBeaconData> i = list.iterator();
			while(i.hasNext()){
				iBeaconData dat = i.next();
				uuids.remove(dat.getUuid());
				beacons.remove(dat.getUuid());
			}
		}
	}

	/** ビーコン内チェック**/
	private void onCheckDetermineState(iBeaconData beacon){
		/**　UUIDが登録済みの場合、RSSIの変化が小さければビーコン内と判定　**/
		iBeaconData dat;
		synchronized(lock){
			dat = beacons.get(beacon.getUuid());
		}
		if(dat != null){
			int rssi = Integer.valueOf(dat.getRssi());
			int beac_rs = Integer.valueOf(beacon.getRssi());
			// Both bounds are exclusive. With a stored value of -60, -57 passes and becomes the
			// stored value, while -55 does not. On a first sighting the stored entry is beacon
			// itself, so the difference is 0 and the event fires.
			if(rssi - 5 < beac_rs && rssi + 5 > beac_rs ){
				dat.setRssi(beacon.getRssi());
				listener.onDetermineState(beacon);
			}
		}
	}
	/** Beacon距離　**/
	private int immediate_distance = 0;
	private int near_distance = 40;
	private int far_distance = 40;
	/**
	 * dis is beacon.getRssi() minus rssi. With thresholds 0, 40, 40: -3 gives IMMEDIATE, 10 gives
	 * NEAR, 40 gives FAR, and 41 gives no event.
	 */
	private void onCheckRangeBeacons(iBeaconData beacon,int rssi){
		int base = Integer.valueOf(beacon.getRssi());
		int dis = base - rssi;
		if (dis <= this.immediate_distance){
			listener.onRangeBeacons(beacon, IMMEDIATE);
		}else if( 0 < dis && dis < this.near_distance){
			listener.onRangeBeacons(beacon, NEAR);
		}else if(this.near_distance <= dis && dis <= this.far_distance){
			listener.onRangeBeacons(beacon, FAR);
		}
	}

}
