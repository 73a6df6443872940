/*
 * Builds an alert dialog showing the "message" argument; its open button launches RootActivityImpl
 * in a new task and its close button finishes the host activity. onStop also finishes the host, so
 * stopping the host activity closes it as well.
 */
package jp.gartador.yakinikusakura.network.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;

public class SleepAlertDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.v("SleepAlert " , "wake");
        // Arguments carrying a "message" string must be set before the dialog is shown; null
        // arguments make getString below throw.
        Bundle bundle = getArguments();

        String title = getActivity().getString(R.string.dialog_notification_title);
        String mes = bundle.getString("message");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Dialog dialog = builder.setTitle(title)
                .setMessage(mes)
                .setIcon(R.drawable.info_icon)
                .setPositiveButton(getActivity().getString(R.string.dialog_button_open),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent viewActivity = new Intent(getActivity(), RootActivityImpl.class);
                                    // NEW_TASK lets RootActivityImpl start on its own; this button
                                    // leaves the host activity running.
                                    viewActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(viewActivity);
                                }
                            }
                )
                .setNegativeButton(getActivity().getString(R.string.dialog_button_close),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().finish();
                                }
                            }
                )
                .create();
        // Touching outside dismisses the dialog; only the close button and onStop finish the host
        // activity.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Activity を閉じる
        getActivity().finish();
    }
}
