/*
 * Runs start-up as a burst of parallel requests (theme package, version check, language, first
 * boot, BASE, APPS) whose replies come back in any order, are posted to the main thread and
 * dispatched by reply and handle. boot_next waits on three readiness flags before it chooses
 * between the registration form and loading a known user. Every parsed reply replaces a static
 * data object wholesale, so screens must read the fields again rather than keep old references.
 * Navigation runs through show_page, show_section and go_home, with base_top tracking the
 * unstacked bottom page and moving blocking overlapping moves until move_end. Favourite changes go
 * through a queue, and content_wait holds Top back until every content reply has arrived.
 */
package jp.gartador.yakinikusakura;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.gartador.yakinikusakura.beacon.data.iBeaconData;
import jp.gartador.yakinikusakura.beacon.iBeacon;
import jp.gartador.yakinikusakura.beacon.iBeaconUtil;
import jp.gartador.yakinikusakura.common.cache.DiskCache;
import jp.gartador.yakinikusakura.common.custom_layout.TouchImageView;
import jp.gartador.yakinikusakura.common.data.accessor.DataFileAccessor;
import jp.gartador.yakinikusakura.common.fragment.AbstractCommonFragment;
import jp.gartador.yakinikusakura.common.method.CommonCrypt;
import jp.gartador.yakinikusakura.common.method.DebugLog;
import jp.gartador.yakinikusakura.common.method.ReceiveActivity;
import jp.gartador.yakinikusakura.data.AppBeaconAd;
import jp.gartador.yakinikusakura.data.AppData;
import jp.gartador.yakinikusakura.data.BaseData;
import jp.gartador.yakinikusakura.data.CouponDataList;
import jp.gartador.yakinikusakura.data.FaqData;
import jp.gartador.yakinikusakura.data.FavoriteDataList;
import jp.gartador.yakinikusakura.data.HowtoUseData;
import jp.gartador.yakinikusakura.data.MaintenanceData;
import jp.gartador.yakinikusakura.data.RankUpData;
import jp.gartador.yakinikusakura.data.ReserveDataList;
import jp.gartador.yakinikusakura.data.ShopCategoryData;
import jp.gartador.yakinikusakura.data.ShopDetailData;
import jp.gartador.yakinikusakura.data.ShopInfoData;
import jp.gartador.yakinikusakura.data.ShopMenuDataList;
import jp.gartador.yakinikusakura.data.ShopNewsDataList;
import jp.gartador.yakinikusakura.data.StampData;
import jp.gartador.yakinikusakura.data.ThemaData;
import jp.gartador.yakinikusakura.data.TimeLineDataList;
import jp.gartador.yakinikusakura.data.UserData;
import jp.gartador.yakinikusakura.data.iBeaconDataList;
import jp.gartador.yakinikusakura.fragment.AccessFragment;
import jp.gartador.yakinikusakura.fragment.BeaconAdDialogFragment;
import jp.gartador.yakinikusakura.fragment.CategoryFragment;
import jp.gartador.yakinikusakura.fragment.ChoiceFragment;
import jp.gartador.yakinikusakura.fragment.CouponDetailFragment;
import jp.gartador.yakinikusakura.fragment.CouponFragment;
import jp.gartador.yakinikusakura.fragment.FooterFragment;
import jp.gartador.yakinikusakura.fragment.GuideFragment;
import jp.gartador.yakinikusakura.fragment.HistoryFragment;
import jp.gartador.yakinikusakura.fragment.IntroduceFragment;
import jp.gartador.yakinikusakura.fragment.MemberFragment;
import jp.gartador.yakinikusakura.fragment.MenuDetailFragment;
import jp.gartador.yakinikusakura.fragment.MenuFragment;
import jp.gartador.yakinikusakura.fragment.NavigationFragment;
import jp.gartador.yakinikusakura.fragment.NewsDetailFragment;
import jp.gartador.yakinikusakura.fragment.NewsFragment;
import jp.gartador.yakinikusakura.fragment.ReserveFragment;
import jp.gartador.yakinikusakura.fragment.SettingDetailFragment;
import jp.gartador.yakinikusakura.fragment.SettingFragment;
import jp.gartador.yakinikusakura.fragment.SettingTableFragment;
import jp.gartador.yakinikusakura.fragment.ShopFragment;
import jp.gartador.yakinikusakura.fragment.StampFragment;
import jp.gartador.yakinikusakura.fragment.TimelineDetailFragment;
import jp.gartador.yakinikusakura.fragment.TimelineEditFragment;
import jp.gartador.yakinikusakura.fragment.TopFragment;
import jp.gartador.yakinikusakura.fragment.WebFragment;
import jp.gartador.yakinikusakura.network.accessor.NetworkClient;
import jp.gartador.yakinikusakura.network.accessor.PalletImageLoader;
import jp.gartador.yakinikusakura.utils.ScreenPreference;
import jp.gartador.yakinikusakura.xml.XMLParser;

/**
 * The launcher activity: it boots the app (theme package, settings, user), holds the data every
 * screen reads, shows the screens in its content frame under the header and above the footer,
 * and performs what the screens ask for through move_page and send_event. Every server request
 * goes through the one NetworkClient, and every reply comes back to setData.
 */
public class RootActivityImpl extends android.support.v4.app.FragmentActivity implements
		AbstractCommonFragment.OnCommonFragmentCallbackListener,
		NetworkClient.OnNetworkCallbackListener,
		iBeacon.OniBeaconListener {

	/**
	 * move_page, active_page and send_event take a parameter that is also named TAG, so their log
	 * lines must write RootActivityImpl.TAG to reach this constant.
	 */
	private static final String TAG = "RootActivityImpl";
	/**
	 * Request codes for pick. onActivityResult routes PICK_FILE to the web screen even on cancel;
	 * the two image codes only act once a bitmap has been decoded.
	 */
	private static final int PICK_SETTING_IMAGE = 1;
	private static final int PICK_TIMELINE_IMAGE = 2;
	private static final int PICK_FILE = 3;
	/** Requests whose replies fill the screens' data after the user is known. */
	private static final String CONTENT = ",COUPON_REQUEST,STAMP_REQUEST,NEWS_REQUEST,MENU_REQUEST,RESERVE_REQUEST,TIMELINE_REQUEST,FAVORITE_REQUEST,BEACON_REQUEST,BEACON_AD_REQUEST,";

	/** The activity is on screen (resumed); the receivers notify in its place while it is not. */
	public static boolean boot_app = false;
	/**
	 * These statics let every fragment read the data without a reference to the activity. Each
	 * reply installs a new object instead of filling the old one, and init_data resets all of them
	 * in onCreate.
	 */
	public static AppData app_data;
	public static BaseData base_data;
	public static UserData user_data;
	public static ShopInfoData info_list;
	public static ShopDetailData shop_detail;
	public static ShopCategoryData shop_category;
	public static FavoriteDataList favorite_list;
	public static StampData stamp_data;
	public static CouponDataList coupon_list;
	public static ReserveDataList reserve_list;
	public static TimeLineDataList timeline_list;
	public static ShopNewsDataList news_list;
	public static ShopMenuDataList menu_list;
	public static iBeaconDataList beacon_list;
	/**
	 * dialog_list holds the BEACON_AD_REQUEST reply, which check_first_ad scans. beacon_list holds
	 * the BEACON_REQUEST reply, which start_beacon writes to beacon.dat and onEnterReagion matches
	 * sightings against.
	 */
	public static iBeaconDataList dialog_list;
	public static ThemaData thema;

	/**
	 * Both are declared in activity_root and looked up by id in onCreate; they sit outside
	 * content_frame, so page transactions never replace them.
	 */
	public NavigationFragment fragment_navigation;
	public FooterFragment fragment_footer;
	public DiskCache disk_cache;
	public FaqData faq_list;
	public HowtoUseData howto_list;
	public int pre_fragment = 0;
	/** Loader ids of static-map images; below NetworkClient's 10000 and PalletImageData's 20000. */
	public int request_map = 1000;
	public int BRACK = Color.BLACK;
	/**
	 * Set to true by show_first_guide; nothing in this class resets it.
	 */
	public boolean isFirstGuide = false;
	public boolean isRemove = false;
	public boolean isStamp = false;
	public boolean isSpinner = false;
	public boolean meaca_flg = false;
	public boolean s2menu_flg = false;
	public boolean s2n_flg = false;
	public boolean w2s_flg = false;
	public boolean MemberToShop = false;
	public boolean shopToCategory = false;
	public boolean accessToShop = false;
	public boolean accessToHome = false;
	public boolean accessToCategory = false;

	/** Only the type is used (CategoryFragment). */
	public static class CustomData {
	}

	/**
	 * Placeholder sizes until onCreate reads the real display metrics.
	 */
	private float DEVICE_WIDTH = 640;
	private float DEVICE_HEIGHT = 960;
	/**
	 * IMAGE_SCALE is set in onCreate; WINDOW_SCALE stays 1 in every path shown here.
	 */
	private float IMAGE_SCALE = 1;
	private float WINDOW_SCALE = 1;

	/**
	 * The only network client; every request in this class goes through request() and comes back
	 * through setData.
	 */
	private NetworkClient client;
	/**
	 * setData posts each reply here so that it runs on the main thread after NetworkClient's
	 * callback has returned.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private SharedPreferences prefs;
	private ScreenPreference screen;
	/**
	 * Reused for every reply; reply calls init_param before each Parse so that a flag from an
	 * earlier reply does not carry over.
	 */
	private MaintenanceData maintenance = new MaintenanceData();
	private AlertDialog maintenance_dialog;
	/**
	 * The three ready flags are set once by their replies and are never cleared, so a reboot after
	 * a failure waits only for what is still missing. booted makes boot_next act once per boot;
	 * failed clears it before calling boot again.
	 */
	private boolean template_ready, base_ready, apps_ready, booted;
	/**
	 * Counts failed theme downloads over the whole life of the activity, and is compared with the
	 * server's retry limit.
	 */
	private int retry_count = 0;
	/**
	 * The number of content requests still unanswered. load_content raises it and content_done
	 * lowers it.
	 */
	private int content_wait = 0;
	/**
	 * True while Top is waiting for the user's content. It also keeps onNewIntent from opening
	 * notification screens until content_done has shown Top.
	 */
	private boolean top_pending = false;
	/**
	 * Set by move_page when it pushes a page and cleared by move_end; while it is set, further
	 * move_page calls are ignored.
	 */
	private boolean moving = false;
	/**
	 * True when the unstacked page at the bottom of content_frame is TopFragment. go_home reuses
	 * that page instead of creating a new Top.
	 */
	private boolean base_top = false;
	/**
	 * The last registration form's arguments. They are kept because regist_invite and regist_attr
	 * run later, when the replies arrive.
	 */
	private Bundle regist_args;
	/**
	 * Empty until the push registration thread delivers a token, so a PUBLISH_UPDATE sent before
	 * then carries an empty device_token.
	 */
	private String push_token = "";
	/**
	 * Filled by the last STAMP_USE or STAMP_ADD reply. A "complete" STAMP_REQUEST is sent only
	 * after STAMP_USE, so that branch always finds this field set.
	 */
	private RankUpData rank_data;
	/**
	 * Assigned only when scanning starts successfully; while it is null, every BEACON_REQUEST
	 * reply tries again.
	 */
	private iBeacon ibeacon;
	/**
	 * A FIFO of {keyword, params}. The head is the request in flight, and reply removes it when
	 * that request's answer arrives.
	 */
	private final LinkedList<String[]> favorite_changes = new LinkedList<String[]>();

	public RootActivityImpl() {
	}

	//------------------------------------------
	/*** 起動 ***/
	//------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The default handler covers every thread in the process, including the download and push
		// registration threads started below.
		Thread.setDefaultUncaughtExceptionHandler(new DebugLog(getApplicationContext()));
		screen = ScreenPreference.getInstance(getApplicationContext());
		// This private file holds users_id and the firstboot flag.
		prefs = getSharedPreferences("root_activity", MODE_PRIVATE);
		disk_cache = new DiskCache(this);
		faq_list = new FaqData();
		howto_list = new HowtoUseData();
		// The statics outlive any one activity instance, so they are reset here before any screen
		// or reply can read them.
		init_data();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// For example, a 1080-px-wide screen gives IMAGE_SCALE = 1080 / 640 = 1.6875.
		DEVICE_WIDTH = dm.widthPixels;
		DEVICE_HEIGHT = dm.heightPixels;
		// Screens are designed 640 units wide: assets and positions scale to the device width.
		IMAGE_SCALE = DEVICE_WIDTH / 640f;
		WINDOW_SCALE = 1f;

		// The layout must be set before findFragmentById, because both fragments are declared in
		// it.
		setContentView(R.layout.activity_root);
		FragmentManager fm = getSupportFragmentManager();
		fragment_navigation = (NavigationFragment)fm.findFragmentById(R.id.fragment_navigation);
		fragment_footer = (FooterFragment)fm.findFragmentById(R.id.fragment_footer);
		fragment_footer.root = this;
		// The spinner stays visible during boot. Within this class it is hidden only on a boot
		// failure, on maintenance, or when the download retries run out.
		show_spinner(true);

		// The client and its listener must exist before boot(), which sends its requests straight
		// away.
		client = new NetworkClient(this);
		client.setOnNetworkCallbackListener(this);
		DebugLog.SendBugReport(this);
		boot();
	}

	/** Every list a screen reads starts empty, so no screen meets a null before its reply. */
	private void init_data() {
		app_data = new AppData();
		app_data.init_param();
		base_data = new BaseData();
		base_data.init_param();
		user_data = new UserData();
		info_list = new ShopInfoData();
		info_list.init_param();
		shop_detail = new ShopDetailData();
		shop_detail.init_param();
		shop_category = new ShopCategoryData();
		shop_category.init_param();
		favorite_list = new FavoriteDataList();
		favorite_list.init_param();
		stamp_data = new StampData();
		// StampData needs both init calls, the base part and the card part, to start empty.
		// TimeLineDataList takes the activity as its context.
		stamp_data.init_base_param();
		stamp_data.init_param();
		coupon_list = new CouponDataList();
		coupon_list.init_base();
		coupon_list.init_param();
		reserve_list = new ReserveDataList();
		reserve_list.init_param();
		timeline_list = new TimeLineDataList(this);
		timeline_list.init_param();
		news_list = new ShopNewsDataList();
		menu_list = new ShopMenuDataList();
		beacon_list = new iBeaconDataList();
		dialog_list = new iBeaconDataList();
		thema = new ThemaData();
	}

	private void boot() {
		String app_id = getString(R.string.pallet_app_id);
		// Only zh_TW keeps its full locale; every other locale sends just its language, so ja_JP
		// becomes "ja" and zh_CN becomes "zh".
		String language = Locale.getDefault().toString().equals("zh_TW") ? "zh_TW" : Locale.getDefault().getLanguage();
		screen.setLanguage(language);
		// Sending the stored theme id lets handle decide whether the package already on disk can
		// be kept.
		request("GET_TEMPLATE_ID", "theme_id=" + screen.getTheme_id(), null);
		request("GET_VERSION_UPDATE", "apps_id=" + app_id + "&device_type=android&version=" + version_name(), null);
		// On a first install users_id is still empty here. handle has no branch for this keyword,
		// so its reply is only checked for maintenance.
		request("UPDATE_LANGUAGE", "users_id=" + users_id() + "&language=" + language, null);
		// Sent on every boot until a reply with result 1 sets the flag.
		if (!prefs.getBoolean("firstboot", false)) {
			request("FIRSTBOOT_REGIST", null, null);
		}
		request("BASE_REQUEST", "apps_id=" + app_id, null);
		request("APPS_REQUEST", "", null);
	}

	/** Once the theme, BASE and APPS are in: a known user loads its data, a new one registers. */
	private void boot_next() {
		// Returns early until the template, BASE and APPS have all arrived. Because booted is set
		// below, a late or repeated reply cannot run the rest twice.
		if (!template_ready || !base_ready || !apps_ready || booted) return;
		booted = true;
		// This needs both BASE (the button theme names) and APPS (the top-right id), which is one
		// reason it waits for both.
		thema.BTN_TOP_RIGHT_IMG_URL = event_button() ? "btn_event" : "btn_history";
		// With no stored id, the registration form (MEMBER_ID 0) becomes the unstacked base page,
		// so back from it ends the activity.
		if (users_id().isEmpty()) {
			Bundle args = new Bundle();
			args.putInt("MEMBER_ID", 0);
			show_page(new MemberFragment(), args, false);
		} else {
			// top_pending is set before USER_REQUEST so that its reply runs load_content, and Top
			// appears only after all the content is in.
			top_pending = true;
			request("USER_REQUEST", "users_id=" + users_id(), null);
		}
	}

	/**
	 * Each request is counted before it is sent. With favourites and beacons both in use,
	 * content_wait reaches 9, and Top waits for nine replies.
	 */
	private void load_content() {
		String param = "users_id=" + users_id();
		String[] kws = {"COUPON_REQUEST", "STAMP_REQUEST", "NEWS_REQUEST", "MENU_REQUEST", "RESERVE_REQUEST", "TIMELINE_REQUEST", "BEACON_AD_REQUEST"};
		for (String kw : kws) {
			content_wait++;
			request(kw, param, null);
		}
		if (app_data.getApp_Favorite_Use()) {
			content_wait++;
			request("FAVORITE_REQUEST", param, null);
		}
		if (app_data.getApp_iBeacon_Use()) {
			content_wait++;
			request("BEACON_REQUEST", param, null);
		}
		// The push registration is not counted, so Top never waits for it.
		register_push();
	}

	private void content_done(String kw) {
		// The surrounding commas make the keyword match whole. Any reply with one of these
		// keywords lowers the count while it is above zero, whether or not load_content sent it.
		if (content_wait > 0 && CONTENT.contains("," + kw + ",")) {
			content_wait--;
			if (content_wait == 0 && top_pending) {
				top_pending = false;
				// Top is shown first so that a notification's screen opens above it.
				go_home();
				open_notification(getIntent());
			}
		}
	}

	private String users_id() {
		// An empty string means there is no account on this install.
		return prefs.getString("users_id", "");
	}

	private String version_name() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Any lookup failure sends an empty version to the server.
			return "";
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes the later getIntent() in content_done see this newest intent.
		setIntent(intent);
		// Before boot finishes, content_done opens the notification instead.
		if (booted && !top_pending) open_notification(intent);
	}

	/** A notification names a news item or a coupon (through ScreenPreference) or a beacon ad. */
	private void open_notification(Intent intent) {
		if (intent != null && intent.getStringExtra("UUID") != null) {
			show_ad(intent.getStringExtra("UUID"), "-1");
			// The extra is removed so that handling the same intent again does not reopen the ad.
			intent.removeExtra("UUID");
		}
		if (!screen.isStartActivity()) return;
		// The start flag is consumed once, and both ids go back to the "null" text that marks them
		// as unset.
		screen.setStartActivity(false);
		String news = screen.getNewsID();
		String coupon = screen.getCouponID();
		screen.setNewsID("null");
		screen.setCouponID("null");
		if (!news.equals("null") && !news.isEmpty()) {
			// News wins over coupon. The list is fetched again with info "open:<id>", and handle
			// opens the detail from that fresh list; a news id "42" becomes NEWS_ID 42.
			request("NEWS_REQUEST", "users_id=" + users_id(), "open:" + news);
		} else if (!coupon.equals("null") && !coupon.isEmpty()) {
			request("COUPON_REQUEST", "users_id=" + users_id(), "open:" + coupon);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onEnterReagion reads this to choose between an in-app ad dialog and a system
		// notification.
		boot_app = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		boot_app = false;
	}

	@Override
	protected void onDestroy() {
		// Scanning is stopped only if it was started.
		if (ibeacon != null) ibeacon.onSearchEnd();
		super.onDestroy();
	}

	//------------------------------------------
	/*** 画面情報 ***/
	//------------------------------------------
	public float getIMAGE_SCALE() { return IMAGE_SCALE; }
	public float getWINDOW_SCALE() { return WINDOW_SCALE; }
	public float getDEVICE_WIDTH() { return DEVICE_WIDTH; }
	public float getDEVICE_HEIGHT() { return DEVICE_HEIGHT; }

	public void show_spinner(boolean show) {
		View spinner = findViewById(R.id.root_spinner);
		// The layout may lack the view; then nothing happens.
		if (spinner != null) spinner.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void show_footer(boolean show) {
		View footer = findViewById(R.id.footer_container);
		if (footer != null) footer.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** The screen now shown has finished its transition; the next move_page is accepted. */
	public void move_end() {
		// go_home and footer_action neither set nor check moving.
		moving = false;
	}

	/** The analytics service is not part of this build; screen and action hits are logged. */
	public void send_ga_screen(String screenName) {
		Log.d(TAG, "screen " + screenName);
	}

	public void send_ga_action(String category, String action, String label) {
		Log.d(TAG, "action " + category + " " + action + " " + label);
	}

	public CharSequence setAutolinkURL(String text) {
		// A null text gives an empty, link-free string.
		SpannableString str = new SpannableString(text == null ? "" : text);
		Linkify.addLinks(str, Linkify.WEB_URLS);
		return str;
	}

	/** Caption colour on the theme colour: dark text on light themes, white otherwise. */
	public String getTextColor(String themeColor) {
		String color = themeColor == null ? "" : themeColor.toLowerCase(Locale.US);
		// For example, "Yellow" gives "#333333", while "red" or null gives "#FFFFFF".
		return (color.equals("white") || color.equals("yellow")) ? "#333333" : "#FFFFFF";
	}

	//------------------------------------------
	/*** 画面遷移 ***/
	//------------------------------------------
	private Fragment current() {
		// Null until the first page has been committed.
		return getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private void show_page(Fragment page, Bundle args, boolean stack) {
		// Every page gets a non-null arguments Bundle and this activity as its listener before it
		// is committed.
		page.setArguments(args != null ? args : new Bundle());
		if (page instanceof AbstractCommonFragment) {
			((AbstractCommonFragment)page).setOnCommonFragmentCallbackListener(this);
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content_frame, page);
		// A stacked page goes on top of the back stack. An unstacked one replaces the base, and
		// base_top records whether that base is Top.
		if (stack) {
			ft.addToBackStack(null);
		} else {
			base_top = page instanceof TopFragment;
		}
		// Allowing state loss keeps a reply that arrives after onSaveInstanceState from throwing
		// here.
		ft.commitAllowingStateLoss();
	}

	/** Back to Top, dropping every screen above it. */
	private void go_home() {
		// The pop and the replace in show_page are both queued on the same manager, so they run in
		// that order.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		// When the base is already Top, popping the stack uncovers it. Otherwise a new Top
		// replaces the base, such as a guide or the member form.
		if (!base_top) show_page(new TopFragment(), null, false);
	}

	/** A screen reached from Top: the stack is cleared first so that back returns to Top. */
	private void show_section(Fragment page, Bundle args) {
		go_home();
		// For example, Coupon opened from a news detail: the stack is emptied and Coupon is
		// stacked over Top.
		show_page(page, args, true);
	}

	private void go_back() {
		FragmentManager fm = getSupportFragmentManager();
		// Stacked pages are popped first. An unstacked non-Top base of a booted user, such as the
		// post-registration guide, leads to Top; only Top or the registration form closes the
		// activity.
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
		} else if (!base_top && booted && current() instanceof TopFragment == false && !users_id().isEmpty()) {
			go_home();
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		go_back();
	}

	/** The header's buttons, by the action codes the screens set. */
	public void navigation_action(boolean left, int action) {
		if (left) {
			// Left code 0 opens the member screen (MEMBER_ID 1) only when an account exists; codes
			// 1 and 2 both mean back.
			if (action == 0 && !users_id().isEmpty()) {
				Bundle args = new Bundle();
				args.putInt("MEMBER_ID", 1);
				show_section(new MemberFragment(), args);
			} else if (action == 1 || action == 2) {
				go_back();
			}
			return;
		}
		Fragment page = current();
		// Right codes: 1 asks the history screen to edit, 2 goes home, 3 uploads the timeline post
		// shown.
		if (action == 1 && page instanceof HistoryFragment) {
			((HistoryFragment)page).call_timeline_edit();
		} else if (action == 2) {
			go_home();
		} else if (action == 3 && page instanceof TimelineEditFragment) {
			TimelineEditFragment edit = (TimelineEditFragment)page;
			// While getUpdate() is true, a further tap sends nothing.
			if (!edit.getUpdate()) timeline_upload(edit);
		}
	}

	/** The footer's tabs: Top, Coupon, Shops (the category list, or the locations' access chooser), Menu, Setting. */
	public void footer_action(int tab) {
		Bundle args = new Bundle();
		switch (tab) {
			case 0:
				go_home();
				break;
			case 1:
				show_section(new CouponFragment(), args);
				break;
			case 2:
				// APPS decides whether shops are browsed by category or through ChoiceFragment
				// with CHOICE_ID 1.
				if (app_data.getAPP_CATEGORY_SHOP()) {
					args.putBoolean("memberToShop", false);
					show_section(new CategoryFragment(), args);
				} else {
					args.putInt("CHOICE_ID", 1);
					show_section(new ChoiceFragment(), args);
				}
				break;
			case 3:
				// Opening the menu from the footer clears s2menu_flg.
				s2menu_flg = false;
				show_section(new MenuFragment(), args);
				break;
			case 4:
				show_section(new SettingFragment(), args);
				break;
		}
	}

	@Override
	public void move_page(String TAG, String child_tag, Object obj) {
		Log.d(RootActivityImpl.TAG, "move_page " + TAG + " " + child_tag);
		// A second move before the screen shown by the first one is up is dropped.
		if (moving) return;
		// A non-Bundle obj, such as the Integer -1 from move_top_image, gives empty arguments.
		Bundle args = obj instanceof Bundle ? (Bundle)obj : new Bundle();
		Fragment page = null;
		boolean section = false;
		if (child_tag.equals("move_home")) {
			// move_home leaves page null, so moving stays false.
			go_home();
		} else if (child_tag.equals("move_stamp")) {
			page = new StampFragment();
			section = true;
		} else if (child_tag.equals("move_history")) {
			// The same choice as Top's top-right button: the event chooser (CHOICE_ID 0) or the
			// history.
			if (event_button()) {
				args.putInt("CHOICE_ID", 0);
				page = new ChoiceFragment();
			} else {
				page = new HistoryFragment();
			}
			section = true;
		} else if (child_tag.equals("move_news")) {
			s2n_flg = false;
			page = new NewsFragment();
			section = true;
		} else if (child_tag.equals("move_introduce")) {
			page = new IntroduceFragment();
			section = true;
		} else if (child_tag.equals("move_web")) {
			// With no obj the shop image's target URL is used. An open web screen reloads in place
			// instead of stacking a second one.
			if (obj == null) args.putString("MOVE_URL", info_list.getShop_Image_Target());
			Fragment web = current();
			if (web instanceof WebFragment) {
				((WebFragment)web).update_url(args);
			} else {
				page = new WebFragment();
			}
		} else if (child_tag.equals("move_top_image")) {
			// This branch leaves moving false, so the move_page or footer_action that
			// move_top_image calls is not blocked.
			move_top_image(String.valueOf(obj));
		} else if (child_tag.equals("move_reserve")) {
			page = new ReserveFragment();
		} else if (child_tag.equals("move_timeline_detail")) {
			page = new TimelineDetailFragment();
		} else if (child_tag.equals("move_timeline") || child_tag.equals("move_timeline_editor")) {
			page = new TimelineEditFragment();
		} else if (child_tag.equals("move_timeline_howto")) {
			args.putInt("SETTING_ID", 1);
			page = new SettingDetailFragment();
		} else if (child_tag.equals("move_news_detail")) {
			page = new NewsDetailFragment();
		} else if (child_tag.equals("move_menu_detail")) {
			page = new MenuDetailFragment();
		} else if (child_tag.equals("move_coupon_detail")) {
			page = new CouponDetailFragment();
		} else if (child_tag.equals("move_scratch")) {
			// The scratched coupon's new detail replaces the seal, so back skips it.
			getSupportFragmentManager().popBackStack();
			page = new CouponDetailFragment();
		} else if (child_tag.equals("move_category")) {
			page = new CategoryFragment();
		} else if (child_tag.equals("move_shop")) {
			page = new ShopFragment();
		} else if (child_tag.equals("move_access") || child_tag.equals("move_branch") || child_tag.equals("move_access_branch")) {
			// a branch of the category-shop list is found by shop_id there
			if (!args.containsKey("shop_id")) args.putInt("shop_id", args.getInt("INFO_ID"));
			page = new AccessFragment();
		} else if (child_tag.equals("move_faq") || child_tag.equals("move_howto")) {
			// The FAQ table is SETTING_ID 0 and the how-to table is 1.
			args.putInt("SETTING_ID", child_tag.equals("move_faq") ? 0 : 1);
			page = new SettingTableFragment();
		} else if (child_tag.equals("move_guide")) {
			args.putInt("GUIDE_ID", 1);
			page = new GuideFragment();
		} else if (child_tag.equals("move_setting_detail")) {
			page = new SettingDetailFragment();
		}
		if (page != null) {
			// moving is set only when a page is pushed; an in-place web reload or move_home leaves
			// it false.
			moving = true;
			if (section) show_section(page, args); else show_page(page, args, true);
		}
	}

	/** Top's top-right button: the history, or the locations' event chooser where APPS names that button. */
	private boolean event_button() {
		// The top-right id from APPS is looked up in BASE's button theme names; only the exact
		// name "Event" counts.
		return base_data.getButton_Thema_Name(app_data.getTop_Topright_ID()).equals("Event");
	}

	/** A tap on a Top slide: its URL opens in the web screen, else its target names a screen. */
	private void move_top_image(String id) {
		// Ids are compared as text, so "3" matches image 3, and a null obj (the text "null")
		// matches nothing.
		for (AppData.TopImage image : app_data.getTop_Images_Data()) {
			if (String.valueOf(image.getTop_Image_ID()).equals(id)) {
				String url = image.getImage_Target_Url();
				String target = image.getImage_Target() == null ? "" : image.getImage_Target();
				// A URL starting with "http" wins over any target. ACCESS "1" goes to the web
				// screen with it.
				if (url != null && url.startsWith("http")) {
					Bundle args = new Bundle();
					args.putString("MOVE_URL", url);
					args.putString("ACCESS", "1");
					move_page("CustomPagerAdapter", "move_web", args);
				} else if (target.equals("coupon")) {
					footer_action(1);
				} else if (target.equals("shop") || target.equals("access")) {
					footer_action(2);
				} else if (target.equals("menu")) {
					footer_action(3);
				} else if (target.equals("setting")) {
					footer_action(4);
				} else if (target.length() > 0) {
					// Other targets become a move tag, so "stamp" becomes "move_stamp"; -1 is not
					// a Bundle, so the arguments are empty.
					move_page("CustomPagerAdapter", "move_" + target, -1);
				}
				return;
			}
		}
	}

	@Override
	public void active_page(String TAG) {
		// Only logged.
		Log.d(RootActivityImpl.TAG, "active_page " + TAG);
	}

	//------------------------------------------
	/*** 画面からのイベント ***/
	//------------------------------------------
	@Override
	public void send_event(String TAG, String event_name, Object obj) {
		Log.d(RootActivityImpl.TAG, "send_event " + TAG + " " + event_name);
		// A missing key reads as 0 from getInt, so FAVORITE_ID or COUPON_ID sent without arguments
		// become 0.
		Bundle args = obj instanceof Bundle ? (Bundle)obj : new Bundle();
		String user = "users_id=" + users_id();
		if (event_name.equals("maintenance")) {
			show_maintenance();
		} else if (event_name.equals("FAVORITE_CHANGE")) {
			// The id is turned into text for the favourite queue.
			change_favorite(args.getBoolean("FAVORITE_REGIST"), String.valueOf(args.getInt("FAVORITE_ID")));
		} else if (event_name.equals("CALL_RESERVE")) {
			dial(app_data.getApp_Resrve_Tel());
		} else if (event_name.equals("CALLING")) {
			// Without a number only CouponDetail means the reservation phone; elsewhere it follows an error.
			dial(obj instanceof String ? (String)obj : TAG.equals("CouponDetailFragment") ? app_data.getApp_Resrve_Tel() : null);
		} else if (event_name.equals("open_map")) {
			// The query takes the form LOCATION(SHOP_NAME) and is encoded once as a whole.
			String query = args.getString("LOCATION") + "(" + args.getString("SHOP_NAME") + ")";
			// start() swallows the exception when no app handles the intent.
			start(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(query))));
		} else if (event_name.equals("open_mail")) {
			start(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + args.getString("SHOP_MAIL"))));
		} else if (event_name.equals("COUPON_USE")) {
			// The reply reaches CouponDetailFragment.coupon_update, with false on failure.
			request("COUPON_USE_REQUEST", user + "&id=" + args.getInt("COUPON_ID"), null);
		} else if (event_name.equals("scratch_clear")) {
			// The chain runs scratch → COUPON_SCRATCH_REQUEST → COUPON_REQUEST with "scratch" →
			// CouponDetailFragment.move_scratch.
			request("COUPON_SCRATCH_REQUEST", user + "&id=" + args.getInt("COUPON_ID"), null);
		} else if (event_name.equals("coupon_stamp_end")) {
			request("COUPON_REQUEST", user, null);
		} else if (event_name.equals("update_unread_coupon")) {
			// The local read state changes at once; the server update follows.
			user_data.set_read_coupon(args.getInt("COUPON_ID"));
			request("USER_UPDATE_REQUEST", user + "&read_coupon_id=" + args.getInt("COUPON_ID"), null);
		} else if (event_name.equals("update_unread_timeline")) {
			user_data.clear_unread_timeline();
			request("USER_UPDATE_REQUEST", user + "&read_timeline=1", null);
		} else if (event_name.equals("unread_stamp_update")) {
			// The card's current stamp count is written both locally and to the server.
			user_data.setUnread_Stamp_Addnum(stamp_data.getStamp_Dat_Size());
			request("USER_UPDATE_REQUEST", user + "&stamp_addnum=" + stamp_data.getStamp_Dat_Size(), null);
		} else if (event_name.equals("open_news")) {
			request("NEWS_READ_REQUEST", user + "&news_id=" + args.getInt("NEWS_ID"), null);
		} else if (event_name.equals("news_unread_update")) {
			user_data.set_read_news(args.getInt("NEWS_ID"));
		} else if (event_name.equals("complete_stamp")) {
			// The chain runs STAMP_USE_REQUEST → rank_data, then USER, STAMP ("complete") and
			// COUPON requests.
			request("STAMP_USE_REQUEST", user, null);
		} else if (event_name.equals("reserve_add")) {
			String content = args.getString("RESERVE_CONTENT", "");
			// Only the content is URL-encoded; the date and times are sent as given.
			String param = user + "&reserve_date=" + args.getString("RESERVE_DATE")
					+ "&reserve_time_start=" + args.getString("RESERVE_START", "")
					+ "&reserve_time_end=" + args.getString("RESERVE_END", "")
					+ "&content=" + Uri.encode(content);
			// A RESERVE_ID edits an existing reservation; without one (-1) a new one is added. A
			// good reply reloads the list with "back", which pops the editor.
			if (args.getInt("RESERVE_ID", -1) != -1) param += "&id=" + args.getInt("RESERVE_ID");
			request("RESERVE_ADD_REQUEST", param, null);
		} else if (event_name.equals("timeline_edit_remove")) {
			Fragment page = current();
			if (page instanceof TimelineEditFragment) {
				// The removal goes out as a TIMELINE_ADD with info "remove", so its reply reloads
				// the timeline, sets isRemove and goes back.
				request("TIMELINE_ADD_REQUEST", ((TimelineEditFragment)page).getRemoveParam(), "remove");
			}
		} else if (event_name.equals("timeline_edit_get")) {
			pick(PICK_TIMELINE_IMAGE, "image/*");
		} else if (event_name.equals("setting_img_get")) {
			pick(PICK_SETTING_IMAGE, "image/*");
		} else if (event_name.equals("open_file")) {
			pick(PICK_FILE, "*/*");
		} else if (event_name.equals("setting_img_regist")) {
			Fragment page = current();
			// The screen must hold a picked image; its uri is sent, and info routes the
			// IMAGE_REGIST reply back to SettingFragment.
			if (page instanceof SettingFragment && ((SettingFragment)page).update_uri() != null) {
				request("IMAGE_REGIST", ((SettingFragment)page).update_uri().toString(), "SettingFragment");
			}
		} else if (event_name.equals("member_regist")) {
			member_regist(args);
		} else if (event_name.equals("ATTR_ALERT")) {
			show_message(getString(R.string.root_error_title), getString(R.string.root_attr_alert));
		} else if (event_name.equals("setting_regist_birth")) {
			// The birthday is read from the arguments under the key equal to the sender's TAG.
			request("USER_UPDATE_REQUEST", user + "&birthday=" + args.getString(TAG), null);
		} else if (event_name.startsWith("update_")) {
			// Each row is {event, Bundle key, server field}; update_age with AGE 30 sends
			// "&age=30". The value is URL-encoded.
			String[][] fields = {{"update_name", "NAME", "name"}, {"update_gender", "GENDER", "gender"},
					{"update_age", "AGE", "age"}, {"update_attr1", "ATTR1", "property_param1"}, {"update_attr2", "ATTR2", "property_param2"}};
			for (String[] field : fields) {
				if (field[0].equals(event_name)) {
					request("USER_UPDATE_REQUEST", user + "&" + field[2] + "=" + Uri.encode(String.valueOf(args.get(field[1]))), null);
				}
			}
		} else if (event_name.equals("PUBLISH_UPDATE")) {
			// The current token is sent with NEWS_PUBLISH as the notice value.
			request("PUSH_REQUEST", push_param() + "&notice=" + args.getInt("NEWS_PUBLISH"), null);
		} else if (event_name.equals("timeline_detail_magnify") && obj instanceof Drawable) {
			// A zoomable image in a full-screen dialog; other objects are ignored.
			TouchImageView image = new TouchImageView(this);
			image.setImageDrawable((Drawable)obj);
			Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			dialog.setContentView(image);
			dialog.show();
		} else if (event_name.equals("page_back")) {
			go_back();
		} else if (event_name.equals("beacon_notice")) {
			request("BEACON_NOTICE_REQUEST", user + "&beacons_id=" + args.getInt("BEACON_ID"), null);
		}
	}

	/** Registration: a transfer code takes over that account, else a new user; then invite, attributes, favourites. */
	private void member_regist(Bundle args) {
		// Stored because regist_invite and regist_attr read it once their replies arrive.
		regist_args = args;
		String device = "device_type=android&language=" + screen.getLanguage();
		Fragment page = current();
		// On the attribute form: with ATTR_REGIST true and an account, the attributes update that
		// user; otherwise a new user is registered with them. Both carry "attr", which leads on to
		// regist_favorite.
		if (args.containsKey("ATTR_REGIST")) {
			// The cast assumes the attribute form is the page on screen.
			MemberFragment member = (MemberFragment)page;
			if (args.getBoolean("ATTR_REGIST") && !users_id().isEmpty()) {
				request("USER_UPDATE_REQUEST", "users_id=" + users_id() + member.getAttribute(), "attr");
			} else {
				request("USER_REGIST", device + member.getAttribute(), "attr");
			}
		} else if (!args.getString("TRANSFER", " ").trim().isEmpty()) {
			request("USER_CHECK_REQUEST", "transfer_code=" + Uri.encode(args.getString("TRANSFER").trim()), null);
		} else if (users_id().isEmpty()) {
			// Its reply stores the new id, loads content and goes on to regist_invite.
			request("USER_REGIST", device, "form");
		} else {
			regist_invite();
		}
	}

	private void regist_invite() {
		// "-" or blank means no invite code.
		String invite = regist_args.getString("INVITE", "-");
		if (!invite.equals("-") && !invite.trim().isEmpty()) {
			request("USER_INVITE_REQUEST", "users_id=" + users_id() + "&invite_code=" + Uri.encode(invite.trim()), null);
		} else {
			regist_attr();
		}
	}

	/** After the form: attributes on the same form are sent, else the attribute form if the app uses one, else the guide. */
	private void regist_attr() {
		Fragment page = current();
		// ATTR_SET means the attributes were filled in on the same form.
		if (regist_args.getBoolean("ATTR_SET") && page instanceof MemberFragment) {
			request("USER_UPDATE_REQUEST", "users_id=" + users_id() + ((MemberFragment)page).getAttribute(), "attr");
		} else if (app_data.getApp_Attr_Use()) {
			Bundle args = new Bundle();
			args.putInt("MEMBER_ID", 3);
			show_page(new MemberFragment(), args, false);
		} else {
			show_first_guide();
		}
	}

	/** The favourite shops picked on the attribute form, then the first guide. */
	private void regist_favorite() {
		Fragment page = current();
		if (page instanceof MemberFragment) {
			MemberFragment member = (MemberFragment)page;
			// Both queues of the form are drained, and each entry joins the favourite queue; a
			// null id is skipped.
			while (member.existRegist_Shop()) {
				String id = member.getRegist_Shop();
				if (id != null) change_favorite(true, id);
			}
			while (member.existDelete_Shop()) {
				change_favorite(false, member.getDelete_Shop());
			}
		}
		show_first_guide();
	}

	/** Favourite changes go to the server one at a time, so that the last reply holds its last state. */
	private void change_favorite(boolean regist, String shop) {
		// Tapping register A, delete A, register B sends the first at once; each later one goes
		// only after the previous reply, so the server sees them in tap order.
		favorite_changes.add(new String[] {regist ? "FAVORITE_REGIST_REQUEST" : "FAVORITE_DELETE_REQUEST", "users_id=" + users_id() + "&shops_id=" + shop});
		// A size of 1 means the queue was empty before, so nothing is in flight and this one goes
		// now.
		if (favorite_changes.size() == 1) next_favorite();
	}

	private void next_favorite() {
		if (!favorite_changes.isEmpty()) request(favorite_changes.peek()[0], favorite_changes.peek()[1], null);
	}

	private void show_first_guide() {
		isFirstGuide = true;
		Bundle args = new Bundle();
		args.putInt("GUIDE_ID", 0);
		show_page(new GuideFragment(), args, false);
	}

	private void regist_error(int message) {
		Fragment page = current();
		if (page instanceof MemberFragment) {
			// On an invite error the form's invite field is cleared as well.
			if (message == R.string.root_invite_error) ((MemberFragment)page).invite_clear();
			((MemberFragment)page).errorRegist();
		}
		show_message(getString(R.string.root_error_title), getString(message));
	}

	private void timeline_upload(TimelineEditFragment edit) {
		// When an image is still to be uploaded, IMAGE_REGIST goes first; its reply calls
		// set_regist and comes back here to send the post. An empty param sends nothing.
		if (edit.check_regist()) {
			request("IMAGE_REGIST", edit.update_uri().toString(), "TimelineEditFragment");
		} else {
			String param = edit.getUpdateParam();
			if (!param.isEmpty()) request("TIMELINE_ADD_REQUEST", param, null);
		}
	}

	private String push_param() {
		return "users_id=" + users_id() + "&device_type=android&device_token=" + push_token;
	}

	/** The push token comes from the GoogleCloudMessaging stand-in, off the main thread. */
	private void register_push() {
		// register() blocks, so it runs on its own thread and posts the token back to the main
		// thread. On failure the error is only printed and no PUSH_REQUEST is sent.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String token = GoogleCloudMessaging.getInstance(RootActivityImpl.this).register(getString(R.string.gcm_sender_id));
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							push_token = token;
							// The notice flag is read from user_data at the moment the token
							// arrives.
							request("PUSH_REQUEST", push_param() + "&notice=" + (user_data.getUser_Notice() ? 1 : 0), null);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void dial(String tel) {
		// A null or blank number does nothing. ACTION_DIAL only fills in the dialer and places no
		// call.
		if (tel != null && !tel.trim().isEmpty()) {
			start(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel.trim())));
		}
	}

	private void start(Intent intent) {
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void pick(int code, String type) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(type);
		startActivityForResult(intent, code);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or missing data gives a null uri.
		Uri uri = (resultCode == RESULT_OK && data != null) ? data.getData() : null;
		Fragment page = current();
		if (requestCode == PICK_FILE && page instanceof WebFragment) {
			WebFragment web = (WebFragment)page;
			// The web screen is answered even on cancel, with null, in the form that matches
			// isChooser.
			if (web.isChooser) web.clear_chooser(uri); else web.clear_chooser(uri == null ? null : uri.toString(), uri);
			return;
		}
		if (uri == null) return;
		Bitmap bmp = null;
		try {
			// The whole image is decoded at full size into one bitmap.
			InputStream in = getContentResolver().openInputStream(uri);
			bmp = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When the content cannot be decoded as an image, neither screen is told.
		if (bmp == null) return;
		if (requestCode == PICK_SETTING_IMAGE && page instanceof SettingFragment) {
			((SettingFragment)page).setImage(bmp, uri);
		} else if (requestCode == PICK_TIMELINE_IMAGE && page instanceof TimelineEditFragment) {
			((TimelineEditFragment)page).setImage(bmp, uri);
		}
	}

	/** IntroduceFragment's Twitter login: the authorisation page, then its PIN back to the screen. */
	@Override
	public void get_tw_token(String view) {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		WebView web = new WebView(this);
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(view);
		final EditText pin = new EditText(this);
		layout.addView(pin);
		// The page takes 60% of the screen height; a 1920-px screen gives 1152 px.
		layout.addView(web, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(DEVICE_HEIGHT * 0.6)));
		new AlertDialog.Builder(this).setTitle(R.string.root_pin_title).setView(layout)
				.setPositiveButton(R.string.root_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Fragment page = current();
						// The PIN is passed on only if IntroduceFragment is still the page on
						// screen.
						if (page instanceof IntroduceFragment) ((IntroduceFragment)page).get_tw_token(pin.getText().toString());
					}
				}).show();
	}

	private void show_ad(String uuid, String id) {
		Bundle args = new Bundle();
		args.putString("NEWS_UUID", uuid);
		// A beacon sighting passes its uuid with id "-1"; the start-up ad passes "-1" as uuid with
		// its ad id.
		args.putString("NEWS_ID", id);
		BeaconAdDialogFragment ad = new BeaconAdDialogFragment();
		ad.setArguments(args);
		ad.show(getSupportFragmentManager(), "BeaconAdDialogFragment");
	}

	public void close_ad() {
		Fragment ad = getSupportFragmentManager().findFragmentByTag("BeaconAdDialogFragment");
		// Allowing state loss lets close_ad run while the activity is in the background.
		if (ad instanceof DialogFragment) ((DialogFragment)ad).dismissAllowingStateLoss();
	}

	/** After the first guide: the start-up ad of BEACON_AD_REQUEST, if one is to be shown. */
	public void check_first_ad() {
		// Only the first ad with its display flag set is shown.
		for (AppBeaconAd ad : dialog_list.getApp_Dialog_Datas()) {
			if (ad.getAd_Display_Flg()) {
				show_ad("-1", String.valueOf(ad.getAd_ID()));
				return;
			}
		}
	}

	private AlertDialog show_message(String title, String message) {
		// The dialog is returned so that show_maintenance can test isShowing.
		return new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(R.string.root_ok, null).show();
	}

	/** One notice however many replies say so. */
	private void show_maintenance() {
		if (maintenance_dialog == null || !maintenance_dialog.isShowing()) {
			maintenance_dialog = show_message(getString(R.string.root_maintenance_title), maintenance.getMaintenance_text());
		}
	}

	//------------------------------------------
	/*** 通信 ***/
	//------------------------------------------
	private void request(String kw, String params, String info) {
		// info is returned unchanged with the reply, and it is what lets handle tell which step a
		// reply belongs to.
		client.request_data(kw, this, params, info);
	}

	/** Root-level values of a reply that no data class reads: result, ids, theme, version. */
	private static class ReplyData extends XMLParser {
		/**
		 * Later tags with the same name overwrite earlier ones.
		 */
		HashMap<String, String> values = new HashMap<String, String>();

		static ReplyData of(String xml) throws Exception {
			ReplyData reply = new ReplyData();
			reply.Parse(xml);
			return reply;
		}

		@Override
		protected void set_param(String element, String tag, String text) {
			// Only tags directly under root are kept.
			if (element.equals("root")) values.put(tag, text);
		}

		String get(String tag) {
			// A missing tag reads as "", so ok() is false; Integer.valueOf on it throws, and reply
			// then treats the reply as a failure.
			return values.containsKey(tag) ? values.get(tag) : "";
		}

		boolean ok() {
			// Only the exact text "1" counts as success.
			return get("result").equals("1");
		}
	}

	@Override
	public void setData1(String path, String msg, String info) {
		// setData handles every reply.
	}

	/** NetworkClient calls this inside onLoadFinished, where the support library refuses fragment transactions: each reply is handled after it. */
	@Override
	public void setData(final String kw, final String xml, final String info) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				reply(kw, xml, info);
			}
		});
	}

	private void reply(String kw, String xml, String info) {
		Log.d(TAG, "setData " + kw);
		try {
			// A null or empty body is handled as a failed request.
			if (xml == null || xml.isEmpty()) {
				failed(kw, info);
			} else {
				maintenance.init_param();
				maintenance.Parse(xml);
				// During maintenance the reply never reaches handle, so no data is replaced and no
				// boot flag is set.
				if (maintenance.getMaintenance_flg()) {
					show_spinner(false);
					show_maintenance();
				} else {
					handle(kw, xml, info);
				}
			}
		} catch (Exception e) {
			// Parse and conversion exceptions, such as a missing image_id, end in failed() just
			// like network errors.
			e.printStackTrace();
			failed(kw, info);
		}
		// Called whatever the outcome, so a failed content request still lets Top appear.
		content_done(kw);
		// The favourite queue moves on after failures too, so one failed change cannot block those
		// behind it.
		if (kw.equals("FAVORITE_REGIST_REQUEST") || kw.equals("FAVORITE_DELETE_REQUEST")) {
			favorite_changes.remove();
			next_favorite();
		}
	}

	private void failed(String kw, String info) {
		// If a finished package is already stored, boot goes on with it when the theme check
		// fails.
		if (kw.equals("GET_TEMPLATE_ID") && screen.isDownloadFinish()) {
			template_done();
		} else if (kw.equals("GET_TEMPLATE_ID") || kw.equals("RETRY_DOWNLOAD") || kw.equals("BASE_REQUEST")
				|| kw.equals("APPS_REQUEST") || (kw.equals("USER_REQUEST") && top_pending)) {
			show_spinner(false);
			new AlertDialog.Builder(this).setTitle(R.string.root_error_title).setMessage(R.string.root_network_error)
					.setPositiveButton(R.string.root_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							booted = false;
							boot();
						}
					}).setCancelable(false).show();
		} else if (kw.equals("USER_REGIST") || kw.equals("USER_CHECK_REQUEST") || "attr".equals(info)) {
			regist_error(R.string.root_regist_error);
		} else if (kw.equals("USER_INVITE_REQUEST")) {
			regist_error(R.string.root_invite_error);
		} else if (kw.equals("COUPON_USE_REQUEST") && current() instanceof CouponDetailFragment) {
			((CouponDetailFragment)current()).coupon_update(false);
		}
	}

	private void handle(String kw, String xml, String info) throws Exception {
		Fragment page = current();
		// RETRY_DOWNLOAD also refreshes the retry limit and its message before the same theme
		// check.
		if (kw.equals("GET_TEMPLATE_ID") || kw.equals("RETRY_DOWNLOAD")) {
			ReplyData reply = ReplyData.of(xml);
			if (kw.equals("RETRY_DOWNLOAD")) {
				if (!reply.get("number_retry").isEmpty()) screen.setNumberRetry(Integer.valueOf(reply.get("number_retry")));
				screen.setRetryMessage(reply.get("retry_message"));
			}
			String theme = reply.get("theme_id");
			// The stored package is kept only when the theme id matches, the download was marked
			// finished, and the template folder still exists.
			if (theme.equals(screen.getTheme_id()) && screen.isDownloadFinish() && new File(screen.getURLTemplate()).exists()) {
				template_done();
			} else {
				download_template(theme, reply.get("theme_color"), reply.get("download_url"));
			}
		} else if (kw.equals("GET_VERSION_UPDATE")) {
			ReplyData reply = ReplyData.of(xml);
			screen.setVersionServer(reply.get("version"));
			screen.setVersionApp(version_name());
			// An update_flg of "1" offers the store page; boot goes on whatever the user chooses.
			if (reply.get("update_flg").equals("1")) {
				final String store = reply.get("store_url");
				new AlertDialog.Builder(this).setTitle(R.string.root_update_title).setMessage(R.string.root_update_message)
						.setPositiveButton(R.string.root_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								start(new Intent(Intent.ACTION_VIEW, Uri.parse(store)));
							}
						}).show();
			}
		} else if (kw.equals("FIRSTBOOT_REGIST")) {
			// commit() writes synchronously, so the flag is saved before the next boot reads it.
			if (ReplyData.of(xml).ok()) prefs.edit().putBoolean("firstboot", true).commit();
		} else if (kw.equals("BASE_REQUEST")) {
			// The new object is filled completely before it is swapped in, so readers never see a
			// half-parsed BASE.
			BaseData base = new BaseData();
			base.init_param();
			base.Parse(xml);
			base_data = base;
			base_ready = true;
			boot_next();
		} else if (kw.equals("APPS_REQUEST")) {
			parse_apps(xml);
			apps_ready = true;
			boot_next();
		} else if (kw.equals("USER_REGIST") || kw.equals("USER_CHECK_REQUEST")) {
			// A result other than 1 is handled like a network error.
			if (!ReplyData.of(xml).ok()) {
				failed(kw, info);
				return;
			}
			parse_user(xml);
			// From here on users_id() is not empty.
			prefs.edit().putString("users_id", String.valueOf(user_data.getUser_ID())).commit();
			if (kw.equals("USER_CHECK_REQUEST")) {
				// A transferred account is known already: its data, then Top.
				top_pending = true;
				load_content();
			} else {
				load_content();
				if ("attr".equals(info)) regist_favorite(); else regist_invite();
			}
		} else if (kw.equals("USER_INVITE_REQUEST")) {
			if (ReplyData.of(xml).ok()) regist_attr(); else failed(kw, info);
		} else if (kw.equals("USER_REQUEST") || kw.equals("USER_UPDATE_REQUEST")) {
			if (xml.contains("<user>")) parse_user(xml);
			// Only the boot-time USER_REQUEST loads content; content_wait == 0 keeps a second load
			// from starting while the first is still counting.
			if (kw.equals("USER_REQUEST") && top_pending && content_wait == 0) load_content();
			// An "attr" reply goes on to favourites when it succeeds and ends in a registration
			// error when it does not.
			if ("attr".equals(info) && ReplyData.of(xml).ok()) regist_favorite();
			else if ("attr".equals(info)) failed(kw, info);
		} else if (kw.equals("IMAGE_REGIST")) {
			ReplyData reply = ReplyData.of(xml);
			// A missing image_id throws here and ends in failed().
			int id = Integer.valueOf(reply.get("image_id"));
			if ("SettingFragment".equals(info) && page instanceof SettingFragment) {
				((SettingFragment)page).set_regist(id);
				// The photo id sent is the one the screen reports after set_regist.
				request("USER_UPDATE_REQUEST", "users_id=" + users_id() + "&image_id=" + ((SettingFragment)page).get_photo_id(), null);
			} else if (page instanceof TimelineEditFragment) {
				((TimelineEditFragment)page).set_regist(id);
				timeline_upload((TimelineEditFragment)page);
			}
		} else if (kw.equals("COUPON_REQUEST")) {
			CouponDataList coupons = new CouponDataList();
			coupons.init_base();
			coupons.init_param();
			coupons.Parse(xml);
			// Coupons are filtered, de-duplicated and sorted before the new list is swapped in.
			coupons.remove_not_exist_coupon();
			coupons.remove_illegal_coupon();
			coupons.remove_duplicate_coupon();
			coupons.do_coupon_sort();
			coupon_list = coupons;
			screen.setTimeApp(System.currentTimeMillis());
			// "scratch" hands over to the detail screen; "open:7" opens coupon 7 above Top.
			if ("scratch".equals(info) && page instanceof CouponDetailFragment) {
				((CouponDetailFragment)page).move_scratch();
			} else if (info != null && info.startsWith("open:")) {
				Bundle args = new Bundle();
				args.putInt("COUPON_ID", Integer.valueOf(info.substring(5)));
				show_section(new CouponDetailFragment(), args);
			}
		} else if (kw.equals("COUPON_USE_REQUEST")) {
			if (page instanceof CouponDetailFragment) ((CouponDetailFragment)page).coupon_update(ReplyData.of(xml).ok());
		} else if (kw.equals("COUPON_SCRATCH_REQUEST")) {
			if (ReplyData.of(xml).ok()) request("COUPON_REQUEST", "users_id=" + users_id(), "scratch");
		} else if (kw.equals("STAMP_REQUEST")) {
			StampData stamps = new StampData();
			stamps.init_base_param();
			stamps.init_param();
			stamps.Parse(xml);
			stamp_data = stamps;
			// The stamp screen is refreshed only when it is on screen and isStamp is set.
			if (page instanceof StampFragment && isStamp) {
				if ("complete".equals(info)) {
					// The rank from the STAMP_USE reply is used; if it is empty, the user's stored
					// rank is shown instead.
					String rank = rank_data.getRank().isEmpty() ? user_data.getUser_StampRank() : rank_data.getRank();
					((StampFragment)page).update_stamp(true, rank);
				} else {
					((StampFragment)page).update_stamp(false);
				}
			}
		} else if (kw.equals("STAMP_USE_REQUEST") || kw.equals("STAMP_ADD_REQUEST")) {
			rank_data = new RankUpData();
			rank_data.init_param();
			rank_data.Parse(xml);
			// Both paths refresh the user and the card; only a completed card also reloads
			// coupons.
			boolean complete = kw.equals("STAMP_USE_REQUEST");
			if (complete && page instanceof StampFragment) ((StampFragment)page).stamp_clear();
			request("USER_REQUEST", "users_id=" + users_id(), null);
			request("STAMP_REQUEST", "users_id=" + users_id(), complete ? "complete" : "add");
			if (complete) request("COUPON_REQUEST", "users_id=" + users_id(), null);
		} else if (kw.equals("RESERVE_REQUEST")) {
			ReserveDataList reserves = new ReserveDataList();
			reserves.init_param();
			reserves.Parse(xml);
			// Sorting comes before removing duplicates.
			reserves.do_reserve_sort();
			reserves.remove_duplicate();
			reserve_list = reserves;
			// Called after every reservation list swap.
			ReceiveActivity.setNotification(this);
			if ("back".equals(info)) go_back();
		} else if (kw.equals("RESERVE_ADD_REQUEST")) {
			if (ReplyData.of(xml).ok()) request("RESERVE_REQUEST", "users_id=" + users_id(), "back");
		} else if (kw.equals("TIMELINE_REQUEST")) {
			TimeLineDataList timeline = new TimeLineDataList(this);
			timeline.init_param();
			timeline.Parse(xml);
			timeline.remove_timeline();
			timeline.do_timeline_sort();
			timeline_list = timeline;
			// isRemove is set here and is not reset in this class.
			if ("remove".equals(info)) isRemove = true;
			if ("back".equals(info) || "remove".equals(info)) go_back();
		} else if (kw.equals("TIMELINE_ADD_REQUEST")) {
			// A plain post reloads with "back"; a removal keeps "remove".
			if (ReplyData.of(xml).ok()) request("TIMELINE_REQUEST", "users_id=" + users_id(), info == null ? "back" : info);
		} else if (kw.equals("NEWS_REQUEST")) {
			ShopNewsDataList news = new ShopNewsDataList();
			news.init_param();
			news.Parse(xml);
			// Favourite marks come from the current favourite list. When favourites arrive later,
			// their branch applies them again.
			news.set_favorite(favorite_list.getFavorite_Ids());
			news_list = news;
			if (info != null && info.startsWith("open:")) {
				Bundle args = new Bundle();
				args.putInt("NEWS_ID", Integer.valueOf(info.substring(5)));
				args.putString("NEWS_DATE", "");
				show_section(new NewsDetailFragment(), args);
			}
		} else if (kw.equals("MENU_REQUEST")) {
			ShopMenuDataList menu = new ShopMenuDataList();
			menu.init_param();
			menu.Parse(xml);
			menu_list = menu;
		} else if (kw.equals("FAVORITE_REQUEST") || kw.equals("FAVORITE_REGIST_REQUEST") || kw.equals("FAVORITE_DELETE_REQUEST")) {
			FavoriteDataList favorites = new FavoriteDataList();
			favorites.init_param();
			favorites.Parse(xml);
			favorite_list = favorites;
			// The news list is marked again whenever the favourites change.
			news_list.set_favorite(favorites.getFavorite_Ids());
		} else if (kw.equals("BEACON_REQUEST")) {
			iBeaconDataList beacons = new iBeaconDataList();
			beacons.init_param();
			beacons.Parse(xml);
			beacon_list = beacons;
			// Scanning is set up or refreshed every time the beacon list arrives.
			start_beacon();
		} else if (kw.equals("BEACON_AD_REQUEST")) {
			iBeaconDataList dialogs = new iBeaconDataList();
			dialogs.init_param();
			dialogs.Parse(xml);
			dialog_list = dialogs;
		}
	}

	/** APPS carries the settings, the Top slides, the shops, the categories and the stamp card's ranks. */
	private void parse_apps(String xml) throws Exception {
		// The one APPS reply is parsed into five separate data objects.
		AppData app = new AppData();
		app.init_param();
		app.Parse(xml);
		app.do_image_sort();
		app_data = app;
		ShopInfoData info = new ShopInfoData();
		info.init_param();
		info.Parse(xml);
		info.sort_param();
		// set_main_shop runs only when there are branches.
		if (info.getShop_Branch().size() > 0) info.set_main_shop();
		info_list = info;
		ShopDetailData detail = new ShopDetailData();
		detail.init_param();
		detail.Parse(xml);
		shop_detail = detail;
		ShopCategoryData category = new ShopCategoryData();
		category.init_param();
		category.Parse(xml);
		shop_category = category;
		StampData stamps = new StampData();
		stamps.init_base_param();
		stamps.init_param();
		stamps.Parse(xml);
		// StampData opens a record on every <resource>; APPS holds no stamps.
		stamps.init_param();
		stamp_data = stamps;
	}

	private void parse_user(String xml) throws Exception {
		// parse_user swaps in a new object, like the other parsers.
		UserData user = new UserData();
		user.init_param();
		user.Parse(xml);
		user_data = user;
	}

	//------------------------------------------
	/*** テーマ画像 ***/
	//------------------------------------------
	/** The theme package (one zip) is unpacked under files/theme/ into the four folders the screens read. */
	private void download_template(final String theme, final String color, final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The package always lives under the app's private files/theme folder.
				final File folder = new File(getFilesDir(), "theme");
				boolean ok = false;
				try {
					// The check-folder flag is cleared only after a complete download; if the
					// download fails it stays set.
					screen.setCheckFolder(true);
					// The old package is removed before the download starts.
					delete(folder);
					// The connection is opened with the user id and password from resources.
					HttpURLConnection con = PalletImageLoader.open(RootActivityImpl.this, url, "GET", getString(R.string.user_id), getString(R.string.user_pass));
					ZipInputStream zip = new ZipInputStream(con.getInputStream());
					ZipEntry entry;
					byte[] buf = new byte[8192];
					while ((entry = zip.getNextEntry()) != null) {
						File file = new File(folder, entry.getName());
						// An entry whose canonical path leaves the theme folder, such as "../x",
						// is skipped.
						if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) continue;
						if (entry.isDirectory()) {
							file.mkdirs();
							continue;
						}
						// Parent folders are made here too, because a zip may list a file before
						// its folder or leave the folder out.
						file.getParentFile().mkdirs();
						OutputStream out = new FileOutputStream(file);
						int n;
						while ((n = zip.read(buf)) > 0) out.write(buf, 0, n);
						out.close();
					}
					zip.close();
					con.disconnect();
					screen.setCheckFolder(false);
					ok = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean success = ok;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (success) {
							// The four folders the screens read sit under this path.
							String path = folder.getAbsolutePath() + "/";
							screen.setURLFolder(path);
							screen.setURLTemplate(path + "template/");
							screen.setURLTemplate_Common(path + "template_common/");
							screen.setURLCommon(path + "common/");
							screen.setURLCommon_Common(path + "common_common/");
							screen.setTheme_id(theme);
							screen.setTheme_Color(color);
							// The flags are saved before template_done, so the next boot can reuse
							// the package.
							screen.setDownloadFinish(true);
							screen.setDownloadCommonSuccess(true);
							template_done();
						} else if (retry_count++ < screen.getNumberRetry()) {
							request("RETRY_DOWNLOAD", "theme_id=" + theme, null);
						} else {
							show_spinner(false);
							show_message(getString(R.string.root_error_title), screen.getRetryMessage());
						}
					}
				});
			}
		}).start();
	}

	private static void delete(File file) {
		// listFiles() is null for plain files, so the recursion stops at leaves.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) delete(child);
		}
		file.delete();
	}

	private void template_done() {
		template_ready = true;
		boot_next();
	}

	//------------------------------------------
	/*** ビーコン ***/
	//------------------------------------------
	/**
	 * beacon.dat holds what iBeaconUtil checks per beacon; its messages are encrypted with the install's key.
	 * The day in its header and the counts left that day are kept from the file: iBeaconUtil restarts them on a new day.
	 */
	private void start_beacon() {
		String sep = System.getProperty("line.separator");
		// The old file's first line, its header, is copied unchanged.
		String[] counted = DataFileAccessor.onFileLoad(this, "beacon.dat").split(sep);
		StringBuilder dat = new StringBuilder(counted[0]).append(sep);
		CommonCrypt crypt = new CommonCrypt(getApplicationContext());
		for (iBeaconDataList.AppBeaconData beacon : beacon_list.getApp_Beacon_Datas()) {
			iBeaconDataList.AppBeaconSetting set = beacon.getiBeacon_Setting();
			// The encrypted message is Base64-encoded without line breaks, so each record stays on
			// one line.
			String message = Base64.encodeToString(crypt.encrypt(set.getSetting_Message()), Base64.NO_WRAP);
			// A record is keyed by uuid plus major.
			String key = beacon.getiBeacon_Uuid() + set.getSetting_Major();
			String left = set.getSetting_Limit_Count();
			// The count left (third field) is carried over from the old line with the same key;
			// old "K,5,2,…" keeps 2, while the limit is rewritten from the server.
			for (String line : counted) {
				if (line.startsWith(key + ",")) left = line.split(",")[2];
			}
			// Fields in order: key, limit, left, week, start time, end time, type, beacon id,
			// message.
			dat.append(key).append(',')
					.append(set.getSetting_Limit_Count()).append(',').append(left).append(',')
					.append(set.getSetting_Week()).append(',').append(set.getSetting_Start_Time()).append(',')
					.append(set.getSetting_End_Time()).append(',').append(set.getSetting_Type()).append(',')
					.append(beacon.getiBeacon_ID()).append(',').append(message).append(sep);
		}
		DataFileAccessor.onFileSave(this, "beacon.dat", dat.toString());
		// iBeaconUtil reads the rewritten file.
		iBeaconUtil.onBeaconLoad(this);
		if (ibeacon == null) {
			iBeacon scanner = new iBeacon(this);
			scanner.setOniBeaconListener(this);
			// On any other result ibeacon stays null, and the next BEACON_REQUEST tries again.
			if (scanner.onSearchStart() == iBeacon.RESULT_OK) ibeacon = scanner;
		}
	}

	/** A sighting of a known beacon, counted against its limit: a stamp beacon adds a stamp, an ad beacon shows its ad. */
	@Override
	public void onEnterReagion(iBeaconData beacon) {
		// The sighting is ignored unless the beacon is known, has count left, and matches the day
		// and the time window.
		if (!iBeaconUtil.onBeaconCheck(this, beacon) || !iBeaconUtil.onBeaconCountCheck(this, beacon)
				|| !iBeaconUtil.onBeaconWeekCheck(this, beacon) || !iBeaconUtil.onBeaconTimeCheck(this, beacon)) return;
		// The major is normalised through parseInt, so "0005" becomes "5", to match the stored
		// key; a non-numeric major throws here.
		iBeaconUtil.onBeaconUpdate(this, beacon.getUuid(), String.valueOf(Integer.parseInt(beacon.getMajor())), beacon.getMinor());
		if (iBeaconUtil.onBeaconTypeCheck(this, beacon) == iBeaconUtil.BEACON_STAMP) {
			// Every beacon entry matching uuid and major sends its own STAMP_ADD_REQUEST.
			for (iBeaconDataList.AppBeaconData data : beacon_list.getApp_Beacon_Datas()) {
				if (data.getiBeacon_Uuid().equals(beacon.getUuid())
						&& data.getiBeacon_Setting().getSetting_Major().equals(String.valueOf(Integer.parseInt(beacon.getMajor())))) {
					request("STAMP_ADD_REQUEST", "users_id=" + users_id() + "&author=beacon." + data.getiBeacon_ID() + "&beacons_id=" + data.getiBeacon_ID(), null);
				}
			}
		} else if (boot_app) {
			show_ad(beacon.getUuid(), "-1");
		} else {
			iBeaconUtil.onOpenNotification(getApplicationContext(), beacon);
		}
	}

	/**
	 * Leaving a region has no effect here.
	 */
	@Override
	public void onExitRegion(iBeaconData beacon) {
	}

	/**
	 * State and ranging callbacks have no effect here.
	 */
	@Override
	public void onDetermineState(iBeaconData beacon) {
	}

	@Override
	public void onRangeBeacons(iBeaconData beacon, int state) {
	}
}
