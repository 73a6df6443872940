/*
 * Wakes the screen for each incoming push and hands the received intent to one of three intent
 * services, chosen by the static RootActivityImpl.boot_app flag and then by the intent action.
 * startWakefulService keeps the device awake until the chosen service calls completeWakefulIntent
 * with the same intent. setPower is separate: it cancels any alarm whose PendingIntent targets
 * this receiver with the "SET_POWER" action.
 */
package jp.gartador.yakinikusakura.network.service;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import jp.gartador.yakinikusakura.RootActivityImpl;
import jp.gartador.yakinikusakura.beacon.service.iBeaconIntentService;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {            
            //デバイスをスタンバイ状態から復帰
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on at once;
            // ON_AFTER_RELEASE keeps it lit a little after the lock ends.
            PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.ON_AFTER_RELEASE,"PalletBiz");
            // Acquiring with a timeout lets the lock release itself, so no release call follows.
            mWakeLock.acquire( 1500 ); // 1.5秒後に消える
                                   
            //結果コードを格納                
            if(RootActivityImpl.boot_app){
                ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
                // setComponent rewrites the received intent in place and returns it, so the
                // service gets the original GCM extras.
                startWakefulService(context, (intent.setComponent(comp)));
                setResultCode(Activity.RESULT_OK);
            }
            else if( GcmBroadcastReceiver.class.getName().equals(intent.getAction()) && !RootActivityImpl.boot_app){
                ComponentName comp = new ComponentName(context.getPackageName(), iBeaconIntentService.class.getName());
                startWakefulService(context, (intent.setComponent(comp)));
                setResultCode(Activity.RESULT_CANCELED);
            }
            else{
                ComponentName comp = new ComponentName(context.getPackageName(), GcmSleepIntentService.class.getName());
                startWakefulService(context, (intent.setComponent(comp)));
                setResultCode(Activity.RESULT_OK);
            }    
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void setPower(Context context )
    {
        Intent intent = new Intent(context, GcmBroadcastReceiver.class);
        intent.setAction("SET_POWER");
        // AlarmManager.cancel matches PendingIntents by component, action and request code 0 and
        // ignores extras, so this cancels any alarm built the same way.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);

        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }
}
