/*
 * Shows a dialog over the lock screen that cannot be cancelled and carries a beacon message. One
 * button opens RootActivityImpl with the beacon UUID and the other closes the activity. onCreate
 * releases the keyguard, then builds the dialog from the launching intent's "message" and "uuid"
 * extras. onNewIntent redoes the lock handling and shows another dialog only for intents typed
 * "notification". The KeyguardLock is kept in a field so that onDestroy can re-enable the keyguard
 * it disabled.
 */
package jp.gartador.yakinikusakura.beacon.service;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;

public class iBeaconAlertDialogActivity extends FragmentActivity {

	/**
	 * Tag used for the onNewIntent log line.
	 */
	String TAG = "iBeaconAlertDialogActivity";

	/**
	 * Set true when either button of the dialog built in onCreate is pressed.
	 */
	boolean isOpen = false;

	/**
	 * Lock that disabled the keyguard; onNewIntent reuses it, and onDestroy re-enables and clears
	 * it.
	 */
	private KeyguardLock keyguardLock;

	public iBeaconAlertDialogActivity() {
		this.isOpen = false;
	}

	/**
	 * Runs when an intent reaches an instance that is already running; the extras come from the
	 * new intent, not from getIntent().
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "onNewIntent");
		/**
		 * Intentのtypeを取得
		 */
		final String intentType = intent.getType();

		// 機種が 対応しているか
		if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 13) {
			/**
			 * ここから 画面のキーロックを解除する処理、この処理が本質部分です。
			 */
			final KeyguardLock klock;
			KeyguardManager kmanager;
			kmanager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

			// Reusing the stored lock keeps a single lock object, which is the one onDestroy
			// re-enables.
			klock = keyguardLock != null ? keyguardLock : kmanager.newKeyguardLock("PalletBiz");
			klock.disableKeyguard();
			keyguardLock = klock;
		} else {
			// ロック画面の上に表示する
			Window win = getWindow();
			// Passing the same value as flag and mask turns on only FLAG_SHOW_WHEN_LOCKED and
			// leaves the other window flags unchanged.
			win.setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}

		// iBeaconReciever sets this type, so only its launches add a second dialog here; other
		// intents only adjust the lock handling.
		if (intentType != null && intentType.equals("notification") == true) {
			String text = intent.getStringExtra("message");
			final String uuid = intent.getStringExtra("uuid");

			// ダイアログ作成
			final AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle(getString(R.string.dialog_notification_title)); // タイトルを設定
			dlg.setMessage(text); // メッセージを設定
			dlg.setIcon(R.drawable.info_icon);

			// OKボタンの定義
			dlg.setPositiveButton(getString(R.string.dialog_button_open),
					new DialogInterface.OnClickListener() {
						// The UUID is forwarded under the key "UUID", and this activity stays open
						// behind the launched one because finish is not called.
						public void onClick(DialogInterface dialog, int id) {

							Intent ViewActivity = new Intent(
									iBeaconAlertDialogActivity.this,
									RootActivityImpl.class);
							ViewActivity.putExtra("UUID", uuid);
							ViewActivity
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(ViewActivity);
						}
					});
			// NGボタンの定義
			dlg.setNegativeButton(getString(R.string.dialog_button_close),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					});

			// 表示
			dlg.show().setCancelable(false);
		}
	}

	@Override
	public void onAttachedToWindow() {
		Log.v("alert", "onAttach");
	}

	@Override
	protected void onDestroy() {
		// Re-enabling here returns the keyguard to normal once this activity is gone; clearing the
		// field stops a second re-enable.
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
			keyguardLock = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.v("alert", "wake");

		super.onCreate(savedInstanceState);

		// Below API 13 only a KeyguardLock is used; newer levels also set window flags so the
		// dialog draws above the lock screen.
		if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 13) {
			/**
			 * ここから 画面のキーロックを解除する処理、この処理が本質部分です。
			 */

			final KeyguardLock klock;
			KeyguardManager kmanager;
			kmanager = (KeyguardManager) getApplicationContext()
					.getSystemService(KEYGUARD_SERVICE);

			klock = kmanager.newKeyguardLock("PalletBiz");
			klock.disableKeyguard();
			keyguardLock = klock;

			/**
			 * ここまで
			 */
		} else {
			// ロック画面の上に表示し、キーガードを解除する
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
							| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

			// ロック画面を解除する。
			final KeyguardLock klock;
			KeyguardManager kmanager;
			kmanager = (KeyguardManager) getApplicationContext()
					.getSystemService(KEYGUARD_SERVICE);

			// The lock is stored in the field in both branches, so onDestroy always has a lock to
			// re-enable after onCreate.
			klock = kmanager.newKeyguardLock("PalletBiz");

			klock.disableKeyguard();
			keyguardLock = klock;
		}

		// Alertを初期化
		AlertDialog.Builder dlg;

		// Intentを取得
		final Intent intent = getIntent();
		// Extras are read with the lowercase key "uuid", as written by iBeaconReciever; the opened
		// activity receives the value as "UUID".
		String text = intent.getStringExtra("message");
		final String uuid = intent.getStringExtra("uuid");

		// ダイアログ作成
		String title = getString(R.string.dialog_notification_title) + uuid;

		dlg = new AlertDialog.Builder(this);
		dlg.setTitle(getString(R.string.dialog_notification_title)); // タイトルを設定
		dlg.setMessage(text); // メッセージを設定
		dlg.setIcon(R.drawable.info_icon); // アイコンを設定

		// OKボタンの定義
		dlg.setPositiveButton(getString(R.string.dialog_button_open),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Marks that the user chose to open the beacon content before the new task
						// starts.
						isOpen = true;
						Intent ViewActivity = new Intent(
								iBeaconAlertDialogActivity.this,
								RootActivityImpl.class);
						ViewActivity.putExtra("UUID", uuid);
						ViewActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(ViewActivity);
					}
				});
		// NGボタンの定義
		dlg.setNegativeButton(getString(R.string.dialog_button_close),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						isOpen = true;
						// Closing finishes the activity, which runs onDestroy and so re-enables
						// the keyguard.
						finish();
					}
				});

		// 表示
		dlg.show().setCancelable(false);
	}
}
