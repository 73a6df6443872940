/*
 * Wraps one twitter4j instance, configured from string resources, and runs each network step on a
 * fresh thread that reports to the listener through a main-looper Handler. There are two paths.
 * send_tweet is used when a token is already stored. Otherwise the PIN flow runs tweet_login, then
 * set_PIN_CODE, then get_access_token, in that order, because get_access_token uses the
 * request_token and pin_code fields left by the earlier calls. get_access_token stores the new
 * token in preferences before tweeting, so later sends can use send_tweet.
 */
package jp.gartador.yakinikusakura.network.sns;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import jp.gartador.yakinikusakura.R;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Tweets one message through twitter4j. The OAuth and API addresses and the consumer key come
 * from strings_sns.xml. The access token is kept under OAUTH_TOKEN and OAUTH_TOKEN_SECRET in the
 * preferences pref_key + "_" + pallet_app_id, which IntroduceFragment reads. Network work runs on
 * its own thread; the listener is called on the main thread.
 */
public class PalletTwitterSender {

	private String TAG = "PalletTwitterSender";

	public interface OnTwitterCallbackListener {
		/** The authorisation page whose PIN is to be handed back through set_PIN_CODE. */
		void get_request_token(String url);
		void tweet_error();
		void callback_tw();
	}

	private OnTwitterCallbackListener _listener;
	private Activity activity;
	private String message;
	private Twitter twitter;
	// kept from tweet_login for get_access_token
	private RequestToken request_token = null;
	private String pin_code = null;
	private Handler handler = new Handler(Looper.getMainLooper());

	public PalletTwitterSender(Activity activity, String message)
	{
		this.activity = activity;
		this.message = message;
		Resources res = activity.getResources();
		// Every endpoint, not only the consumer key and secret, is taken from resources, so the
		// instance talks only to the configured addresses.
		ConfigurationBuilder cb = new ConfigurationBuilder()
				.setOAuthConsumerKey(res.getString(R.string.twitter_consumer_key))
				.setOAuthConsumerSecret(res.getString(R.string.twitter_consumer_secret))
				.setOAuthRequestTokenURL(res.getString(R.string.twitter_request_token_url))
				.setOAuthAuthorizationURL(res.getString(R.string.twitter_authorization_url))
				.setOAuthAccessTokenURL(res.getString(R.string.twitter_access_token_url))
				.setRestBaseURL(res.getString(R.string.twitter_rest_base_url));
		twitter = new TwitterFactory(cb.build()).getInstance();
	}

	public void setOnTwitterCallbackListener(OnTwitterCallbackListener l)
	{
		_listener = l;
	}

	/**
	 * The preferences file is looked up fresh on each call. Its name is built the same way as the
	 * one PalletFacebookSender uses, so both senders' tokens sit in one file.
	 */
	private SharedPreferences pref()
	{
		Resources res = activity.getResources();
		String key = res.getString(R.string.pref_key) + "_" + res.getString(R.string.pallet_app_id);
		return activity.getSharedPreferences(key, Context.MODE_PRIVATE);
	}

	/**
	 * Tweets the message with the stored access token.
	 */
	public void send_tweet()
	{
		SharedPreferences pref = pref();
		// The token is set on the shared twitter instance on the calling thread, before the worker
		// starts, so updateStatus runs with it.
		twitter.setOAuthAccessToken(new AccessToken(pref.getString("OAUTH_TOKEN", null),
				pref.getString("OAUTH_TOKEN_SECRET", null)));
		run_in_background(new Work() {
			@Override
			public void run() throws Exception {
				// done is true for this step, so success reports callback_tw.
				twitter.updateStatus(message);
			}
		}, true);
	}

	/**
	 * Gets a request token, then hands its authorisation URL to get_request_token.
	 */
	public void tweet_login()
	{
		run_in_background(new Work() {
			@Override
			public void run() throws Exception {
				// get_access_token reads this field later on its own thread, so it should run only
				// after get_request_token has been delivered.
				request_token = twitter.getOAuthRequestToken();
				// RequestToken.getAuthorizationURL() reads twitter4j's default settings, not these
				final String url = twitter.getConfiguration().getOAuthAuthorizationURL()
						+ "?oauth_token=" + request_token.getToken();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// For the login step this call takes the place of callback_tw.
						// run_in_background is given done false, so it adds nothing on success.
						_listener.get_request_token(url);
					}
				});
			}
		}, false);
	}

	public void set_PIN_CODE(String pin)
	{
		pin_code = pin;
	}

	/**
	 * Trades the request token and the PIN for an access token, stores it, then tweets.
	 */
	public void get_access_token()
	{
		run_in_background(new Work() {
			@Override
			public void run() throws Exception {
				// Trades the pair saved by tweet_login and set_PIN_CODE. The token is stored
				// before the tweet is sent, so it is kept even if the tweet itself fails.
				AccessToken token = twitter.getOAuthAccessToken(request_token, pin_code);
				pref().edit().putString("OAUTH_TOKEN", token.getToken())
						.putString("OAUTH_TOKEN_SECRET", token.getTokenSecret()).commit();
				twitter.updateStatus(message);
			}
		}, true);
	}

	private interface Work {
		void run() throws Exception;
	}

	/**
	 * Runs work on a new thread. A failure is reported by tweet_error, and success by callback_tw
	 * when done is true.
	 */
	private void run_in_background(final Work work, final boolean done)
	{
		// Each call starts a new thread. Any exception from work is logged and becomes
		// tweet_error, whatever done is.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok;
				try {
					work.run();
					ok = true;
				} catch (Exception e) {
					Log.e(TAG, "twitter", e);
					ok = false;
				}
				// For example, a successful tweet_login returns here without a callback, while a
				// failing tweet_login goes on and posts tweet_error.
				if(ok && !done)
					return;
				final boolean success = ok;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(success)
							_listener.callback_tw();
						else
							_listener.tweet_error();
					}
				});
			}
		}).start();
	}
}
