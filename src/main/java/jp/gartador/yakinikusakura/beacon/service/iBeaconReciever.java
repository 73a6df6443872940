/*
 * Turns a beacon broadcast into a launch of iBeaconAlertDialogActivity. It copies "message",
 * renames the "UUID" extra to "uuid", and types the intent "notification" so that the activity's
 * onNewIntent also builds a dialog.
 */
package jp.gartador.yakinikusakura.beacon.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class iBeaconReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// Both extras may be null; they are forwarded unchanged.
		String txt = intent.getStringExtra("message");
		String uuid = intent.getStringExtra("UUID");

		// 起動させたいActivityを記述
		Intent ViewActivity = new Intent(context,
				iBeaconAlertDialogActivity.class);

		ViewActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_ACTIVITY_NEW_TASKがないとActivityが表示されない
		ViewActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// ブロードキャストから起動されたかのフラグ
		ViewActivity.setType("notification");
		// 本文
		ViewActivity.putExtra("message", txt);
		// UUID
		ViewActivity.putExtra("uuid", uuid);

		// インテント起動
		context.startActivity(ViewActivity);

	}

}
