/*
 * Receives a broadcast and relaunches RootActivityImpl in a new task, typed "notification" and
 * carrying the incoming "message" extra.
 */
package jp.gartador.yakinikusakura.network.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.gartador.yakinikusakura.RootActivityImpl;

public class AlertStart extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("message");

        Intent viewActivity = new Intent(context, RootActivityImpl.class);
        // A receiver Context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is required for
        // startActivity to work from here.
        viewActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        viewActivity.setType("notification");
        viewActivity.putExtra("message", message);
        context.startActivity(viewActivity);
    }
}
