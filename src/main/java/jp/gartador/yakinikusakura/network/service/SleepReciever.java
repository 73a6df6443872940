/*
 * Turns each received broadcast into a launch of SleepAlertDialogActivity typed "notification",
 * carrying the broadcast's "message" extra.
 */
package jp.gartador.yakinikusakura.network.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SleepReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String message = intent.getStringExtra("message");

        Intent viewActivity = new Intent(context, SleepAlertDialogActivity.class);
        // CLEAR_TOP removes activities above an existing SleepAlertDialogActivity in its task;
        // NEW_TASK is required when starting from a receiver context.
        viewActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        viewActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        viewActivity.setType("notification");
        viewActivity.putExtra("message", message);
        context.startActivity(viewActivity);
    }
}
