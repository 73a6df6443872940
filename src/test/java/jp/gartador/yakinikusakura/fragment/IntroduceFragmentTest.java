package jp.gartador.yakinikusakura.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.gartador.yakinikusakura.AppRun;
import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;
import stubserver.SnsStandIn;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/** Sharing the invitation from the introduce screen: Twitter and Facebook through their stand-ins, and LINE. */
@RunWith(RobolectricTestRunner.class)
public class IntroduceFragmentTest extends AppRun {
	private static final String TWITTER = "http://127.0.0.1:18080/twitter/";
	/**
	 * JUnit makes a new test instance per test, so this is null at each test's start and set by
	 * its first tap.
	 */
	private IntroduceFragment introduce;

	@Before
	public void clearPosts() {
		// SnsStandIn keeps posts in static lists, so without clearing, a post from an earlier test
		// would count in the next one's assertions.
		SnsStandIn.TWEETS.clear();
		SnsStandIn.FEED.clear();
	}

	private SharedPreferences pref() {
		// The preferences file holding the OAuth tokens; tests seed tokens into it and read back
		// what the app saved.
		return RuntimeEnvironment.getApplication().getSharedPreferences("yakinikusakura_12", Context.MODE_PRIVATE);
	}

	/** The PIN the authorisation page shows, as the user reads it. */
	private String pin(String page) throws Exception {
		try (InputStream in = new URL(page).openStream()) {
			// Only the first run of digits inside the element with id pin is taken; if the page
			// has none, find fails and group throws IllegalStateException.
			Matcher m = Pattern.compile("id=\"pin\">(\\d+)<").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			m.find();
			return m.group(1);
		}
	}

	/** Opens the introduce screen from Top, then taps the share button 0 LINE, 1 Twitter or 2 Facebook. */
	private void tap(int sns) throws Exception {
		// The screen is opened once per test; later taps in the same test reuse it.
		if (introduce == null) {
			launchToTop();
			root.move_page("TopFragment", "move_introduce", -1);
			introduce = page(IntroduceFragment.class);
		}
		((ViewGroup)introduce.getView().findViewById(R.id.introduce_frame)).getChildAt(1 + sns).performClick();
		// Running the main looper's queued tasks lets the click's dialog or alert appear before
		// the caller looks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** In the SNS dialog: the text, when given, then the share button. */
	private void share(String text) {
		// The SNS dialog is found under the fragment tag recover.
		SNSDialogFragment dialog = (SNSDialogFragment)root.getSupportFragmentManager().findFragmentByTag("recover");
		if (text != null) {
			// The message field is the frame's third child, index 2; with null text the dialog
			// keeps whatever text it already shows.
			FrameLayout frame = (FrameLayout)dialog.getDialog().findViewById(R.id.sns_dialog_frame);
			((EditText)frame.getChildAt(2)).setText(text);
		}
		dialog.btn_share.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search that returns the first view of the type, the view itself first, or null
	 * when the tree has none.
	 */
	private <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				T found = find(((ViewGroup)view).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void tweetGoesWithTheStoredToken() throws Exception {
		Twitter twitter = new TwitterFactory(new ConfigurationBuilder().setOAuthConsumerKey("key").setOAuthConsumerSecret("secret")
				.setOAuthRequestTokenURL(TWITTER + "oauth/request_token").setOAuthAccessTokenURL(TWITTER + "oauth/access_token").build()).getInstance();
		// The test signs in by itself as a user would: request token, PIN from the authorisation
		// page, then access token.
		RequestToken request = twitter.getOAuthRequestToken();
		AccessToken token = twitter.getOAuthAccessToken(request, pin(TWITTER + "oauth/authorize?oauth_token=" + request.getToken()));
		// commit writes synchronously, so the app can read the token as soon as the button is
		// tapped.
		pref().edit().putString("OAUTH_TOKEN", token.getToken()).putString("OAUTH_TOKEN_SECRET", token.getTokenSecret()).commit();

		tap(1);
		share("焼肉さくらのアプリ、使ってみて");
		// The share finishes asynchronously, so the test polls until isTap is false again.
		waitFor(() -> !introduce.isTap);
		assertEquals(Arrays.asList("焼肉さくらのアプリ、使ってみて"), SnsStandIn.TWEETS);
		// The stored token is expected unchanged, showing that no new sign-in took place.
		assertEquals(token.getToken(), pref().getString("OAUTH_TOKEN", null));
	}

	@Test
	public void firstTweetSignsInWithThePinTheUserTypes() throws Exception {
		// Nothing is stored in preferences in this test, so sharing must start the sign-in dialog.
		tap(1);
		share("焼肉さくらのアプリ、使ってみて");
		// the activity's sign-in dialog: the authorisation page and a field for its PIN
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), WebView.class) != null);
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		// The URL the dialog's WebView last loaded is the authorisation page, fetched again here
		// to read its PIN.
		String page = shadowOf(find(login.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
		find(login.getWindow().getDecorView(), EditText.class).setText(pin(page));
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !introduce.isTap);

		assertEquals(Arrays.asList("焼肉さくらのアプリ、使ってみて"), SnsStandIn.TWEETS);
		// After the PIN is accepted, the app is expected to have saved both parts of the token.
		assertNotNull(pref().getString("OAUTH_TOKEN", null));
		assertNotNull(pref().getString("OAUTH_TOKEN_SECRET", null));
	}

	@Test
	public void messageOver140IsRefusedWithItsLength() throws Exception {
		// With tokens stored, no sign-in dialog comes first, so the latest alert is the length
		// refusal.
		pref().edit().putString("OAUTH_TOKEN", "token").putString("OAUTH_TOKEN_SECRET", "secret").commit();
		tap(1);
		// 141 copies of one character, one over 140; the alert is expected to end its message with
		// :141.
		share(new String(new char[141]).replace('\0', '肉'));

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(alert).getMessage().toString().endsWith(":141"));
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Dismissing the refusal ends the tap without any tweet being sent.
		assertFalse(introduce.isTap);
		assertTrue(SnsStandIn.TWEETS.isEmpty());
	}

	@Test
	public void facebookSignsInThenPostsMessageLinkAndIcon() throws Exception {
		// No Facebook token is stored, so the flow is expected to sign in first and then save
		// FB_ACCESS_TOKEN.
		tap(2);
		share("一緒に行きましょう");
		waitFor(() -> !introduce.isTap);

		assertEquals(1, SnsStandIn.FEED.size());
		Map<String, String> post = SnsStandIn.FEED.get(0);
		assertEquals("一緒に行きましょう", post.get("message"));
		assertEquals(RootActivityImpl.app_data.getApp_Introduce_Url(), post.get("link"));
		// The description is expected to end with the user's id.
		assertTrue(post.get("description").endsWith(String.valueOf(RootActivityImpl.user_data.getUser_ID())));
		assertEquals(root.getString(R.string.icon_url), post.get("picture"));
		assertNotNull(pref().getString("FB_ACCESS_TOKEN", null));
	}

	@Test
	public void lineNotInstalledShowsTheAlert() throws Exception {
		// No LINE launcher entry has been added in this test, so the app is expected to treat LINE
		// as missing.
		tap(0);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(root.getString(R.string.dialog_install_line), shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(introduce.isTap);
	}

	@Test
	public void lineInstalledGetsTheMessage() throws Exception {
		// A launcher entry for LINE's package is all the app needs to treat LINE as installed.
		ResolveInfo line = new ResolveInfo();
		line.nonLocalizedLabel = "LINE";
		line.activityInfo = new ActivityInfo();
		line.activityInfo.packageName = "jp.naver.line.android";
		line.activityInfo.name = "jp.naver.line.android.Main";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), line);
		tap(0);
		share("焼肉さくらへ行こう");

		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		assertEquals("line://msg/text/" + Uri.encode("焼肉さくらへ行こう"), sent.getDataString());
	}
}
