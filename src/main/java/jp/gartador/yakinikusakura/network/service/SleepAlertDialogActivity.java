/*
 * Shows a push message as a dialog over the lock screen. onCreate and onNewIntent each lift the
 * keyguard, using a KeyguardLock below API 13 and window flags from API 13 on. Each then builds a
 * non-cancelable dialog whose open button launches RootActivityImpl and sets the ScreenPreference
 * start flag, and whose close button finishes the activity. onCreate shows the dialog for every
 * launch, while onNewIntent shows it only for intents typed "notification". onDestroy re-enables
 * the keyguard lock kept in the field.
 */
package jp.gartador.yakinikusakura.network.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;
import jp.gartador.yakinikusakura.utils.ScreenPreference;

public class SleepAlertDialogActivity extends FragmentActivity {
    RootActivityImpl root      = null;
    String  TAG                = "SleepAlertDialogActivity";
    
    private Context context;
    private Resources resource;
    boolean isOpen=false;
    /**
     * Set only by onCreate below API 13; onDestroy re-enables it when present.
     */
    private KeyguardManager.KeyguardLock keyguardLock;

    /**
     * This constructor leaves context and resource null; only the Context constructor fills them.
     */
    public SleepAlertDialogActivity()
    {
        this.isOpen = false;
    }    
    public SleepAlertDialogActivity(Context main) {        
        this.context = main;
        this.resource = context.getResources();
    }

    @Override
     protected void onNewIntent(Intent intent) {
         super.onNewIntent(intent);  
         Log.d(TAG,"onNewIntent");
         // The type comes from the delivered intent, not getIntent(), which still returns the
         // intent that first created the activity.
         final String intentType = intent.getType();

         // SDK_INT is boxed by Integer.valueOf and unboxed again for the comparison, so this is a
         // plain int test against 13.
         if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 13) {
        // 3.2 より前
             KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);
             // This lock is a local variable, not the keyguardLock field, so onDestroy does not
             // re-enable it.
             KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("PalletBiz");
             keyguardLock.disableKeyguard();
         } else {
        // 3.2 以降
             Window win = getWindow();
             // setFlags with the flag as its own mask turns on SHOW_WHEN_LOCKED only; unlike
             // onCreate, DISMISS_KEYGUARD is not added.
             win.setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                 WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
         }
         
         // Intents of any other type, or with no type, get only the keyguard handling above.
         if (intentType != null && intentType.equals("notification")) {
             final String text = intent.getStringExtra("message");
             
             AlertDialog dialog = new AlertDialog.Builder(this)
                     .setTitle(getString(R.string.dialog_notification_title))
                     .setMessage(text)
                     .setIcon(R.drawable.info_icon)
                     .setPositiveButton(getString(R.string.dialog_button_open),
                                 new DialogInterface.OnClickListener() {
                                     @Override
                                     public void onClick(DialogInterface dialog, int which) {
                                         Intent viewActivity = new Intent(SleepAlertDialogActivity.this,
                                                                          RootActivityImpl.class);
                                         // This handler does not finish the activity; only the
                                         // close button does.
                                         viewActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                         startActivity(viewActivity);    
                                         //push通知からの開始フラグを保存
                                         ScreenPreference.getInstance(getApplicationContext()).setStartActivity(true);
                                     }
                                 }
                     )
                     .setNegativeButton(getString(R.string.dialog_button_close),
                                 new DialogInterface.OnClickListener() {
                                     @Override
                                     public void onClick(DialogInterface dialog, int which) {
                                         finish();
                                     }
                                 }
                     )
                     .show();
             // Applied after show, so the back key cannot dismiss the dialog and only its buttons
             // close it.
             dialog.setCancelable(false);
         }

     }
    
     @Override
    public void onAttachedToWindow() {
        Log.v("alert", "onAttach");     
    }
    
    @Override
    protected void onDestroy() {
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v("alert", "wake");            
        super.onCreate(savedInstanceState);

        if(root==null) root = new RootActivityImpl();
        
        // Below API 13 a KeyguardLock disables the keyguard; otherwise SHOW_WHEN_LOCKED with
        // DISMISS_KEYGUARD shows the window over the lock screen and dismisses a non-secure
        // keyguard.
        if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 13) 
        {
            // 3.2 より前
            KeyguardManager keyguardManager = (KeyguardManager) getApplicationContext().getSystemService(Activity.KEYGUARD_SERVICE);
            // Stored in the field so onDestroy can re-enable the keyguard when this activity ends.
            keyguardLock = keyguardManager.newKeyguardLock("PalletBiz");
            keyguardLock.disableKeyguard();
        }
        else
        {
            // 3.2 以降
            getWindow().addFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }   
        
        Intent intent = getIntent();       
        // Unlike onNewIntent, the dialog is built whatever the intent type; a missing "message"
        // extra yields null.
        final String  text = intent.getStringExtra("message");
        intent.getStringExtra("push_messages_id");
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_notification_title))
                .setMessage(text)
                .setIcon(R.drawable.info_icon)
                .setPositiveButton(getString(R.string.dialog_button_open),
                        new DialogInterface.OnClickListener() {
                            @Override
                             public void onClick(DialogInterface dialog, int which) {
                                isOpen = true;
                                Intent viewActivity = new Intent(SleepAlertDialogActivity.this, RootActivityImpl.class);
                                viewActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // RootActivityImpl starts without this activity finishing, so the
                                // keyguard lock is kept until this activity is destroyed.
                                startActivity(viewActivity);
                                //push通知からの開始フラグを保存
                                ScreenPreference.getInstance(getApplicationContext()).setStartActivity(true);
                            }
                        }
                 )
                 .setNegativeButton(getString(R.string.dialog_button_close),
                         new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialog, int which) {
                                 isOpen = true;
                                 // Finishing leads to onDestroy, which re-enables the keyguard
                                 // lock taken below API 13.
                                 finish();
                            }
                         }
                 )
                 .show();
        // As in onNewIntent, this keeps the back key from dismissing the dialog.
        dialog.setCancelable(false);
    }
}
