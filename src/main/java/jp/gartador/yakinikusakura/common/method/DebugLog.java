/*
 * Saves the stack trace of an uncaught exception to a private app file, then passes the crash on
 * to the default handler that existed when the class loaded. On a later run, SendBugReport finds
 * that file and asks the user to mail it or discard it, and both choices delete it. The
 * constructor must run before a crash, because uncaughtException writes through the static context
 * it stores.
 */
package jp.gartador.yakinikusakura.common.method;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.PrintWriter;

import jp.gartador.yakinikusakura.R;

public class DebugLog implements Thread.UncaughtExceptionHandler{
	//ファイル名定義
	private static final String BUG_FILE = "BugReport";

	private static Context sContext = null;
	/**
	 * Captured once when the class is initialized, so it holds the handler that was in place
	 * before this class loaded. Calling it after writing keeps the normal crash handling.
	 */
	private static final Thread.UncaughtExceptionHandler sDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	public DebugLog(Context context){
		sContext = context;
	}

	/**
	 * Logs heap figures in kilobytes: each byte count is divided by 1024 and truncated to int.
	 */
	public static void print_mem() {
			Runtime runtime = Runtime.getRuntime();
	        int usedMemSize = (int)(runtime.totalMemory() / 1024);
	        int freeMemSize = (int)(runtime.freeMemory()	  / 1024);
	        int totalMemSize = (int)((runtime.totalMemory() - runtime.freeMemory()) / 1024);
	        int maxMemSize = (int)(runtime.maxMemory() / 1024);
	        Log.v("Runtime", "totalMemory[KB] = " + usedMemSize);
	        Log.v("Runtime", "freeMemory[KB] = " + freeMemSize);
	        Log.v("Runtime", "usedMemory[KB] = " + totalMemSize);
	        Log.v("Runtime", "maxMemory[KB] = " + maxMemSize);

	}

	@SuppressWarnings("deprecation")
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		PrintWriter pw = null;
		try{
			// MODE_PRIVATE replaces any earlier report, so only the most recent crash is kept.
			pw = new PrintWriter(sContext.openFileOutput(BUG_FILE, Context.MODE_PRIVATE));
			ex.printStackTrace(pw);
		}catch(FileNotFoundException fne){
			fne.printStackTrace();
		}finally{
			if(pw != null){
				pw.close();
			}
		}
		// Runs even when the file could not be opened, so the crash still reaches the earlier
		// handler.
		sDefaultHandler.uncaughtException(thread, ex);
	}

	public static void SendBugReport(final FragmentActivity activity){
		final File bugfile = activity.getFileStreamPath(BUG_FILE);
		// Without a saved report nothing is shown. A dialog dismissed without either button leaves
		// the file in place, so it is offered again on the next call.
		if(bugfile.exists()){
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			alert.setTitle(activity.getResources().getString(R.string.dialog_error));			// タイトル
			alert.setMessage(activity.getResources().getString(R.string.dialog_error_message));	// Msg
			alert.setPositiveButton(activity.getResources().getString(R.string.dialog_button_report), new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
					SendMail(activity,bugfile);
			    }
			});
			alert.setNegativeButton(activity.getResources().getString(R.string.dialog_button_close), new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	bugfile.delete();
			    }
			});
			alert.show();
		}
	}

	/**
	 * Copies the report line by line into the mail body, so deleting the file right after starting
	 * the send activity loses nothing. If reading fails, the body holds only the lines read so
	 * far.
	 */
	private static void SendMail(Activity activity,File bugfile){
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new FileReader(bugfile));
			String str;

			while((str = br.readLine()) != null){
				sb.append(str+"\n");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:bugreport@mail.example"));
		intent.putExtra(Intent.EXTRA_SUBJECT, "【BugReport】2131230788");
		intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
		activity.startActivity(intent);
 		bugfile.delete();
	}
}
