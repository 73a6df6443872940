/*
 * Runs a background loop that alternates 2-second Bluetooth LE scans with 5-second pauses. Each
 * advertisement that iBeaconParser can read is forwarded to every registered remote callback.
 * Clients bind with an action equal to iBeaconServiceInterface's class name and register
 * iBeaconServiceCallback objects in a RemoteCallbackList. onCreate and onStartCommand share the
 * scanThread field so that a second loop is not started while one exists. onDestroy clears the
 * loop's isRunnable flag, which is checked once per cycle.
 */
package jp.gartador.yakinikusakura.beacon.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import jp.gartador.yakinikusakura.beacon.accessor.iBeaconParser;
import jp.gartador.yakinikusakura.beacon.data.iBeaconData;

/**
 * バックグラウンドで、ビーコンスキャンを行う
 * 
 */
public class iBeaconService extends Service {

	/**
	 * Tag for this service's log lines.
	 */
	private String TAG = "iBeaconService";
	// bluetoothManager
	BluetoothManager bluetoothManager;
	// ビーコンスキャン時間
	final long before_interval = 2 * 1000L;
	// ビーコンスキャン間隔時間
	final long after_interval = 5 * 1000L;
	// 実行中のスキャンスレッド
	private iBeaconThread scanThread;

	/*
	 * IBinderインタフェースを継承したcallback
	 */
	private final RemoteCallbackList<iBeaconServiceCallback> callbacks = new RemoteCallbackList<iBeaconServiceCallback>();;

	/*
	 * IBinderインタフェースを継承したskeleton
	 */
	private iBeaconServiceInterface.Stub ibs = new iBeaconServiceInterface.Stub() {
		// Runs on a binder thread; RemoteCallbackList tolerates concurrent calls and drops
		// callbacks whose process dies.
		@Override
		public void registerCallback(iBeaconServiceCallback cb)
				throws RemoteException {
			callbacks.register(cb);
		}

		@Override
		public void unregisterCallback(iBeaconServiceCallback cb)
				throws RemoteException {
			callbacks.unregister(cb);
		}
	};

	public iBeaconService() {
		super();
	}

	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate");

		// The adapter fetched here is handed to the scan thread so that run() can use it straight
		// away.
		BluetoothManager bluetoothManager = (BluetoothManager) getApplicationContext()
				.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();

		// onCreate starts the scanning thread; onStartCommand starts one only if none is running.
		scanThread = new iBeaconThread(mBluetoothAdapter);

		// The Thread object is not kept, so stopping the loop depends only on isRunnable.
		Thread thread = new Thread(scanThread);
		thread.start();
	}

	public void onStart(Intent intent1, int startId) {
		super.onStart(intent1, startId);
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");

		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();

		// After onCreate the field is already set, so repeated start requests do not add scanning
		// threads.
		if (scanThread == null) {
			scanThread = new iBeaconThread(mBluetoothAdapter);

			Thread thread = new Thread(scanThread);
			thread.start();
		}

		// START_STICKY asks the system to recreate the service after it is killed; the intent is
		// not read, so a null redelivery is harmless here.
		return Service.START_STICKY;
	}

	public IBinder onBind(Intent intent) {
		String action = intent.getAction();

		String localClassName = iBeaconServiceInterface.class.getName();
		// Binds with any other action get null and so receive no binder.
		if (localClassName.equals(action)) {
			return ibs;
		}
		return null;
	}

	@Override
	public void onDestroy() {
		if (scanThread != null) {
			// The loop sees the flag only at the top of a cycle, so a scan in progress can run up
			// to about 2 s plus the 5 s pause before the thread ends.
			scanThread.isRunnable = false;
			scanThread = null;
		}
		super.onDestroy();
	}

	/*
	 * RemoteCallbackListのブロードキャスト
	 */
	private synchronized void onCallback(String uuid, String major, String minor, int rssi,
			int power) {
		// beginBroadcast takes a snapshot of the list and must be paired with finishBroadcast
		// before the next beginBroadcast, which synchronized ensures across scan threads; a
		// RemoteException from one dead client is swallowed so the rest are still called.
		final int n = this.callbacks.beginBroadcast();
		for (int i = 0; i < n; i++) {
			try {
				// The fourth argument, the scan RSSI, fills the interface's power parameter, and
				// the fifth fills its rssi parameter.
				this.callbacks.getBroadcastItem(i).getBeacon(uuid, major,
						minor, rssi, power);
			} catch (RemoteException re) {
			}
		}
		this.callbacks.finishBroadcast();
	}

	/**
	 * 
	 * 取得したビーコンデータをパースし、データを取り出す
	 * 
	 */
	public class iBeaconThread implements Runnable {

		/**
		 * Set at construction; run() fetches it from bluetoothManager if it is null.
		 */
		private BluetoothAdapter mBluetoothAdapter = null;

		private ArrayList<iBeaconData> bDatas;

		/**
		 * volatile so the write made by onDestroy on the main thread is seen by the scanning
		 * thread.
		 */
		private volatile boolean isRunnable = true;

		public iBeaconThread() {
			Toast.makeText(iBeaconService.this, "set beacon", Toast.LENGTH_LONG)
					.show();
		}

		private iBeaconThread(BluetoothAdapter adapter) {
			this.mBluetoothAdapter = adapter;
			this.bDatas = new ArrayList<iBeaconData>();
		}

		/**
		 * 取得したビーコンデータをパースし、データを取り出す
		 */
		private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
			// ビーコンを取得すると、呼ばれる

			@Override
			public void onLeScan(BluetoothDevice device, int rssi,
					byte[] scanRecord) {
				// A new parser per advertisement; the parser keeps no state between calls.
				iBeaconParser parse = new iBeaconParser();

				iBeaconData dat = parse.Parse(scanRecord);
				// 解析できないデータは無視する
				if (dat == null) {
					return;
				}

				onCallback(dat.getUuid(), dat.getMajor(), dat.getMinor(), rssi,
						dat.getRssi());
				return;
			}
		};

		@Override
		public void run() {

			// One cycle starts a scan, sleeps 2 s, stops the scan, then sleeps 5 s; when the
			// adapter is missing or off, no sleep happens and the loop checks again at once.
			while (isRunnable) {
				try {
					if (mBluetoothAdapter == null) {
						mBluetoothAdapter = bluetoothManager.getAdapter();
					}
					if (mBluetoothAdapter != null
							&& mBluetoothAdapter.isEnabled()) {

						// スキャン開始
						boolean returnvalue = mBluetoothAdapter
								.startLeScan(mLeScanCallback);

						// When startLeScan fails, the toast is posted to the main looper because
						// Toast needs a looper thread; no sleep follows, so the next attempt
						// starts immediately.
						if (returnvalue == false) {
							Handler handler = new Handler(Looper
									.getMainLooper());
							handler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(iBeaconService.this,
											"failed", Toast.LENGTH_SHORT)
											.show();
								}
							});
						} else {

							// スキャンを止めるまで待機時間を入れる
							Thread.sleep(before_interval);

							// スキャン停止
							mBluetoothAdapter.stopLeScan(mLeScanCallback);
							// An interrupt here only shortens the pause, and the next scan cycle
							// begins.
							try {
								// 最後の処理から、次回スキャンが動く時間を待機する
								Thread.sleep(after_interval);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}

	}
}
