/*
 * Builds a form from the message, the app's introduce URL, the introduce text followed by the
 * user's id, and the icon URL. On a worker thread it then makes sure an access token exists and
 * POSTs that form to the feed address. The token persists in shared preferences between calls: it
 * is fetched from the OAuth address only when absent and is reused afterwards. set_icon and
 * set_send must run before check_login, because the form is fixed when check_login is called. The
 * listener must be set first, because it is called with no null check.
 */
package jp.gartador.yakinikusakura.network.sns;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;
import jp.gartador.yakinikusakura.network.accessor.PalletImageLoader;

/**
 * Posts the invitation to the user's Facebook feed: the message, the app's introduce link with
 * the user's referrer number, and the icon. The sign-in and feed addresses and the app id come
 * from strings_sns.xml; the token is kept under FB_ACCESS_TOKEN in the preferences
 * pref_key + "_" + pallet_app_id. Network work runs on its own thread; the listener is called on
 * the main thread.
 */
public class PalletFacebookSender {

	private String TAG = "PalletFacebookSender";

	public interface OnFacebookCallbackListener {
		void facebook_error();
		void callback_fb();
	}

	private OnFacebookCallbackListener _listener;
	private String message;
	private String icon_url = "";
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * args are the calling fragment's arguments; nothing in them is needed here.
	 */
	public PalletFacebookSender(Bundle args, String message)
	{
		this.message = message;
	}

	public void setOnFacebookCallbackListener(OnFacebookCallbackListener l)
	{
		_listener = l;
	}

	public void set_icon(String url)
	{
		icon_url = url;
	}

	public void set_send(String message)
	{
		this.message = message;
	}

	/**
	 * Signs in when no token is stored, then posts. Reports through callback_fb or facebook_error.
	 */
	public void check_login(Activity activity)
	{
		final Resources res = activity.getResources();
		String key = res.getString(R.string.pref_key) + "_" + res.getString(R.string.pallet_app_id);
		final SharedPreferences pref = activity.getSharedPreferences(key, Context.MODE_PRIVATE);
		// Every value goes through Uri.encode, so an ampersand or equals sign in the message
		// cannot split the form. icon_url starts as "", so when no icon is set the picture field
		// is sent empty.
		final String post = "message=" + Uri.encode(message)
				+ "&link=" + Uri.encode(RootActivityImpl.app_data.getApp_Introduce_Url())
				+ "&description=" + Uri.encode(res.getString(R.string.dialog_introduce_center).trim()
						+ RootActivityImpl.user_data.getUser_ID())
				+ "&picture=" + Uri.encode(icon_url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok;
				try {
					// A null here means no earlier sign-in stored a token.
					String token = pref.getString("FB_ACCESS_TOKEN", null);
					if(token == null)
					{
						// The OAuth reply must be JSON with an access_token string. A reply that
						// is not JSON, or lacks that key, throws into the outer catch, which
						// reports facebook_error and stores nothing.
						token = new JSONObject(request(res.getString(R.string.facebook_oauth_url),
								"client_id=" + Uri.encode(res.getString(R.string.facebook_app_id))))
								.getString("access_token");
						pref.edit().putString("FB_ACCESS_TOKEN", token).commit();
					}
					try {
						request(res.getString(R.string.facebook_feed_url), post + "&access_token=" + Uri.encode(token));
					} catch (Exception e) {
						// Only failures that are not IOExceptions forget the token, such as the
						// exception request throws for a non-200 answer, so the next call signs in
						// again. An IOException keeps the token, because a dropped connection says
						// nothing about whether the token is valid.
						if(!(e instanceof IOException))
							pref.edit().remove("FB_ACCESS_TOKEN").commit();
						throw e;
					}
					ok = true;
				} catch (Exception e) {
					Log.e(TAG, "facebook", e);
					ok = false;
				}
				// The outcome is copied into a final local so that the posted Runnable can read
				// it.
				final boolean success = ok;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The listener field is read when this runs on the main looper, so a
						// listener set before the post runs is the one that hears the result.
						if(success)
							_listener.callback_fb();
						else
							_listener.facebook_error();
					}
				});
			}
		}).start();
	}

	/**
	 * POSTs a form and returns the answer; an answer other than 200 throws.
	 */
	private String request(String url, String form) throws Exception
	{
		// Sends the form as UTF-8 application/x-www-form-urlencoded. The response code is checked
		// before the body is read, so an error page is never returned as a result. The connection
		// is disconnected in finally on every path.
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = con.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			if(con.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception("HTTP " + con.getResponseCode() + " from " + url);
			return new String(PalletImageLoader.read(con.getInputStream()), "UTF-8");
		} finally {
			con.disconnect();
		}
	}
}
