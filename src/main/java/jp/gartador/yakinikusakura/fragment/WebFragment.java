/*
 * Shows a web page inside the app with back, forward, open-outside and reload buttons, and passes
 * the page's file-picker requests to the host. onCreate reads the target url from the arguments
 * and adds a scheme when it is missing. onCreateView inflates the layout and starts a thread (run)
 * that waits 400 ms and then, on the main thread, builds the WebView, loads the url and wires the
 * buttons. update_url can change the url later, and it reloads only once the WebView exists. A
 * file request stores its callback in a field and sends an "open_file" event; the host answers
 * through a clear_chooser overload, which delivers the result and drops the callback.
 */
package jp.gartador.yakinikusakura.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;
import jp.gartador.yakinikusakura.common.fragment.AbstractCommonFragment;
import jp.gartador.yakinikusakura.utils.ScreenPreference;

/**
 * Implements Runnable so that the fragment itself is the body of the delay thread started in
 * onCreateView.
 */
public class WebFragment extends
AbstractCommonFragment implements Runnable {

	private final int INTENT_CODE = 1002;
	/**
	 * Null until do_layout runs and null again after onDestroy, which is why update_url and
	 * clear_chooser check it before use.
	 */
	WebView web;
	/**
	 * The parent of the WebView and the four buttons, set in do_layout and read again by the
	 * client's page-finished callback.
	 */
	LinearLayout layout;
	Resources resource;
	RootActivityImpl root;
	RelativeLayout root_view;

	String url;

	/**
	 * Set only when the arguments carry the ACCESS key and never reset here; onResume uses it to
	 * pick left header mode 1 or 0.
	 */
	boolean isAccess = false;

	/**
	 * Callback of the single-Uri chooser path, answered once by clear_chooser(Uri) and then
	 * cleared.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Callback of the path-array chooser, answered by clear_chooser(String, Uri); as a static
	 * field it is shared by every instance of this class.
	 */
	public static ValueCallback<String[]> mUpload;
	/** The chooser callback of Android 5 and later, answered with the picked Uri by clear_chooser(String, Uri). */
	private ValueCallback<Uri[]> mUploads;
	/**
	 * Set to false by the array-based chooser paths and to true by the three-argument single-Uri
	 * path; the two-argument openFileChooser leaves it unchanged.
	 */
	public boolean isChooser;

	private String[] params;

	/**
	 * The reservation address from a string resource, read again on each load; a url containing it
	 * gets a members parameter.
	 */
	String reserve;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The spinner shown here stays up until the delayed layout task hides it.
		super.onCreate(savedInstanceState);
		TAG = "WebFragment";
		root = (RootActivityImpl) getActivity();
		resource = getActivity().getResources();
		root.show_spinner(true);

		Bundle bundle = getArguments();
		// The arguments are expected to hold MOVE_URL, because url is dereferenced right after
		// this check.
		if(bundle.containsKey("MOVE_URL")) {
			url = bundle.getString("MOVE_URL");
		}
		if(url.contains("http")) {
			url = url;
		} else {
			url = "https://"+url;
		}
		// Only the presence of ACCESS matters; its value is never read.
		if(bundle.containsKey("ACCESS")) {
			isAccess = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A fragment rebuilt by the system has no WebView yet to restore, so it builds its screen anew.
		if( savedInstanceState == null || web == null) {
			// Inflated without a parent; the returned view is attached by the fragment machinery.
			root_view = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_web, null);
			root = (RootActivityImpl) getActivity();
			resource = getActivity().getResources();
			// The thread only sleeps and posts, so all WebView work still happens on the main
			// thread.
			Thread thread = new Thread(this);
			thread.start();
		} else {
			// This branch does not reassign root_view, so the view inflated earlier is returned.
			web.restoreState(savedInstanceState);
		}

		return root_view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG,"onResume");
		if( root != null ) {
			// Header and footer state are reapplied on every resume, because other screens may
			// have changed them while this one was hidden.
			root.move_end();
			// ヘッダーナビゲーションの設定変更
			if( root.fragment_navigation != null )  {
				// 左・右ボタン復活
				if(isAccess) {
					root.fragment_navigation.set_left(1);
					root.fragment_navigation.set_left_action(1);
				} else {
					root.fragment_navigation.set_left(0);
					root.fragment_navigation.set_left_action(0);
				}
				// The right header button is set to mode 2 whatever isAccess is.
				root.fragment_navigation.set_right(2);
				root.fragment_navigation.set_right_action(2);
			}
			// フッターナビゲーションの設定変更
			if( root.fragment_footer != null )  {
				root.fragment_footer.reset_state();
				root.show_footer(false);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The clients are detached before destroy so that no page callback reaches this fragment
		// after teardown.
		if(web!=null) {
			web.stopLoading();
			web.setWebViewClient(null);
			web.setWebChromeClient(null);
			web.destroy();
			web=null;
		}
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(TAG,"onSaveInstanceState");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void run() {

		try {
			// 400ms待機してから表示処理を行う
			Log.d(TAG,"run");

			// If the sleep is interrupted, the exception is logged and the layout is never built.
			Thread.sleep(400);

			// メインスレッドに依頼する場合はHandlerを利用します
			// Looperを別途指定しないとメインスレッドにならない
			Handler handler = new Handler(Looper.getMainLooper());

			// ここに表示処理を記述
			handler.post(new Runnable() {
				@Override
				public void run() {
					// 表示処理
					if (getActivity() == null) {
						return;
					}

					// Order matters: do_layout assigns layout and web before set_action looks up
					// the buttons whose listeners call web.
					do_layout();
					set_action();
					root.show_spinner(false);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void do_layout() {

		layout = (LinearLayout) root_view.findViewById(R.id.web_frame);

		// The returned path is discarded; getDir creates the private directory if it does not
		// exist.
		getActivity().getDir("localstorage",Context.MODE_PRIVATE).getPath();

		web = (WebView) layout.findViewById(R.id.webView1);
		web.setWebViewClient(client);
		web.setWebChromeClient(new WebChromeClient() {

			// Only onShowFileChooser carries @Override; this method and the openFileChooser
			// overloads have no override marker, and all of them end in the same "open_file"
			// event.
			public void showFileChooser(ValueCallback<String[]> filePathCallback, String acceptType, boolean allowMultiple) {

				isChooser = false;
				mUpload = filePathCallback;
				send_event(TAG, "open_file");

			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
				isChooser = false;
				mUploads = filePathCallback;
				send_event(TAG, "open_file");
				return true;
			}

			public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType ) {
				mUploadMessage = uploadMsg;
				send_event(TAG, "open_file");
			}

			public void openFileChooser( ValueCallback<Uri> uploadMsg ) {
				// Forwards with empty strings, so this path also goes through the three-argument
				// version and sets isChooser to true.
				openFileChooser( uploadMsg, "", "");
			}

			public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType, String capture ){
				isChooser = true;
				mUploadMessage = uploadMsg;
				send_event(TAG, "open_file");
			}
		});

		web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setUseWideViewPort(true);
		web.getSettings().setLoadWithOverviewMode(true);
		web.getSettings().setDomStorageEnabled(true);
		web.getSettings().setPluginState(WebSettings.PluginState.ON);
		web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		String UAString = web.getSettings().getUserAgentString();
		// Appends a fixed token to the WebView's default user agent string.
		web.getSettings().setUserAgentString(UAString + " PalletApp");
		// ビルトインズームを有効にし、ズームコントロールはリフレクションで非表示にする
		web.getSettings().setBuiltInZoomControls(true);
		web.getSettings().setSupportZoom(true);
		try {
			// Reflection reaches a field of the concrete settings class; if that field is absent,
			// the exception is logged and the zoom settings stay as set above.
			Field declaredField = web.getSettings().getClass().getDeclaredField("mBuiltInZoomControls");
			declaredField.setAccessible(true);
			declaredField.set(web.getSettings(), false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// An exact match with the payment url sends two client headers taken from app data; any
		// other url may get the members parameter and is then loaded plainly.
		if( url != null && !url.equals("")) {
			String payment_url = RootActivityImpl.app_data.getApp_Payment_Url();
			if(url.equals(payment_url)) {
				String id = RootActivityImpl.app_data.getApp_Payment_ID();
				String secret = RootActivityImpl.app_data.getApp_Payment_Secret();
				Map<String, String> extraHeaders = new HashMap<String, String>();
				extraHeaders.put("X-Pallet-Client-Id", id);
				extraHeaders.put("X-Pallet-Client-Secret", secret);
				web.loadUrl(url, extraHeaders);
			} else {

				reserve = (String) getActivity().getString(R.string.smart_reserve_url);
				if(url.contains(reserve)) {
					// The user ID is zero-padded to seven digits, so ID 42 gives "0000042" and a
					// reservation url becomes url + "?members=0000042".
					String d = String.format("%1$07d",	RootActivityImpl.user_data.getUser_ID());
					if(url.contains("?members")) {
						url = url;
					} else {
						url = url + "?members="+d;
					}
				}
				web.loadUrl(url);
			}
		}
		web.setScrollContainer(true);

		ImageButton button = (ImageButton) layout.findViewById(R.id.imageButton1);
		// Button images are decoded from files under the common directory from ScreenPreference,
		// not from app resources.
		File back = new File( ScreenPreference.getInstance(
				root.getApplicationContext()).getURLCommon_Common() + "web/homepage_controll_back.png");
		Bitmap src = BitmapFactory.decodeFile(back.getAbsolutePath());
		Drawable on = new BitmapDrawable(resource, src);

		File back_dis = new File( ScreenPreference.getInstance(
				root.getApplicationContext()).getURLCommon_Common() + "web/homepage_controll_back_disabled.png");
		src = BitmapFactory.decodeFile(back_dis.getAbsolutePath());
		Drawable off = new BitmapDrawable(resource, src);

		StateListDrawable state = new StateListDrawable();
		// StateListDrawable uses the first matching state set, so the enabled image is added
		// before the not-enabled one.
		state.addState(new int[]{android.R.attr.state_enabled}, on);
		state.addState(new int[]{-android.R.attr.state_enabled }, off);
		button.setImageDrawable(state);


		ImageButton button2 = (ImageButton) layout.findViewById(R.id.imageButton2);
		File next = new File( ScreenPreference.getInstance(
				root.getApplicationContext()).getURLCommon_Common() + "web/homepage_controll_next.png");
		src = BitmapFactory.decodeFile(next.getAbsolutePath());
		Drawable on2 = new BitmapDrawable(resource, src);

		File next_dis = new File( ScreenPreference.getInstance(
				root.getApplicationContext()).getURLCommon_Common() + "web/homepage_controll_next_disabled.png");
		src = BitmapFactory.decodeFile(next_dis.getAbsolutePath());
		Drawable off2 = new BitmapDrawable(resource, src);

		StateListDrawable state2 = new StateListDrawable();
		state2.addState(new int[]{android.R.attr.state_enabled}, on2);
		state2.addState(new int[]{-android.R.attr.state_enabled }, off2);
		button2.setImageDrawable(state2);

		// The open-outside and reload buttons get only an enabled image because they are never
		// disabled here.
		ImageButton button3 = (ImageButton) layout.findViewById(R.id.imageButton3);
		File out = new File( ScreenPreference.getInstance(
				root.getApplicationContext()).getURLCommon_Common() + "web/homepage_controll_out.png");
		src = BitmapFactory.decodeFile(out.getAbsolutePath());
		Drawable on3 = new BitmapDrawable(resource, src);
		StateListDrawable state3 = new StateListDrawable();
		state3.addState(new int[]{android.R.attr.state_enabled}, on3);
		button3.setImageDrawable(state3);

		ImageButton button4 = (ImageButton)layout. findViewById(R.id.imageButton4);
		File load = new File( ScreenPreference.getInstance(
				root.getApplicationContext()).getURLCommon_Common() + "web/homepage_controll_reload.png");
		src = BitmapFactory.decodeFile(load.getAbsolutePath());
		Drawable on4 = new BitmapDrawable(resource, src);
		StateListDrawable state4 = new StateListDrawable();
		state4.addState(new int[]{android.R.attr.state_enabled}, on4);
		button4.setImageDrawable(state4);

	}

	/**
	 * Decides which navigations stay in the WebView and keeps the back and forward buttons in line
	 * with its history.
	 */
	private WebViewClient client = new WebViewClient(){
		@Override
		public boolean shouldOverrideUrlLoading(WebView view,String url) {
			boolean ret = true;

			// A true return keeps the WebView from loading non-http schemes; they are handed to
			// other apps instead.
			if (!url.startsWith("http:") && !url.startsWith("https:")) {
                if (url.startsWith("intent:")) {
                    // The intent: scheme is handled only for this one package; if it is installed,
                    // the URI is parsed into an intent with the browsable category, and its
                    // component and selector are cleared so the system resolves it by action and
                    // data.
                    if (checkApplication("jp.naver.line.android")) {
                        Intent intent;
                        try {
                            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            try {
                                getActivity().startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                //アプリがない場合は飛ばすとこ
                                e.printStackTrace();
                            }
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }

                    } else {
                        //アプリ未インストール時はGooglePlayへ
                        try {
                            //Google Playアプリへ
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "jp.naver.line.android")));
                        } catch (ActivityNotFoundException e) {
                            //WebのGooglePlayへ
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + "jp.naver.line.android")));
                        }
					}
				} else {
					//URLにインテントが含まれてないなら
					try {
						// Any other scheme goes to ACTION_VIEW; a failure, such as no matching
						// app, is silently ignored.
						Uri uri;
						uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						view.getContext().startActivity(intent);
					} catch (Exception e) {
					}
				}
			} else {
				// http/httpsはWebView内で読み込む
				ret = false;
			}

			return ret;

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

		}

		@Override
		public void onPageFinished(WebView view, String url) {

			// After each load the back and forward buttons are enabled to match the WebView
			// history, which shows the disabled images set in do_layout.
			if(view.canGoBack()) {
				ImageButton button = (ImageButton) layout.findViewById(R.id.imageButton1);
				button.setEnabled(true);
			} else {
				ImageButton button = (ImageButton) layout.findViewById(R.id.imageButton1);
				button.setEnabled(false);
			}
			if(view.canGoForward()) {
				ImageButton button = (ImageButton) layout.findViewById(R.id.imageButton2);
				button.setEnabled(true);
			} else {
				ImageButton button = (ImageButton) layout.findViewById(R.id.imageButton2);
				button.setEnabled(false);
			}

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			// A duration of 1 equals Toast.LENGTH_LONG.
			Toast.makeText(getActivity(), "通信エラー", 1).show();

		}
		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			// The base class handling is kept, and it cancels the load.
			super.onReceivedSslError(view, handler, error);
		}
	};

	/**
	 * Repeats do_layout's load rules but adds no https prefix, unlike onCreate.
	 */
	public void update_url(Bundle bundle) {

		if(bundle.containsKey("MOVE_URL")) {
			url = bundle.getString("MOVE_URL");
		}

		if(bundle.containsKey("ACCESS")) {
			isAccess = true;
		}
		// Before the delayed layout has run there is no WebView: that layout loads the new url.
		if( web == null ) {
			return;
		}

		if( url != null && !url.equals("") ) {
			String payment_url = RootActivityImpl.app_data.getApp_Payment_Url();
			if(url.equals(payment_url)) {
				String id = RootActivityImpl.app_data.getApp_Payment_ID();
				String secret = RootActivityImpl.app_data.getApp_Payment_Secret();
				Map<String, String> extraHeaders = new HashMap<String, String>();
				extraHeaders.put("X-Pallet-Client-Id", id);
				extraHeaders.put("X-Pallet-Client-Secret", secret);
				web.loadUrl(url, extraHeaders);
			} else {

				reserve = (String) getActivity().getString(R.string.smart_reserve_url);
				if(url.contains(reserve)) {
					String d = String.format("%1$07d",	RootActivityImpl.user_data.getUser_ID());
					// Same members rule as in do_layout; a url already containing "?members" is
					// left as it is.
					if(!url.contains("?members")) {
						url = url + "?members="+d;
					}
				}
				web.loadUrl(url);
			}
		}

		web.setScrollContainer(true);

	}

	// アップロード処理後呼び出し
	public void clear_chooser( Uri uri ) {
		// Focus goes back to the WebView, and the stored callback gets the Uri once, with null
		// meaning nothing was chosen, and is then dropped.
		if( web != null ) {
			web.requestFocus();
	    }
		if( mUploadMessage != null ) {
			mUploadMessage.onReceiveValue(uri);
		}
		mUploadMessage = null;
	}

	/**
	 * Answers both array callbacks: the path array is empty when filepath is null, and the Uri
	 * array is null when uri is null.
	 */
	public void clear_chooser( String filepath, Uri uri) {
		if( web != null ) {
			web.requestFocus();
	    }
		try {
			if( mUpload != null ) {
				if(filepath!=null) {
				mUpload.onReceiveValue(new String[]{filepath});
				} else {
					mUpload.onReceiveValue(new String[]{});
				}
			}
			mUpload = null;
			if( mUploads != null ) {
				mUploads.onReceiveValue(uri == null ? null : new Uri[]{uri});
			}
			mUploads = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each listener reads the web field at click time, so it acts on whichever WebView do_layout
	 * assigned.
	 */
	private void set_action() {
		ImageButton button = (ImageButton) layout.findViewById(R.id.imageButton1);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				web.goBack();
			}
		});
		ImageButton button2 = (ImageButton) layout.findViewById(R.id.imageButton2);
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				web.goForward();
			}
		});
		ImageButton button3 = (ImageButton) layout.findViewById(R.id.imageButton3);
		button3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the page currently shown in another app through ACTION_VIEW.
				String url = web.getUrl();
				Uri uri = Uri.parse(url);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(i);
			}
		});

		ImageButton button4 = (ImageButton) layout.findViewById(R.id.imageButton4);
		button4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				web.reload();
			}
		});
	}

	/**
	 * アプリケーションがインストール済みかを判定するメソッド
	 *
	 * @param packageName
	 *            判定するアプリケーションのパッケージ名
	 * @return インストール済みならtrue、そうでないならfalse
	 */
	public boolean checkApplication(final String packageName) {
		// getApplicationInfo throws NameNotFoundException for a package that is not installed,
		// which leaves info null and the result false.
		final PackageManager pm = root.getPackageManager();
		ApplicationInfo info = null;

		try {
			info = pm.getApplicationInfo(packageName, 0);
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return (info != null);
	}

}
