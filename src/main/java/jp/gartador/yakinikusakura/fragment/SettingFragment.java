/*
 * Builds the user settings screen in code: the inflated fragment_setting layout supplies a
 * ScrollView holding an empty FrameLayout, and every image, text field, picker, switch and table
 * is added to that frame at an absolute top margin. Each margin is a design value times the
 * activity's window and image scale. onCreate reads the feature flags and shows the loading
 * spinner. onCreateView inflates once and starts a background thread that sleeps and then posts
 * either do_layout_ShopFavorite or do_layout to the main looper. Both builders stack their
 * sections by adding the heights of optional blocks into a running add_height. User edits are
 * written to RootActivityImpl.user_data and reported through listener.send_event, while the
 * profile photo arrives later through img_callback or through setImage and set_regist.
 */
package jp.gartador.yakinikusakura.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;
import jp.gartador.yakinikusakura.common.custom_layout.CustomSpinner;
import jp.gartador.yakinikusakura.common.custom_layout.FavoriteChangeFrame;
import jp.gartador.yakinikusakura.common.fragment.AbstractCommonFragment;
import jp.gartador.yakinikusakura.common.method.CommonMethod;
import jp.gartador.yakinikusakura.data.ShopDetailData;
import jp.gartador.yakinikusakura.data.ShopInfoData;
import jp.gartador.yakinikusakura.network.accessor.PalletImageData;
import jp.gartador.yakinikusakura.utils.ScreenPreference;

/**
 * Implements three callbacks. PalletImageData delivers the fetched profile photo to img_callback.
 * Runnable lets run perform the delayed layout build on a plain Thread. FavoriteChangeFrame
 * reports favorite changes to change_favorite. Fields are package-private and shared between the
 * builders and their anonymous listeners, which read them when an event fires, not when the
 * listener was created.
 */
public class SettingFragment extends AbstractCommonFragment implements
		PalletImageData.OnPalletImageDataCallbackListener, Runnable,
		FavoriteChangeFrame.OnFavoriteChangeFrameCallbackListener {

	// Root
	RootActivityImpl root;
	/**
	 * Cached in onCreate; the dialog and spinner listeners fetch their strings from it long after
	 * the builders have returned.
	 */
	Resources resource;

	// レイアウト
	RelativeLayout root_view;
	LinearLayout info_frame;
	ImageView user_photo;
	TextView age;
	TextView gender;
	TextView attr1;
	TextView attr2;
	EditText user_name;

	private final int WC = -1;
	/**
	 * FILL_PARENT is -1, the same value as MATCH_PARENT, so passing FP as a width or height makes
	 * the child fill its parent in that direction.
	 */
	private final int FP = LinearLayout.LayoutParams.FILL_PARENT;

	// 各フラグ
	boolean shopFavorite;
	/**
	 * Read once in onCreate from app_data. When true, both builders add the gender, age and two
	 * attribute rows and grow add_height by the attribute image height plus 55 scaled pixels.
	 */
	boolean isAttr = false;
	/**
	 * Read once in onCreate; only do_layout consults it, to decide whether to insert the
	 * FavoriteChangeFrame.
	 */
	boolean isFavorite = false;

	boolean isBranch = false;
	int info_id = 0;
	// フラグ管理
	boolean isBirth = false;// 誕生日獲得用
	/**
	 * Zero-padded parts of the picked birthday, filled in onDateSet and read later by the
	 * confirmation's Yes button; picking 5 January 1990 stores "1990", "01" and "05".
	 */
	String year = "";
	String month = "";
	String day = "";
	/**
	 * Each of these four flags is set by a tap on the visible TextView just before the hidden
	 * spinner's performClick, and each onItemSelected acts only while its flag is true, clearing
	 * it first. Selection callbacks that do not follow such a tap are ignored. The same listener
	 * is registered both as the normal and as the even-if-unchanged listener, so clearing the flag
	 * first keeps one pick from being reported twice if both paths fire.
	 */
	boolean isGenderClick = false;
	boolean isAgeClick = false;
	boolean isAttr1Click = false;
	boolean isAttr2Click = false;
	/**
	 * Read in onCreate; decides whether the help table gets a third guide row and whether the
	 * second row uses the center or the bottom cell background.
	 */
	boolean isIntroduction = false;

	// 写真API
	PalletImageData img_get;
	// 画面サイズ
	int widthPixels;

	// 誕生日ダイアログ
	AlertDialog birth_dialog = null;

	/**
	 * Set in do_layout_ShopFavorite from the already resized shop-select button height, multiplied
	 * by IMAGE_SCALE once more. MenuTableRow uses it as each row's height and as the separator
	 * offset, and the favorites block height is derived from it. A 100-pixel image at scale 1.5
	 * becomes 150 high, giving height_cell 225.
	 */
	int height_cell;

	// アドオンの画像
	ImageView age_arrow;
	ImageView gender_arrow;
	ImageView attr1_arrow;
	ImageView attr2_arrow;
	ImageView birth_arrow;
	/**
	 * Each spinner is added to the frame invisible and is opened only through performClick from
	 * its matching TextView, which shows the current value.
	 */
	CustomSpinner age_spinner;
	CustomSpinner gender_spinner;
	CustomSpinner attr1_spinner;
	CustomSpinner attr2_spinner;
	// ショップフェイバリット
	TableLayout tablefav;
	ImageView header_img;

	ShopInfoData info;

	// ユーザー情報
	Uri user_photo_uri;
	/**
	 * Written by set_regist and read back by get_photo_id; no other method touches it.
	 */
	int photo_idx;

	ImageView map;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// TAG identifies this screen in logs and as the source name on every send_event and
		// move_page call; the birthday bundle also uses it as its key.
		TAG = "SettingFragment";

		// The hosting activity must be a RootActivityImpl; any other host makes this cast throw
		// ClassCastException.
		root = (RootActivityImpl) getActivity();
		resource = getActivity().getResources();
		// These flags are copied once per fragment instance, so later changes in app_data only
		// take effect after the fragment is created again.
		isAttr = RootActivityImpl.app_data.getApp_Attr_Use();
		isFavorite = RootActivityImpl.app_data.getApp_Favorite_Use();
		isIntroduction = RootActivityImpl.app_data.getApp_Introduction_Use();

		// ロード中のスピナー表示
		root.show_spinner(true);

		// 画面サイズ獲得
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Raw pixel width of the display; do_layout matches it against a few exact widths to
		// enlarge the favorite frame.
		widthPixels = dm.widthPixels;
	}

	/**
	 * Reuses root_view across view recreations, so the built screen survives being detached. Only
	 * the first call without saved state inflates and schedules the build. A call with saved state
	 * and no retained root_view returns null.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// root_view is a field, so it outlives the view hierarchy between onDestroyView and the
		// next onCreateView.
		if (root_view != null) {
			// A view can have only one parent, so the retained tree is removed from its old
			// container before it is returned again; adding it elsewhere while still attached
			// throws IllegalStateException.
			ViewGroup parent = (ViewGroup) root_view.getParent();
			if (parent != null) {
				parent.removeView(root_view);
			}
			// 店舗お気に入り設定時はレイアウトを作り直す
			if (shopFavorite) {
				// When the shop favorites version was built, the whole tree is discarded and
				// reinflated so the favorites list reflects the current favorite_list.
				// shopFavorite only becomes true after run has built the screen once.
				root_view.removeAllViews();
				root_view = null;
				root_view = (RelativeLayout) getActivity().getLayoutInflater()
						.inflate(R.layout.fragment_setting, null);
				root_view.setBackgroundColor(Color.parseColor("#f3f0ea"));
				// 写真API用インスタンス獲得
				img_get = new PalletImageData(getActivity());
				img_get.setOnPalletImageDataCallbackListener(this);

				// Waits 200 ms off the main thread and then posts the rebuild to the main looper,
				// because views may only be touched on the UI thread.
				Thread th = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(200);
							Handler handler = new Handler(Looper
									.getMainLooper());
							handler.post(new Runnable() {
								@Override
								public void run() {
									do_layout_ShopFavorite();
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				th.start();
			}
		} else {
			// Only a fresh creation builds the screen; when state is restored and no tree is
			// retained, root_view stays null.
			if (savedInstanceState == null) {
				root_view = (RelativeLayout) getActivity().getLayoutInflater()
						.inflate(R.layout.fragment_setting, null);
				root_view.setBackgroundColor(Color.parseColor("#f3f0ea"));
				// 写真API用インスタンス獲得
				img_get = new PalletImageData(getActivity());
				img_get.setOnPalletImageDataCallbackListener(this);

				// 非同期処理
				Thread thread = new Thread(this);
				// Runs this fragment's own run method on a new thread, which delays and then posts
				// the build; the loading spinner shown in onCreate stays up until that post
				// executes.
				thread.start();

			}
		}

		return root_view;
	}

	/**
	 * Runs on every return to the foreground and reapplies move_end, pre_fragment 10, navigation
	 * left 0 and right 2, and footer selection 4. The navigation bar and footer are each
	 * null-checked, so a missing one is skipped without affecting the other.
	 */
	@Override
	public void onResume() {
		super.onResume();

		Log.d(TAG, "onResume");

		if (root != null) {
			root.move_end();
			root.pre_fragment = 10;
			if (root.fragment_navigation != null) {
				root.fragment_navigation.set_left(0);
				root.fragment_navigation.set_left_action(0);
				root.fragment_navigation.set_right(2);
				root.fragment_navigation.set_right_action(2);
			}
			if (root.fragment_footer != null) {
				root.fragment_footer.set_selected(4);
				root.show_footer(true);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Empties and drops the retained tree, so this instance no longer holds its views or their
		// bitmaps.
		if (root_view != null) {
			root_view.removeAllViews();
			root_view = null;
		}

		super.onDestroy();

	}

	/**
	 * Executed on the thread started in onCreateView. The 400 ms sleep happens off the UI thread;
	 * everything that touches views is posted to the main looper.
	 */
	@Override
	public void run() {
		try {
			Log.d(TAG, "run");
			Thread.sleep(400);

			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The fragment can be destroyed or detached during the delay. onDestroy nulls
					// root_view and getActivity returns null after detach, so either case skips
					// the build.
					if (root_view == null || getActivity() == null) {
						return;
					}

					// 店舗お気に入り設定の有無
					shopFavorite = RootActivityImpl.app_data
							.getAPP_CATEGORY_SHOP();

					// The choice is kept in a field, not a local, so a later onCreateView knows to
					// rebuild the shop favorites version. Hiding the spinner and send_ga_screen
					// follow for both versions.
					if (shopFavorite) {
						do_layout_ShopFavorite();
					} else {
						do_layout();
					}
					// スピナー非表示
					root.show_spinner(false);

					// GA send
					root.send_ga_screen(getActivity().getString(
							R.string.ga_setting));

				}
			});

		} catch (Exception e) {
			// Only an interrupted sleep or a failure while posting lands here; exceptions thrown
			// by the build itself occur later inside the posted Runnable, outside this try.
			e.printStackTrace();
		}

	}

	// 店舗登録Version
	private void do_layout_ShopFavorite() {

		// レイアウトの調整
		float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

		// 配置場所取得
		ScrollView scroll = (ScrollView) root_view
				.findViewById(R.id.scrollView1);
		// fl and rl are reused for every child. Each is reassigned to a new LayoutParams before
		// being changed, because setLayoutParams keeps the object and mutating one already
		// assigned would move that earlier child.
		FrameLayout.LayoutParams fl;
		FrameLayout.LayoutParams rl;

		// All content goes into this FrameLayout inside scrollView1. Children overlap unless their
		// topMargin separates them, so the margins below define the whole vertical arrangement.
		FrameLayout layout = (FrameLayout) scroll
				.findViewById(R.id.setting_frame);

		// 外枠背景設定
		File con = new File(ScreenPreference.getInstance(
				root.getApplicationContext()).getURLCommon()
				+ "setting/setting_pic.png");

		// Assets are read from files under ScreenPreference paths, not from app resources.
		// decodeFile returns null for a missing or unreadable file, and the getWidth call that
		// follows then throws NullPointerException.
		Bitmap bmp = BitmapFactory.decodeFile(con.getAbsolutePath());
		// Scaling is skipped at exactly 1.0; otherwise both sides are multiplied by IMAGE_SCALE,
		// so a 640 by 200 image becomes 960 by 300 at 1.5.
		if (root.getIMAGE_SCALE() != 1.0f) {
			bmp = CommonMethod.img_resize(bmp, (bmp.getWidth() * root
					.getIMAGE_SCALE()), (bmp.getHeight() * root
					.getIMAGE_SCALE()));
		}

		ImageView image = new ImageView(getActivity());
		image.setImageBitmap(bmp);
		// Sizing the ImageView to the bitmap keeps the background at its scaled pixel size instead
		// of the frame's size.
		fl = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
		image.setLayoutParams(fl);
		layout.addView(image);

		// プロフィールアイコン背景
		con = new File(ScreenPreference.getInstance(
				root.getApplicationContext()).getURLCommon_Common()
				+ "setting/setting_profile_icon.png");
		bmp = BitmapFactory.decodeFile(con.getAbsolutePath());
		if (root.getIMAGE_SCALE() != 1.0f) {
			bmp = CommonMethod.img_resize(bmp, (bmp.getWidth() * root
					.getIMAGE_SCALE()), (bmp.getHeight() * root
					.getIMAGE_SCALE()));
		}
		Drawable d_setting_profile_icon = new BitmapDrawable(getResources(),
				bmp);
		FrameLayout frame = new FrameLayout(getActivity());

		// 設定写真をタップ
		if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
			// setBackground exists only from API 16; older versions fall back to the deprecated
			// setBackgroundDrawable. The same check recurs for every background below.
			frame.setBackgroundDrawable(d_setting_profile_icon);
		} else {
			frame.setBackground(d_setting_profile_icon);
		}
		frame.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG, "SETTING_IMG");
				// A tap only notifies the listener with "setting_img_get" and no bundle; the
				// fragment opens no picker itself, and a photo can be handed back later through
				// setImage and set_regist.
				listener.send_event(TAG, "setting_img_get", null);
			}
		});

		fl = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
		fl.gravity = Gravity.TOP;
		// Offsets are design-pixel values times pos_scale, the product of window and image scale;
		// at pos_scale 1.5 the icon sits 517 pixels from the top and 25 from the left.
		fl.topMargin = (int) (345 * pos_scale);
		fl.leftMargin = (int) (17 * pos_scale);

		frame.setLayoutParams(fl);
		layout.addView(frame);

		// ユーザーイメージ配置
		user_photo = new ImageView(getActivity());
		int padding = (int) (2 * pos_scale);
		user_photo.setPadding(padding, padding, padding, padding);
		user_photo.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// 設定の写真あったら//////////////////////////////
		if (RootActivityImpl.user_data.getUser_Image_ID() > 0) {
			// A stored image ID above zero starts an asynchronous fetch with the query "id=<ID>"
			// and the ID as tag. The bitmap arrives later in img_callback, which puts it on
			// user_photo. Without an ID the frame shows only its background.
			String idx = String.valueOf(RootActivityImpl.user_data
					.getUser_Image_ID());
			// 写真API
			img_get.request_data(getActivity(), "id=" + idx, idx);
		}
		// The photo fills the icon frame. The scaled 2-pixel padding leaves a thin ring of the
		// frame background visible, and CENTER_CROP fills the square without distortion.
		fl = new FrameLayout.LayoutParams(FP, FP);
		user_photo.setLayoutParams(fl);
		frame.addView(user_photo);

		// 誕生日テキスト
		int dips = (int) (10 * root.getIMAGE_SCALE());
		String description = resource.getString(R.string.birthday_explain);
		// setTextSize with a single argument uses scaled pixels, so dips gives 10 sp times
		// IMAGE_SCALE, truncated to an int: 15 sp at scale 1.5.
		TextView text = new TextView(getActivity());
		text.setTextSize(dips);
		text.setLineSpacing(1.2f, 1.2f);
		text.setTextColor(Color.parseColor("#767573"));
		text.setTypeface(null, Typeface.BOLD);
		text.setPadding((int) (25 * pos_scale), (int) (10 * pos_scale),
				(int) (25 * pos_scale), 0);
		text.setText(description);
		// The explanation is limited to 70% of the device width and wraps inside it.
		fl = new FrameLayout.LayoutParams(
				(int) (root.getDEVICE_WIDTH() * 0.7),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		fl.gravity = Gravity.TOP;

		fl.topMargin = (int) (424 * pos_scale);
		fl.leftMargin = (int) (226 * pos_scale);
		text.setLayoutParams(fl);
		layout.addView(text);

		// 項目配置部位の背景
		File section_1 = new File(ScreenPreference.getInstance(
				root.getApplicationContext()).getURLCommon()
				+ "setting/section_1.png");
		BitmapFactory option = new BitmapFactory();
		bmp = BitmapFactory.decodeFile(section_1.getAbsolutePath());
		// When root.meaca_flg is set, the section_1_meaca image replaces the bitmap decoded just
		// above, and only the replacement goes through the scaling below.
		if (root.meaca_flg) {
			bmp = BitmapFactory.decodeFile(new File(ScreenPreference
					.getInstance(root.getApplicationContext()).getURLCommon()
					+ "setting/section_1_meaca.png").getAbsolutePath());
		}

		if (root.getIMAGE_SCALE() != 1.0f) {
			bmp = CommonMethod.img_resize(bmp, (bmp.getWidth() * root
					.getIMAGE_SCALE()), (bmp.getHeight() * root
					.getIMAGE_SCALE()));
		}

		// img_height, taken next from this scaled section_1 bitmap, is the base that every block
		// placed below the ID field adds to its top margin.
		Drawable d_section_1 = new BitmapDrawable(getResources(), bmp);
		// アドオンなし画像高さ保持
		int img_height = bmp.getHeight();

		ImageView image1 = new ImageView(getActivity());
		if (root.meaca_flg) {
			if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
				image1.setBackgroundDrawable(d_section_1);
			} else {
				image1.setBackground(d_section_1);
			}
		} else {
			if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
				image1.setBackgroundDrawable(d_section_1);
			} else {
				image1.setBackground(d_section_1);
			}
		}
		// The section background keeps its bitmap size and starts 580 scaled pixels down; the
		// birthday, name and ID fields are laid over it.
		fl = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
		fl.gravity = Gravity.TOP;

		fl.topMargin = (int) (580 * pos_scale);
		image1.setLayoutParams(fl);
		layout.addView(image1);

		// 誕生日矢印
		con = new File(ScreenPreference.getInstance(
				root.getApplicationContext()).getURLCommon_Common()
				+ "setting/setting_icon_arrow.png");
		bmp = BitmapFactory.decodeFile(con.getAbsolutePath());
		if (root.getIMAGE_SCALE() != 1.0f) {
			bmp = CommonMethod.img_resize(bmp, (bmp.getWidth() * root
					.getIMAGE_SCALE()), (bmp.getHeight() * root
					.getIMAGE_SCALE()));
		}

		birth_arrow = new ImageView(getActivity());
		birth_arrow.setImageBitmap(bmp);
		fl = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
		fl.gravity = Gravity.TOP;
		// gravity is assigned twice here, and only the last value, RIGHT, remains; the arrow is
		// right-aligned and its vertical position comes from topMargin alone.
		fl.topMargin = (int) (620 * pos_scale);
		fl.rightMargin = (int) (40 * pos_scale);
		fl.gravity = Gravity.RIGHT;
		birth_arrow.setLayoutParams(fl);
		layout.addView(birth_arrow);

		// 誕生日選択
		String hint = resource.getString(R.string.birthday_hint);
		TextView text1 = new TextView(getActivity());
		text1.setLines(1);
		text1.setMaxLines(1);
		text1.setHint(hint);
		if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
			text1.setBackgroundDrawable(null);
		} else {
			text1.setBackground(null);
		}
		text1.setTextSize((int) (12 * root.getIMAGE_SCALE()));
		text1.setGravity(Gravity.RIGHT);
		text1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// 設定内容の日付転換
		if (RootActivityImpl.user_data.getUser_Birth() != null
				&& !RootActivityImpl.user_data.getUser_Birth().equals("")) {

			// （言語：日本語・中国語）
			if (Locale.getDefault().toString().contains("ja")
					|| Locale.getDefault().toString().equals("zh_TW")) {

				// Stored birthdays use year/month/day separated by slashes, as written by the
				// confirmation's Yes button. A default locale whose string contains "ja", or
				// equals "zh_TW", shows the value unchanged.
				text1.setText(RootActivityImpl.user_data.getUser_Birth());

				// （言語：タイ語・ベトナム語）
			} else if (Locale.getDefault().toString().contains("th")
					|| Locale.getDefault().toString().contains("vi")) {

				// Thai and Vietnamese locales reverse the parts to day/month/year, so "1990/01/05"
				// shows as "05/01/1990". The stored value must split into at least three parts;
				// fewer makes date[2] throw ArrayIndexOutOfBoundsException.
				String[] date = RootActivityImpl.user_data.getUser_Birth()
						.split("/");
				text1.setText(date[2] + "/" + date[1] + "/" + date[0]);

				// （言語：英語・ドイツ語・フランス語・スペイン語・韓国語etc…）
			} else {

				String[] date = RootActivityImpl.user_data.getUser_Birth()
						.split("/");
				// Every other locale gets month/day/year, so "1990/01/05" shows as "01/05/1990".
				text1.setText(date[1] + "/" + date[2] + "/" + date[0]);

			}
			text1.setTextColor(root.BRACK);
			text1.setTypeface(null, Typeface.BOLD);
			text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
			// A stored birthday is read-only: the view is disabled, gets no click listener, and
			// the arrow is hidden.
			text1.setEnabled(false);
			birth_arrow.setVisibility(View.INVISIBLE);
			CommonMethod.px2dip(getActivity(), 320);
			rl = new FrameLayout.LayoutParams((int) (400 * pos_scale),
					(int) (90 * pos_scale));
			rl.gravity = Gravity.TOP;
			rl.gravity = Gravity.RIGHT;
			// This top margin scales with device width rather than pos_scale: on a 1080-wide
			// device it is 870 pixels.
			rl.topMargin = (int) (root.getDEVICE_WIDTH() * 0.806);
			rl.rightMargin = (int) (55 * pos_scale);
			text1.setLayoutParams(rl);
		} else { // 誕生日登録
			// With no birthday yet, isBirth arms the picker. onDateSet shows a confirmation only
			// while isBirth is true and birth_dialog is null. On API 17 and later the picker's
			// negative button clears isBirth, and the next date callback then shows nothing and
			// only sets it back to true, so the following tap works again.
			isBirth = true;
			fl = new FrameLayout.LayoutParams((int) (400 * pos_scale),
					(int) (90 * pos_scale));
			fl.gravity = Gravity.TOP;
			fl.gravity = Gravity.RIGHT;
			// Before a date is chosen the hint sits 585 scaled pixels down and 75 from the right;
			// after confirmation the Yes button moves it to the position a stored birthday uses.
			fl.topMargin = (int) (585 * pos_scale);
			fl.rightMargin = (int) (75 * pos_scale);
			text1.setLayoutParams(fl);

			text1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					final TextView birth = (TextView) v;

					// ダイアログの初期日付
					Calendar calendar = Calendar.getInstance();
					// The picker opens on tomorrow's date: Calendar's month is zero-based, as
					// DatePickerDialog expects, and day gets one added.
					int year = calendar.get(Calendar.YEAR);
					int month = calendar.get(Calendar.MONTH);
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					day += 1; // 一日プラス

					DatePickerDialog datePickerDialog = new DatePickerDialog(
							getActivity(), new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker view,
										int year, int monthOfYear,
										int dayOfMonth) {
									Log.d(TAG, "date set "
											+ String.valueOf(year)
											+ String.valueOf(monthOfYear)
											+ String.valueOf(dayOfMonth));

									// カレンダーの日付選択時
									// 2回目クリック時とYesクリックしない事考慮（構想）
									if (isBirth == true
											&& birth_dialog == null) {
										// 日付のフォーマット化
										SettingFragment.this.year = String
												.format("%1$04d", year);
										// monthOfYear is zero-based, so January arrives as 0 and
										// is stored as "01"; %1$04d pads the year to four digits.
										SettingFragment.this.month = String
												.format("%1$02d", monthOfYear + 1);
										SettingFragment.this.day = String
												.format("%1$02d", dayOfMonth);

										String title = resource
												.getString(R.string.dialog_confirm_title);
										String mes = resource
												.getString(R.string.setting_birthday_attention);
										String button_yes = resource
												.getString(R.string.dialog_button_yes);
										String button_no = resource
												.getString(R.string.dialog_button_no);
										// The dialog reference also acts as a lock: while it is
										// non-null, later date picks show nothing. Only the No
										// button resets it; after Yes it stays set and the field
										// is disabled.
										birth_dialog = new AlertDialog.Builder(
												getActivity())
												.setTitle(title)
												.setMessage(mes)
												.setPositiveButton(
														button_yes,
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int id) {
																// On Yes the field takes the stored-birthday style
																// and position and the arrow is hidden; then the
																// date is written to user_data before it is sent.
																birth.setTextColor(Color.BLACK);
																birth.setTextSize(
																		TypedValue.COMPLEX_UNIT_DIP,
																		30);
																birth.setTypeface(
																		null,
																		Typeface.BOLD);
																FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
																		(int) (400 * pos_scale),
																		(int) (90 * pos_scale));
																fl.gravity = Gravity.RIGHT;
																fl.topMargin = (int) (root
																		.getDEVICE_WIDTH() * 0.807);
																// Devices 480 pixels wide or narrower use a slightly
																// smaller ratio: 480 × 0.796 gives 382 instead of
																// 387.
																if (root.getDEVICE_WIDTH() <= 480) {
																	fl.topMargin = (int) (root
																			.getDEVICE_WIDTH() * 0.796);
																}
																fl.rightMargin = (int) (55 * pos_scale);
																birth.setLayoutParams(fl);
																birth_arrow
																		.setVisibility(View.INVISIBLE);
																RootActivityImpl.user_data
																		.setUser_Birth(SettingFragment.this.year
																				+ "/"
																				+ SettingFragment.this.month
																				+ "/"
																				+ SettingFragment.this.day);

																Bundle bundle = new Bundle();
																// The bundle key is TAG, and the value is always
																// year/month/day, whatever display order the locale
																// selects below.
																bundle.putString(
																		TAG,
																		SettingFragment.this.year
																				+ "/"
																				+ SettingFragment.this.month
																				+ "/"
																				+ SettingFragment.this.day);

																// 日付転換
																// 日本語
																if (Locale
																		.getDefault()
																		.toString()
																		.contains(
																				"ja")
																		|| Locale
																				.getDefault()
																				.toString()
																				.equals(
																						"zh_TW")) {
																	// Display follows the same three locale rules as a
																	// stored birthday, built here from the padded field
																	// values instead of by splitting a string.
																	birth.setText(SettingFragment.this.year
																			+ "/"
																			+ SettingFragment.this.month
																			+ "/"
																			+ SettingFragment.this.day);
																	// タイ・ベトナム
																} else if (Locale
																		.getDefault()
																		.toString()
																		.contains(
																				"th")
																		|| Locale
																				.getDefault()
																				.toString()
																				.contains(
																						"vi")) {
																	birth.setText(SettingFragment.this.day
																			+ "/"
																			+ SettingFragment.this.month
																			+ "/"
																			+ SettingFragment.this.year);
																	// 英語スペイン語フランス語ドイツ語韓国語・・・
																} else {
																	birth.setText(SettingFragment.this.month
																			+ "/"
																			+ SettingFragment.this.day
																			+ "/"
																			+ SettingFragment.this.year);
																}
																root
																		.getClass();
																// Disabling the view stops further taps, so the
																// birthday can be registered once per screen build.
																birth
																		.setEnabled(false);

																// アプリ情報更新
																listener
																		.send_event(
																				TAG,
																				"setting_regist_birth",
																				bundle);
															}
														})
												.setNegativeButton(
														button_no,
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int id) {
																// Declining clears the lock, so the next date chosen
																// in the picker asks again.
																birth_dialog = null;
															}
														}).show();
										// Applied after show has returned the dialog. Because Back
										// cannot close it without a choice, birth_dialog cannot be
										// left set with no answer, which would block every later
										// prompt.
										birth_dialog.setCancelable(false);

									} else {
										// Reached when a date arrives while a confirmation is open
										// or already accepted, or after the negative button
										// cleared isBirth; either way the picker is re-armed for
										// the next tap.
										isBirth = true;
									}

								}
							}, year, month, day);

					// キャンセルボタンのテキスト変更
					if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) > 16) {
						// Only on API 17 and later is the picker's negative button relabelled with
						// dialog_button_no and made to clear isBirth; the strict > 16 leaves API
						// 16 with the default button.
						String button_no = resource
								.getString(R.string.dialog_button_no);
						datePickerDialog.setButton(
								DatePickerDialog.BUTTON_NEGATIVE, button_no,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										isBirth = false;
									}
								});
					}
					// Back cannot dismiss the picker; it closes only through its buttons.
					datePickerDialog.setCancelable(false);
					datePickerDialog.show();

				}
			});
		}
		layout.addView(text1);
		// ユーザーネーム
		hint = resource.getString(R.string.username_not_selected);
		// hint now holds the username placeholder, and the same string is reused below as the
		// empty placeholder for gender, age and both attribute fields.
		user_name = new EditText(getActivity());
		if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
			user_name.setBackgroundDrawable(null);
		} else {
			user_name.setBackground(null);
		}

		// Plain text input; no length or character restriction is applied.
		user_name.setInputType(InputType.TYPE_CLASS_TEXT);
		user_name.setTextSize((int) (16 * root.getIMAGE_SCALE()));
		user_name.setHint(hint);
		user_name.setGravity(Gravity.RIGHT);
		user_name.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		user_name.setLines(1);
		// 設定内容の名前入力
		if (RootActivityImpl.user_data.getUser_Name() != null
				&& !RootActivityImpl.user_data.getUser_Name().equals("")) {
			user_name.setText(RootActivityImpl.user_data.getUser_Name());
		}
		rl = new FrameLayout.LayoutParams((int) (400 * pos_scale),
				(int) (90 * pos_scale));
		rl.gravity = Gravity.TOP;
		rl.gravity = Gravity.RIGHT;
		rl.topMargin = (int) (710 * pos_scale);
		rl.rightMargin = (int) (25 * pos_scale);
		user_name.setLayoutParams(rl);

		// Enterキーが押されたらバーチャルキーボードを消す
		user_name.setOnKeyListener(new EditText.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The name is saved only on an Enter key-down: the keyboard is hidden, the text is
				// written to user_data and sent as "update_name" under "NAME". Returning true
				// consumes Enter so no line break is inserted, and other keys return false and
				// reach the EditText. Leaving the field any other way does not save the edit.
				boolean b = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					// キーボードを隠す
					InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(
							v.getWindowToken(), 0);
					SpannableStringBuilder text = (SpannableStringBuilder) user_name
							.getText();
					String txt = user_name.getText().toString();
					user_name.setText(txt);

					// An empty field is saved and sent as an empty string; nothing checks length
					// or content.
					RootActivityImpl.user_data.setUser_Name(txt);
					Bundle bundle = new Bundle();
					bundle.putString("NAME", txt);

					// アプリ情報更新
					listener.send_event(TAG, "update_name", bundle);

					b = true;
				}
				return b;
			}

		});
		layout.addView(user_name);

		// ユーザーID挿入
		TextView text2 = new TextView(getActivity());

		text2.setInputType(InputType.TYPE_CLASS_TEXT);
		// createFromAsset loads fonts/OSP-DIN.ttf from the app assets on every build and throws if
		// the asset is missing.
		text2.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/OSP-DIN.ttf"));

		text2.setTextSize(36 * root.getIMAGE_SCALE());
		text2.setTextColor(Color.BLACK);
		text2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// %07d left-pads the user ID with zeros to seven digits: 42 shows as "0000042", while a
		// longer ID such as 12345678 is shown in full.
		String dd = String.format("%1$07d", RootActivityImpl.user_data
				.getUser_ID());
		text2.setText(dd);

		rl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rl.gravity = Gravity.TOP | Gravity.RIGHT;
		rl.topMargin = (int) (815 * pos_scale);
		// Devices 480 pixels wide or narrower place the ID 5 scaled pixels higher.
		if (root.getDEVICE_WIDTH() <= 480) {
			rl.topMargin = (int) (810 * pos_scale);
		}
		rl.rightMargin = (int) (25 * pos_scale);
		text2.setLayoutParams(rl);
		layout.addView(text2);

		// 項目切り替えをする（アトリビュートがあるか・ないか）
		int add_height = 0;
		// 属性使用時
		if (isAttr) {
			// 属性セクション画像獲得
			File setting_1_mirror_png = new File(
					ScreenPreference.getInstance(
							root.getApplicationContext()).getURLCommon()
							+ "setting/attribute.png");
			// add_height starts at zero above and collects the heights of optional blocks; every
			// later block adds it to a fixed base, so sections move down when something is
			// inserted above them.
			bmp = BitmapFactory.decodeFile(setting_1_mirror_png
					.getAbsolutePath());
			if (root.getIMAGE_SCALE() != 1.0f) {
				bmp = CommonMethod.img_resize(bmp, (bmp.getWidth() * root
						.getIMAGE_SCALE()), (bmp.getHeight() * root
						.getIMAGE_SCALE()));
			}
			Drawable d_attribute1 = new BitmapDrawable(getResources(), bmp);

			image1 = new ImageView(getActivity());
			if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
				image1.setBackgroundDrawable(d_attribute1);
			} else {
				image1.setBackground(d_attribute1);
			}
			fl = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
			fl.gravity = Gravity.TOP;
			// The attribute block starts 15 scaled pixels above the 580 base, below section_1 and
			// a 55-pixel gap: with pos_scale 1.5 and img_height 600 the margin is 847 + 600 + 82 =
			// 1529.
			fl.topMargin = (int) ((580 - 15) * pos_scale) + img_height
					+ (int) (55 * pos_scale);
			image1.setLayoutParams(fl);
			layout.addView(image1);

			final String dlg_title = resource
					.getString(R.string.dialog_attribute_title);

			// 性別のスピナー
			String[] planets = resource.getStringArray(R.array.array_gender_attr);
			// The gender options are copied from a string array into the list that both the
			// spinner and its listener use, so a selected position maps straight back to its text.
			final ArrayList<String> arr_gender_attr = new ArrayList<String>();
			for (String item : planets) {
				arr_gender_attr.add(item);
			}

			gender_spinner = CommonMethod.create_spinner(getActivity(),
					arr_gender_attr);
			gender_spinner.set_title(dlg_title);
			// set_title and set_cancelable configure the CustomSpinner popup; every attribute
			// spinner uses the same dialog_attribute_title.
			gender_spinner.set_cancelable(true);
			AdapterView.OnItemSelectedListener itemListener = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					Log.d(TAG, "ItemSelected");
					if (isGenderClick == true) {
						isGenderClick = false;
						String choice = arr_gender_attr.get(position);
						// The chosen text is shown, stored and sent as "update_gender" under
						// "GENDER"; age, attr1 and attr2 follow the same steps with their own keys
						// and event names.
						gender.setText(choice);
						RootActivityImpl.user_data.setUser_Gender(choice);

						Bundle bundle = new Bundle();
						bundle.putString("GENDER", choice);

						// アプリ情報更新
						listener.send_event(TAG, "update_gender", bundle);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			};

			gender_spinner.setOnItemSelectedListener(itemListener);
			gender_spinner
					.setOnItemSelectedEvenIfUnchangedListener(itemListener);

			gender = new TextView(getActivity());
			gender.setTextSize((int) (16 * root.getIMAGE_SCALE()));
			gender.setTextColor(Color.BLACK);
			gender.setHint(hint);
			gender.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			// The 20-pixel left padding is a fixed value, not scaled by pos_scale.
			gender.setPadding(20, 0, 0, 0);
			// 男女設定ポップアップ
			String attribute = RootActivityImpl.user_data.getUser_Gender();
			if (attribute != null && !attribute.equals("")) {
				gender.setText(attribute);
			}

			gender.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					isGenderClick = true;
					gender_spinner.performClick();
				}
			});
			// Each value field spans 54.7% of the device width and 22% of the attribute image
			// height. The rows sit at 10.4%, 32.7%, 55.24% and 76.72% of that height below the
			// image's top; for a 400-pixel image that is 41, 130, 220 and 306 pixels.
			rl = new FrameLayout.LayoutParams(
					(int) (root.getDEVICE_WIDTH() * 0.547),
					(int) (bmp.getHeight() * (0.22)));
			rl.gravity = Gravity.RIGHT;
			rl.rightMargin = (int) (25 * pos_scale);
			// fl still holds the attribute image's params here, and every row in this block is
			// positioned relative to its top margin.
			rl.topMargin = fl.topMargin
					+ (int) (bmp.getHeight() * (0.104 * 1.0f));
			// The spinner is added invisible rather than left out, so it is attached to the window
			// and can open its popup when performClick is called.
			gender_spinner.setVisibility(View.INVISIBLE);
			layout.addView(gender_spinner);
			gender.setLayoutParams(rl);
			layout.addView(gender);

			// 年齢のスピナー
			String[] age_str = resource.getStringArray(R.array.array_age_attr);
			final ArrayList<String> arr_age_attr = new ArrayList<String>();
			for (String item : age_str) {
				arr_age_attr.add(item);
			}
			age_spinner = CommonMethod.create_spinner(getActivity(),
					arr_age_attr);
			age_spinner.set_title(dlg_title);
			age_spinner.set_cancelable(true);
			AdapterView.OnItemSelectedListener itemListener1 = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					Log.d(TAG, "ItemSelected");
					if (isAgeClick == true) {
						isAgeClick = false;
						String choice = arr_age_attr.get(position);
						age.setText(choice);
						RootActivityImpl.user_data.setUser_Age(choice);

						Bundle bundle = new Bundle();
						bundle.putString("AGE", choice);

						// アプリ情報更新
						listener.send_event(TAG, "update_age", bundle);

					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			};
			age_spinner.setOnItemSelectedListener(itemListener1);
			age_spinner.setOnItemSelectedEvenIfUnchangedListener(itemListener1);

			age = new TextView(getActivity());
			age.setTextColor(Color.BLACK);
			age.setTextSize((int) (16 * root.getIMAGE_SCALE()));
			age.setHint(hint);
			age.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			age.setPadding(20, 0, 0, 0);
			// 年齢設定ポップアップ
			attribute = RootActivityImpl.user_data.getUser_Age();
			if (attribute != null && !attribute.equals("")) {
				age.setText(attribute);
			}

			age.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					isAgeClick = true;
					age_spinner.performClick();

				}
			});
			rl = new FrameLayout.LayoutParams(
					(int) (root.getDEVICE_WIDTH() * 0.547),
					(int) (bmp.getHeight() * (0.22)));
			rl.gravity = Gravity.RIGHT;
			rl.rightMargin = (int) (25 * pos_scale);
			rl.topMargin = fl.topMargin
					+ (int) (bmp.getHeight() * (0.327 * 1.0f));
			age_spinner.setVisibility(View.INVISIBLE);
			layout.addView(age_spinner);
			age.setLayoutParams(rl);
			layout.addView(age);

			// Attr1タイトル属性
			TextView attr_title = new TextView(getActivity());
			attr_title.setTextColor(Color.rgb(187, 187, 187));
			attr_title.setTextSize((int) (16 * root.getIMAGE_SCALE()));
			attr_title.setGravity(Gravity.CENTER_VERTICAL);
			attr_title.setLines(1);
			// The two attribute titles come from app_data and sit on the left at 3.9% of the
			// device width, level with their value fields.
			String title = RootActivityImpl.app_data.getApp_Property_Title1();
			attr_title.setText(title);
			rl = new FrameLayout.LayoutParams(
					(int) (root.getDEVICE_WIDTH() * 0.5),
					(int) (bmp.getHeight() * (0.22)));
			rl.gravity = Gravity.LEFT;
			rl.leftMargin = (int) (root.getDEVICE_WIDTH() * 0.039);
			rl.topMargin = fl.topMargin
					+ (int) (bmp.getHeight() * (0.5524 * 1.0f));
			attr_title.setLayoutParams(rl);
			layout.addView(attr_title);

			// Attr1
			if (RootActivityImpl.app_data.getApp_Property_Choice1() != null) {
				// Without a choice list the spinner is built from an empty list, so the row opens
				// with nothing to pick.
				attr1_spinner = CommonMethod.create_spinner(getActivity(),
						RootActivityImpl.app_data.getApp_Property_Choice1());
			} else {
				attr1_spinner = CommonMethod.create_spinner(getActivity(),
						new ArrayList<String>());
			}

			attr1_spinner.set_title(dlg_title);
			attr1_spinner.set_cancelable(true);
			AdapterView.OnItemSelectedListener itemListener2 = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					Log.d(TAG, "ItemSelected");

					if (isAttr1Click == true) {
						isAttr1Click = false;
						// The choice is looked up again in app_data at selection time, by
						// position, rather than in the list the spinner was built with.
						String choice = RootActivityImpl.app_data
								.getApp_Property_Choice1().get(position);
						attr1.setText(choice);
						RootActivityImpl.user_data.setUser_Attr1(choice);

						Bundle bundle = new Bundle();
						bundle.putString("ATTR1", choice);

						// アプリ情報更新
						listener.send_event(TAG, "update_attr1", bundle);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			};
			attr1_spinner.setOnItemSelectedListener(itemListener2);
			attr1_spinner.setOnItemSelectedEvenIfUnchangedListener(itemListener2);

			attr1 = new TextView(getActivity());
			attr1.setTextColor(Color.BLACK);
			attr1.setTextSize((int) (16 * root.getIMAGE_SCALE()));
			attr1.setHint(hint);
			attr1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			attr1.setPadding(20, 0, 0, 0);
			// 属性1設定ポップアップ
			attribute = RootActivityImpl.user_data.getUser_Attr1();
			if (attribute != null && !attribute.equals("")) {
				attr1.setText(attribute);
			}

			attr1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					isAttr1Click = true;
					attr1_spinner.performClick();

				}
			});
			rl = new FrameLayout.LayoutParams(
					(int) (root.getDEVICE_WIDTH() * 0.547),
					(int) (bmp.getHeight() * (0.22)));
			rl.gravity = Gravity.RIGHT;
			rl.rightMargin = (int) (25 * pos_scale);
			rl.topMargin = fl.topMargin
					+ (int) (bmp.getHeight() * (0.5524 * 1.0f));
			attr1_spinner.setVisibility(View.INVISIBLE);
			layout.addView(attr1_spinner);
			attr1.setLayoutParams(rl);
			layout.addView(attr1);

			// Attr2タイトル情報
			TextView attr_title1 = new TextView(getActivity());
			attr_title1.setTextColor(Color.rgb(187, 187, 187));
			attr_title1.setTextSize((int) (16 * root.getIMAGE_SCALE()));
			attr_title1.setGravity(Gravity.CENTER_VERTICAL);
			attr_title1.setLines(1);
			title = RootActivityImpl.app_data.getApp_Property_Title2();
			attr_title1.setText(title);
			rl = new FrameLayout.LayoutParams(
					(int) (root.getDEVICE_WIDTH() * 0.5),
					(int) (bmp.getHeight() * (0.22)));
			rl.gravity = Gravity.LEFT;
			rl.leftMargin = (int) (root.getDEVICE_WIDTH() * 0.039);
			rl.topMargin = fl.topMargin
					+ (int) (bmp.getHeight() * (0.7672 * 1.0f));
			attr_title1.setLayoutParams(rl);
			layout.addView(attr_title1);

			// Attr2
			if (RootActivityImpl.app_data.getApp_Property_Choice2() != null) {
				attr2_spinner = CommonMethod.create_spinner(getActivity(),
						RootActivityImpl.app_data.getApp_Property_Choice2());
			} else {
				attr2_spinner = CommonMethod.create_spinner(getActivity(),
						new ArrayList<String>());
			}

			attr2_spinner.set_title(dlg_title);
			attr2_spinner.set_cancelable(true);
			AdapterView.OnItemSelectedListener itemListener3 = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					Log.d(TAG, "ItemSelected");
					if (isAttr2Click == true) {
						isAttr2Click = false;
						String choice = RootActivityImpl.app_data
								.getApp_Property_Choice2().get(position);
						attr2.setText(choice);
						RootActivityImpl.user_data.setUser_Attr2(choice);

						Bundle bundle = new Bundle();
						bundle.putString("ATTR2", choice);

						// アプリ情報更新
						listener.send_event(TAG, "update_attr2", bundle);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			};
			attr2_spinner.setOnItemSelectedListener(itemListener3);
			attr2_spinner.setOnItemSelectedEvenIfUnchangedListener(itemListener3);

			attr2 = new TextView(getActivity());
			attr2.setTextSize((int) (16 * root.getIMAGE_SCALE()));
			attr2.setTextColor(Color.BLACK);
			attr2.setHint(hint);
			attr2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			attr2.setPadding(20, 0, 0, 0);
			// 属性2設定ポップアップ
			attribute = RootActivityImpl.user_data.getUser_Attr2();
			if (attribute != null && !attribute.equals("")) {
				attr2.setText(attribute);
			}

			attr2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					isAttr2Click = true;
					attr2_spinner.performClick();
				}
			});
			rl = new FrameLayout.LayoutParams(
					(int) (root.getDEVICE_WIDTH() * 0.547),
					(int) (bmp.getHeight() * (0.22)));
			rl.gravity = Gravity.RIGHT;
			rl.rightMargin = (int) (25 * pos_scale);
			rl.topMargin = fl.topMargin
					+ (int) (bmp.getHeight() * (0.7672 * 1.0f));
			attr2_spinner.setVisibility(View.INVISIBLE);
			layout.addView(attr2_spinner);
			attr2.setLayoutParams(rl);
			layout.addView(attr2);

			// After the attribute block, add_height equals the attribute image height plus a
			// 55-pixel scaled gap, pushing everything below it down.
			add_height = (bmp.getHeight()) + (int) (55 * pos_scale);
		}

		// お気に入りタイトル画像
		ImageView img = new ImageView(getActivity());
		File attribute_favtitle_jpg = new File(
				ScreenPreference.getInstance(root.getApplicationContext())
						.getURLCommon()
						+ "setting/setting_attribute_favtitle.png");
		bmp = BitmapFactory.decodeFile(attribute_favtitle_jpg.getAbsolutePath());
		if (root.getIMAGE_SCALE() != 1.0f) {
			bmp = CommonMethod.img_resize(bmp, (bmp.getWidth() * root
					.getIMAGE_SCALE()), (bmp.getHeight() * root
					.getIMAGE_SCALE()));
		}
		img.setImageBitmap(bmp);

		fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		fl.gravity = Gravity.LEFT;
		// The favorites title uses base 560, 20 scaled pixels above the 580 used by the button
		// below; add_height then grows by 25 scaled pixels.
		fl.topMargin = (int) (560 * pos_scale) + img_height
				+ (int) (55 * pos_scale) + add_height;
		img.setLayoutParams(fl);
		layout.addView(img);
		add_height += (int) (25 * pos_scale);

		// 店舗選択ボタン
		ImageView img1 = new ImageView(getActivity());
		File multi_setting_png = new File(ScreenPreference.getInstance(root)
				.getURLCommon() + "multi/multi_setting.png");
		bmp = BitmapFactory.decodeFile(multi_setting_png.getAbsolutePath());
		// リサイズ
		if (root.getIMAGE_SCALE() != 1.0f) {
			bmp = CommonMethod.img_resize(bmp, (bmp.getWidth() * root
					.getIMAGE_SCALE()), (bmp.getHeight() * root
					.getIMAGE_SCALE()));
		}

		// height_cell applies IMAGE_SCALE once more on top of the already resized bitmap; the shop
		// name rows use this value, not the button's own height.
		height_cell = (int) (bmp.getHeight() * root.getIMAGE_SCALE());
		img1.setImageBitmap(bmp);

		fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		fl.gravity = Gravity.TOP;
		fl.topMargin = (int) (580 * pos_scale) + img_height
				+ (int) (55 * pos_scale) + add_height;
		img1.setLayoutParams(fl);
		layout.addView(img1);

		img1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Bundle bundle = new Bundle();
				// Opens the category page through root.move_page with "memberToShop" set to false.
				bundle.putBoolean("memberToShop", false);
				root.move_page(TAG, "move_category", bundle);
			}
		});
		// Another 55 scaled pixels separate the button from the favorites list.
		add_height += (int) (55 * pos_scale);

		// お気に入り店舗一覧
		ArrayList<ShopDetailData> detail = RootActivityImpl.shop_detail
				.getShop_Branch();
		tablefav = new TableLayout(getActivity());

		int fav_count = 0;
		// A row is added for each branch whose shop ID is in favorite_list; a null or empty
		// favorite ID list adds none. Each row gets the branch's index i, so MenuTableRow reads
		// the name from the same list entry, and fav_count counts the rows added.
		for (int i = 0; i < detail.size(); i++) {
			if (RootActivityImpl.favorite_list.getFavorite_Ids() != null
					&& RootActivityImpl.favorite_list.getFavorite_Ids().size() != 0
					&& RootActivityImpl.favorite_list.getFavorite_Ids()
							.contains(detail.get(i).getShop_ID())) {
				MenuTableRow news = new MenuTableRow(getActivity());

				// createParam returns params that fill the table in both directions.
				tablefav.addView(news.create_table_row(i), createParam(FP, FP));
				fav_count++;
			}
		}
		fl = new FrameLayout.LayoutParams(FP, ViewGroup.LayoutParams.WRAP_CONTENT);
		fl.gravity = Gravity.TOP;
		// The list starts at base 626 scaled plus img_height, the 55-pixel gap and add_height.
		fl.topMargin = (int) ((620 + 6) * pos_scale) + img_height
				+ (int) (55 * pos_scale) + add_height;
		tablefav.setLayoutParams(fl);
		layout.addView(tablefav);

		// テーブル画像を獲得するための処理
		File con2 = new File(ScreenPreference.getInstance(
				root.getApplicationContext()).getURLCommon_Common()
				+ "setting/setting_table_history_cell.png");
		BitmapFactory.Options option2 = new BitmapFactory.Options();
		option2.inJustDecodeBounds = true;
		// inJustDecodeBounds makes decodeFile fill only outWidth and outHeight without allocating
		// pixels.
		BitmapFactory.decodeFile(con2.getAbsolutePath(), option2);

		int height_history = option2.outHeight;
		int width_history = option2.outWidth;

		// Each favorite row reserves height_cell plus 4 scaled pixels: with height_cell 225,
		// pos_scale 1.5 and three favorites, 693 pixels are added to add_height.
		add_height = (int) (((height_cell) + (4 * pos_scale)) * fav_count + add_height);

		ImageView img2 = new ImageView(getActivity());
		File con3 = new File(ScreenPreference.getInstance(root)
				.getURLCommon()
				+ "setting/setting_attribute_favtxt.png");
		bmp = BitmapFactory.decodeFile(con3.getAbsolutePath());
		if (root.getIMAGE_SCALE() != 1.0f) {
			bmp = CommonMethod.img_resize(bmp, (bmp.getWidth() * root
					.getIMAGE_SCALE()), (bmp.getHeight() * root
					.getIMAGE_SCALE()));
		}
		img2.setImageBitmap(bmp);

		fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		fl.gravity = Gravity.TOP;
		fl.topMargin = (int) (630 * pos_scale) + img_height
				+ (int) (55 * pos_scale) + add_height;
		img2.setLayoutParams(fl);
		layout.addView(img2);
		// The favorites caption reserves 130 scaled pixels before section_2.
		add_height += (int) (130 * pos_scale);

		// セクション2画像獲得
		File setting_2_mirror_jpg = new File(
				ScreenPreference.getInstance(
						root.getApplicationContext()).getURLCommon()
						+ "setting/section_2.png");
		bmp = BitmapFactory.decodeFile(setting_2_mirror_jpg.getAbsolutePath());
		if (root.getIMAGE_SCALE() != 1.0f) {
			bmp = CommonMethod.img_resize(bmp, (bmp.getWidth() * root
					.getIMAGE_SCALE()), (bmp.getHeight() * root
					.getIMAGE_SCALE()));
		}
		Drawable d_section_2 = new BitmapDrawable(getResources(), bmp);
		image1 = new ImageView(getActivity());
		// SDKバージョンで背景設定を切り替え
		if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
			image1.setBackgroundDrawable(d_section_2);
		} else {
			image1.setBackground(d_section_2);
		}

		fl = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
		fl.gravity = Gravity.TOP;
		// section_2 uses the same 580 base, shifted by everything accumulated in add_height.
		fl.topMargin = (int) (580 * pos_scale) + img_height
				+ (int) (55 * pos_scale) + add_height;
		image1.setLayoutParams(fl);
		layout.addView(image1);

		// プッシュ通知スイッチ
		// スイッチ背景
		con = new File(ScreenPreference.getInstance(
				root.getApplicationContext()).getURLCommon_Common()
				+ "setting/setting_switch_bg.png");
		bmp = BitmapFactory.decodeFile(con.getAbsolutePath());
		if (root.getIMAGE_SCALE() != 1.0f) {
			bmp = CommonMethod.img_resize(bmp, (bmp.getWidth() * root
					.getIMAGE_SCALE()), (bmp.getHeight() * root
					.getIMAGE_SCALE()));
		}
		Drawable d_setting_switch_bg = new BitmapDrawable(getResources(), bmp);

		final SeekBar news_sw = new SeekBar(getActivity());
		// ツマミのファイル画像
		int img_size = (int) (root.getDEVICE_WIDTH() * 0.115);
		// The thumb is always resized to a square 11.5% of the device width, for example 124
		// pixels on a 1080-wide device, whatever IMAGE_SCALE is.
		Bitmap bmp_thumb = BitmapFactory.decodeFile(new File(ScreenPreference
				.getInstance(root.getApplicationContext()).getURLCommon_Common()
				+ "setting/setting_switch_thumb.png").getAbsolutePath());
		bmp_thumb = CommonMethod.img_resize(bmp_thumb, img_size, img_size);
		Drawable draw = new BitmapDrawable(getResources(), bmp_thumb);
		news_sw.setThumb(draw);

		if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
			news_sw.setBackgroundDrawable(d_setting_switch_bg);
		} else {
			news_sw.setBackground(d_setting_switch_bg);
		}
		// With no progress drawable the SeekBar shows only its background and thumb; on and off
		// are shown by swapping the background image.
		news_sw.setProgressDrawable(null);
		news_sw.setPadding(5, 2, 5, 6);
		news_sw.setThumbOffset(10);

		// スイッチOFF背景
		con = new File(ScreenPreference.getInstance(
				root.getApplicationContext()).getURLCommon_Common()
				+ "setting/setting_switch_bg_off.png");
		// The off background is used at its decoded size, without IMAGE_SCALE resizing.
		Bitmap bmp1 = BitmapFactory.decodeFile(con.getAbsolutePath());
		Drawable d_setting_switch_bg_off = new BitmapDrawable(getResources(),
				bmp1);
		// The starting position mirrors getUser_Notice: fully right for on, fully left for off.
		if (RootActivityImpl.user_data.getUser_Notice()) {
			news_sw.setProgress(news_sw.getMax());
			if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
				news_sw.setBackgroundDrawable(d_setting_switch_bg);
			} else {
				news_sw.setBackground(d_setting_switch_bg);
			}

		} else {
			news_sw.setProgress(0);
			if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
				news_sw.setBackgroundDrawable(d_setting_switch_bg_off);
			} else {
				news_sw.setBackground(d_setting_switch_bg_off);
			}
		}

		// クリックイベントのカスタム
		news_sw.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// On release the switch snaps: progress below half the max turns notices off and
				// moves to 0, otherwise on at max. With the default max of 100, releasing at 49
				// turns it off and at 50 on. "PUBLISH_UPDATE" is sent on every release, even when
				// the state did not change.
				Bundle bundle = new Bundle();

				// Offに変更
				if (news_sw.getProgress() < (news_sw.getMax() / 2.0)) {
					RootActivityImpl.user_data.setUser_Notice(false);
					news_sw.setProgress(0);
					bundle.putInt("NEWS_PUBLISH", 0);
					if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
						news_sw.setBackgroundDrawable(d_setting_switch_bg_off);
					} else {
						news_sw.setBackground(d_setting_switch_bg_off);
					}

				} // Onに変更
				else {
					RootActivityImpl.user_data.setUser_Notice(true);
					news_sw.setProgress(news_sw.getMax());
					bundle.putInt("NEWS_PUBLISH", 1);
					if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
						news_sw.setBackgroundDrawable(d_setting_switch_bg);
					} else {
						news_sw.setBackground(d_setting_switch_bg);
					}

				}
				// アプリ情報更新
				listener.send_event(TAG, "PUBLISH_UPDATE", bundle);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		fl = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
		fl.gravity = Gravity.TOP | Gravity.RIGHT;
		// Unlike the blocks above, the switch, transfer code and help table use fixed bases plus
		// add_height only, without img_height.
		fl.topMargin = (int) (1052 * pos_scale) + add_height;
		fl.leftMargin = (int) (450 * pos_scale);
		fl.rightMargin = (int) (25 * pos_scale);
		news_sw.setLayoutParams(fl);
		layout.addView(news_sw);

		// アプリ引継ぎコード挿入
		TextView text3 = new TextView(getActivity());

		text3.setInputType(InputType.TYPE_CLASS_TEXT);
		text3.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Allerta-Regular.ttf"));

		text3.setTextSize(23 * root.getIMAGE_SCALE());
		text3.setTextColor(Color.BLACK);
		text3.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// The transfer code is shown exactly as stored; a null value leaves the field empty.
		String alphabet = RootActivityImpl.user_data.getTransfer_Code();
		text3.setText(alphabet);

		fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		fl.gravity = Gravity.TOP | Gravity.RIGHT;
		fl.topMargin = (int) (1293 * pos_scale) + add_height;

		fl.rightMargin = (int) (25 * pos_scale);
		text3.setLayoutParams(fl);
		layout.addView(text3);

		// ヘルプ画面遷移設定
		TableLayout table_FAQ = new TableLayout(getActivity());

		HelpTableRow cell1 = new HelpTableRow(getActivity());
		// Rows 0 and 1 are always added, and the guide row 2 only when isIntroduction is set;
		// HelpTableRow chooses its top, center or bottom background to match.
		table_FAQ.addView(cell1.create_table_row(0));

		HelpTableRow cell2 = new HelpTableRow(getActivity());
		table_FAQ.addView(cell2.create_table_row(1));

		// アプリイントロダクションの段数設定
		if (isIntroduction) {
			HelpTableRow cell3 = new HelpTableRow(getActivity());
			table_FAQ.addView(cell3.create_table_row(2));
		}

		fl = new FrameLayout.LayoutParams(FP, ViewGroup.LayoutParams.WRAP_CONTENT);
		fl.gravity = Gravity.TOP;
		fl.topMargin = (int) (1490 * pos_scale) + add_height;
		// The bottom margin leaves room to scroll below the last help row.
		fl.bottomMargin = (int) (150 * pos_scale);

		table_FAQ.setLayoutParams(fl);
		layout.addView(table_FAQ);

	}

	// 通常Version
	private void do_layout() {

		// Same sequence as do_layout_ShopFavorite up to the end of the attribute block and again
		// from section_2 onward. In between, an optional FavoriteChangeFrame replaces the
		// shop-select button and favorite shop list, and the confirmation's locale checks use
		// getLanguage.
		float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

		// 配置場所取得
		ScrollView scroll = (ScrollView) root_view
				.findViewById(R.id.scrollView1);
		FrameLayout.LayoutParams fl;
		FrameLayout.LayoutParams rl;

		FrameLayout layout = (FrameLayout) scroll
				.findViewById(R.id.setting_frame);

		// 外枠背景設定
		File con = new File(ScreenPreference.getInstance(
				root.getApplicationContext()).getURLCommon()
				+ "setting/setting_pic.png");

		Bitmap bmp = BitmapFactory.decodeFile(con.getAbsolutePath());
		if (root.getIMAGE_SCALE() != 1.0f) {
			bmp = CommonMethod.img_resize(bmp, (bmp.getWidth() * root
					.getIMAGE_SCALE()), (bmp.getHeight() * root
					.getIMAGE_SCALE()));
		}

		ImageView image = new ImageView(getActivity());
		image.setImageBitmap(bmp);
		fl = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
		image.setLayoutParams(fl);
		layout.addView(image);

		// プロフィールアイコン背景
		con = new File(ScreenPreference.getInstance(
				root.getApplicationContext()).getURLCommon_Common()
				+ "setting/setting_profile_icon.png");
		bmp = BitmapFactory.decodeFile(con.getAbsolutePath());
		if (root.getIMAGE_SCALE() != 1.0f) {
			bmp = CommonMethod.img_resize(bmp, (bmp.getWidth() * root
					.getIMAGE_SCALE()), (bmp.getHeight() * root
					.getIMAGE_SCALE()));
		}
		Drawable d_setting_profile_icon = new BitmapDrawable(getResources(),
				bmp);
		FrameLayout frame = new FrameLayout(getActivity());

		// 設定写真をタップ
		if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
			frame.setBackgroundDrawable(d_setting_profile_icon);
		} else {
			frame.setBackground(d_setting_profile_icon);
		}
		frame.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG, "SETTING_IMG");
				listener.send_event(TAG, "setting_img_get", null);
			}
		});

		fl = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
		fl.gravity = Gravity.TOP;
		fl.topMargin = (int) (345 * pos_scale);
		fl.leftMargin = (int) (17 * pos_scale);

		frame.setLayoutParams(fl);
		layout.addView(frame);

		// ユーザーイメージ配置
		user_photo = new ImageView(getActivity());
		int padding = (int) (2 * pos_scale);
		user_photo.setPadding(padding, padding, padding, padding);
		user_photo.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// 設定の写真あったら//////////////////////////////
		if (RootActivityImpl.user_data.getUser_Image_ID() > 0) {
			// Same asynchronous fetch as in the shop version; each builder replaces user_photo, so
			// img_callback fills the most recently built photo view.
			String idx = String.valueOf(RootActivityImpl.user_data
					.getUser_Image_ID());
			// 写真API
			img_get.request_data(getActivity(), "id=" + idx, idx);
		}
		fl = new FrameLayout.LayoutParams(FP, FP);
		user_photo.setLayoutParams(fl);
		frame.addView(user_photo);

		// 誕生日テキスト
		int dips = (int) (10 * root.getIMAGE_SCALE());
		String description = resource.getString(R.string.birthday_explain);
		TextView text = new TextView(getActivity());
		text.setTextSize(dips);
		text.setLineSpacing(1.2f, 1.2f);
		text.setTextColor(Color.parseColor("#767573"));
		text.setTypeface(null, Typeface.BOLD);
		text.setPadding((int) (25 * pos_scale), (int) (10 * pos_scale),
				(int) (25 * pos_scale), 0);
		text.setText(description);
		fl = new FrameLayout.LayoutParams(
				(int) (root.getDEVICE_WIDTH() * 0.7),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		fl.gravity = Gravity.TOP;

		fl.topMargin = (int) (424 * pos_scale);
		fl.leftMargin = (int) (226 * pos_scale);
		text.setLayoutParams(fl);
		layout.addView(text);

		// 項目配置部位の背景
		File section_1 = new File(ScreenPreference.getInstance(
				root.getApplicationContext()).getURLCommon()
				+ "setting/section_1.png");
		BitmapFactory option = new BitmapFactory();
		bmp = BitmapFactory.decodeFile(section_1.getAbsolutePath());
		if (root.meaca_flg) {
			bmp = BitmapFactory.decodeFile(new File(ScreenPreference
					.getInstance(root.getApplicationContext()).getURLCommon()
					+ "setting/section_1_meaca.png").getAbsolutePath());
		}

		if (root.getIMAGE_SCALE() != 1.0f) {
			bmp = CommonMethod.img_resize(bmp, (bmp.getWidth() * root
					.getIMAGE_SCALE()), (bmp.getHeight() * root
					.getIMAGE_SCALE()));
		}

		Drawable d_section_1 = new BitmapDrawable(getResources(), bmp);
		// アドオンなし画像高さ保持
		int img_height = bmp.getHeight();

		ImageView image1 = new ImageView(getActivity());
		if (root.meaca_flg) {
			if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
				image1.setBackgroundDrawable(d_section_1);
			} else {
				image1.setBackground(d_section_1);
			}
		} else {
			if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
				image1.setBackgroundDrawable(d_section_1);
			} else {
				image1.setBackground(d_section_1);
			}
		}
		fl = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
		fl.gravity = Gravity.TOP;

		fl.topMargin = (int) (580 * pos_scale);
		image1.setLayoutParams(fl);
		layout.addView(image1);

		// 誕生日矢印
		con = new File(ScreenPreference.getInstance(
				root.getApplicationContext()).getURLCommon_Common()
				+ "setting/setting_icon_arrow.png");
		bmp = BitmapFactory.decodeFile(con.getAbsolutePath());
		if (root.getIMAGE_SCALE() != 1.0f) {
			bmp = CommonMethod.img_resize(bmp, (bmp.getWidth() * root
					.getIMAGE_SCALE()), (bmp.getHeight() * root
					.getIMAGE_SCALE()));
		}

		birth_arrow = new ImageView(getActivity());
		birth_arrow.setImageBitmap(bmp);
		fl = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
		fl.gravity = Gravity.TOP;
		fl.topMargin = (int) (620 * pos_scale);
		fl.rightMargin = (int) (40 * pos_scale);
		fl.gravity = Gravity.RIGHT;
		birth_arrow.setLayoutParams(fl);
		layout.addView(birth_arrow);

		// 誕生日選択
		String hint = resource.getString(R.string.birthday_hint);
		TextView text1 = new TextView(getActivity());
		text1.setLines(1);
		text1.setMaxLines(1);
		text1.setHint(hint);
		if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
			text1.setBackgroundDrawable(null);
		} else {
			text1.setBackground(null);
		}
		text1.setTextSize((int) (12 * root.getIMAGE_SCALE()));
		text1.setGravity(Gravity.RIGHT);
		text1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// 設定内容の日付転換
		if (RootActivityImpl.user_data.getUser_Birth() != null
				&& !RootActivityImpl.user_data.getUser_Birth().equals("")) {

			// （言語：日本語・中国語）
			if (Locale.getDefault().toString().contains("ja")
					|| Locale.getDefault().toString().equals("zh_TW")) {

				text1.setText(RootActivityImpl.user_data.getUser_Birth());

				// （言語：タイ語・ベトナム語）
			} else if (Locale.getDefault().toString().contains("th")
					|| Locale.getDefault().toString().contains("vi")) {

				String[] date = RootActivityImpl.user_data.getUser_Birth()
						.split("/");
				text1.setText(date[2] + "/" + date[1] + "/" + date[0]);

				// （言語：英語・ドイツ語・フランス語・スペイン語・韓国語etc…）
			} else {

				String[] date = RootActivityImpl.user_data.getUser_Birth()
						.split("/");
				text1.setText(date[1] + "/" + date[2] + "/" + date[0]);

			}
			text1.setTextColor(root.BRACK);
			text1.setTypeface(null, Typeface.BOLD);
			text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
			text1.setEnabled(false);
			birth_arrow.setVisibility(View.INVISIBLE);
			CommonMethod.px2dip(getActivity(), 320);
			rl = new FrameLayout.LayoutParams((int) (400 * pos_scale),
					(int) (90 * pos_scale));
			rl.gravity = Gravity.TOP;
			rl.gravity = Gravity.RIGHT;
			rl.topMargin = (int) (root.getDEVICE_WIDTH() * 0.806);
			rl.rightMargin = (int) (55 * pos_scale);
			text1.setLayoutParams(rl);
		} else { // 誕生日登録
			// As in the shop version, a missing birthday leaves the field tappable and arms
			// isBirth.
			isBirth = true;
			fl = new FrameLayout.LayoutParams((int) (400 * pos_scale),
					(int) (90 * pos_scale));
			fl.gravity = Gravity.TOP;
			fl.gravity = Gravity.RIGHT;
			fl.topMargin = (int) (585 * pos_scale);
			fl.rightMargin = (int) (75 * pos_scale);
			text1.setLayoutParams(fl);

			text1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					final TextView birth = (TextView) v;

					// ダイアログの初期日付
					Calendar calendar = Calendar.getInstance();
					// The picker again opens on tomorrow's date, with Calendar's zero-based month
					// passed straight through.
					int year = calendar.get(Calendar.YEAR);
					int month = calendar.get(Calendar.MONTH);
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					day += 1; // 一日プラス

					DatePickerDialog datePickerDialog = new DatePickerDialog(
							getActivity(), new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker view,
										int year, int monthOfYear,
										int dayOfMonth) {
									Log.d(TAG, "date set "
											+ String.valueOf(year)
											+ String.valueOf(monthOfYear)
											+ String.valueOf(dayOfMonth));

									// カレンダーの日付選択時
									// 2回目クリック時とYesクリックしない事考慮（構想）
									if (isBirth && birth_dialog == null) {
										// 日付のフォーマット化
										SettingFragment.this.year = String
												.format("%1$04d", year);
										SettingFragment.this.month = String
												.format("%1$02d", monthOfYear + 1);
										SettingFragment.this.day = String
												.format("%1$02d", dayOfMonth);

										String title = resource
												.getString(R.string.dialog_confirm_title);
										String mes = resource
												.getString(R.string.setting_birthday_attention);
										String button_yes = resource
												.getString(R.string.dialog_button_yes);
										String button_no = resource
												.getString(R.string.dialog_button_no);
										birth_dialog = new AlertDialog.Builder(
												getActivity())
												.setTitle(title)
												.setMessage(mes)
												.setPositiveButton(
														button_yes,
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int id) {
																birth.setTextColor(Color.BLACK);
																birth.setTextSize(
																		TypedValue.COMPLEX_UNIT_DIP,
																		30);
																birth.setTypeface(
																		null,
																		Typeface.BOLD);
																FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
																		(int) (400 * pos_scale),
																		(int) (90 * pos_scale));
																fl.gravity = Gravity.RIGHT;
																fl.topMargin = (int) (root
																		.getDEVICE_WIDTH() * 0.807);
																if (root.getDEVICE_WIDTH() <= 480) {
																	fl.topMargin = (int) (root
																			.getDEVICE_WIDTH() * 0.796);
																}
																fl.rightMargin = (int) (55 * pos_scale);
																birth.setLayoutParams(fl);
																birth_arrow
																		.setVisibility(View.INVISIBLE);
																// user_data receives year/month/day, the order the
																// stored-birthday branch splits on its next build.
																RootActivityImpl.user_data
																		.setUser_Birth(SettingFragment.this.year
																				+ "/"
																				+ SettingFragment.this.month
																				+ "/"
																				+ SettingFragment.this.day);

																Bundle bundle = new Bundle();
																bundle.putString(
																		TAG,
																		SettingFragment.this.year
																				+ "/"
																				+ SettingFragment.this.month
																				+ "/"
																				+ SettingFragment.this.day);

																// 日付転換
																// 日本語
																if (Locale
																		.getDefault()
																		.getLanguage()
																		.contains(
																				"ja")
																		|| Locale
																				.getDefault()
																				.toString()
																				.equals(
																						"zh_TW")) {
																	// Here getLanguage compares only the language code,
																	// such as "ja" for ja_JP, while zh_TW still needs
																	// the full toString match; the stored-birthday
																	// branch above uses toString for every check.
																	birth.setText(SettingFragment.this.year
																			+ "/"
																			+ SettingFragment.this.month
																			+ "/"
																			+ SettingFragment.this.day);
																	// タイ・ベトナム
																} else if (Locale
																		.getDefault()
																		.getLanguage()
																		.contains(
																				"th")
																		|| Locale
																				.getDefault()
																				.getLanguage()
																				.contains(
																						"vi")) {
																	birth.setText(SettingFragment.this.day
																			+ "/"
																			+ SettingFragment.this.month
																			+ "/"
																			+ SettingFragment.this.year);
																	// 英語スペイン語フランス語ドイツ語韓国語・・・
																} else {
																	birth.setText(SettingFragment.this.month
																			+ "/"
																			+ SettingFragment.this.day
																			+ "/"
																			+ SettingFragment.this.year);
																}
																root
																		.getClass();
																birth
																		.setEnabled(false);

																// アプリ情報更新
																listener
																		.send_event(
																				TAG,
																				"setting_regist_birth",
																				bundle);
															}
														})
												.setNegativeButton(
														button_no,
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int id) {
																birth_dialog = null;
															}
														}).show();
										// Non-cancelable for the same reason as in the shop
										// version: an unanswered dialog would leave birth_dialog
										// set.
										birth_dialog.setCancelable(false);

									} else {
										isBirth = true;
									}

								}
							}, year, month, day);

					// キャンセルボタンのテキスト変更
					if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) > 16) {
						String button_no = resource
								.getString(R.string.dialog_button_no);
						datePickerDialog.setButton(
								DatePickerDialog.BUTTON_NEGATIVE, button_no,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										isBirth = false;
									}
								});
					}
					datePickerDialog.setCancelable(false);
					datePickerDialog.show();

				}
			});
		}
		layout.addView(text1);
		// ユーザーネーム
		hint = resource.getString(R.string.username_not_selected);
		user_name = new EditText(getActivity());
		if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
			user_name.setBackgroundDrawable(null);
		} else {
			user_name.setBackground(null);
		}

		user_name.setInputType(InputType.TYPE_CLASS_TEXT);
		user_name.setTextSize((int) (16 * root.getIMAGE_SCALE()));
		user_name.setHint(hint);
		user_name.setGravity(Gravity.RIGHT);
		user_name.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		user_name.setLines(1);
		// 設定内容の名前入力
		if (RootActivityImpl.user_data.getUser_Name() != null
				&& !RootActivityImpl.user_data.getUser_Name().equals("")) {
			user_name.setText(RootActivityImpl.user_data.getUser_Name());
		}
		rl = new FrameLayout.LayoutParams((int) (400 * pos_scale),
				(int) (90 * pos_scale));
		rl.gravity = Gravity.TOP;
		rl.gravity = Gravity.RIGHT;
		rl.topMargin = (int) (710 * pos_scale);
		rl.rightMargin = (int) (25 * pos_scale);
		user_name.setLayoutParams(rl);

		// Enterキーが押されたらバーチャルキーボードを消す
		user_name.setOnKeyListener(new EditText.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean b = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					// キーボードを隠す
					InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(
							v.getWindowToken(), 0);
					SpannableStringBuilder text = (SpannableStringBuilder) user_name
							.getText();
					String txt = user_name.getText().toString();
					user_name.setText(txt);

					// Same save-on-Enter rule: the name reaches user_data and the listener only
					// when Enter is pressed.
					RootActivityImpl.user_data.setUser_Name(txt);
					Bundle bundle = new Bundle();
					bundle.putString("NAME", txt);

					// アプリ情報更新
					listener.send_event(TAG, "update_name", bundle);

					b = true;
				}
				return b;
			}

		});
		layout.addView(user_name);

		// ユーザーID挿入
		TextView text2 = new TextView(getActivity());

		text2.setInputType(InputType.TYPE_CLASS_TEXT);
		text2.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/OSP-DIN.ttf"));

		text2.setTextSize(36 * root.getIMAGE_SCALE());
		text2.setTextColor(Color.BLACK);
		text2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// Same seven-digit zero padding of the user ID.
		String dd = String.format("%1$07d", RootActivityImpl.user_data
				.getUser_ID());
		text2.setText(dd);

		rl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rl.gravity = Gravity.TOP | Gravity.RIGHT;
		rl.topMargin = (int) (815 * pos_scale);
		if (root.getDEVICE_WIDTH() <= 480) {
			rl.topMargin = (int) (810 * pos_scale);
		}
		rl.rightMargin = (int) (25 * pos_scale);
		text2.setLayoutParams(rl);
		layout.addView(text2);

		// 項目切り替えをする（アトリビュートがあるか・ないか）
		int add_height = 0;
		// 属性使用時
		if (isAttr) {
			// 属性セクション画像獲得
			File setting_1_mirror_png = new File(
					ScreenPreference.getInstance(
							root.getApplicationContext()).getURLCommon()
							+ "setting/attribute.png");
			bmp = BitmapFactory.decodeFile(setting_1_mirror_png
					.getAbsolutePath());
			if (root.getIMAGE_SCALE() != 1.0f) {
				bmp = CommonMethod.img_resize(bmp, (bmp.getWidth() * root
						.getIMAGE_SCALE()), (bmp.getHeight() * root
						.getIMAGE_SCALE()));
			}
			Drawable d_attribute1 = new BitmapDrawable(getResources(), bmp);

			image1 = new ImageView(getActivity());
			if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
				image1.setBackgroundDrawable(d_attribute1);
			} else {
				image1.setBackground(d_attribute1);
			}
			fl = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
			fl.gravity = Gravity.TOP;
			// The attribute block again starts 15 scaled pixels above the 580 base, after
			// section_1 and a 55-pixel gap.
			fl.topMargin = (int) ((580 - 15) * pos_scale) + img_height
					+ (int) (55 * pos_scale);
			image1.setLayoutParams(fl);
			layout.addView(image1);

			final String dlg_title = resource
					.getString(R.string.dialog_attribute_title);

			// 性別のスピナー
			String[] planets = resource.getStringArray(R.array.array_gender_attr);
			final ArrayList<String> arr_gender_attr = new ArrayList<String>();
			for (String item : planets) {
				arr_gender_attr.add(item);
			}

			gender_spinner = CommonMethod.create_spinner(getActivity(),
					arr_gender_attr);
			gender_spinner.set_title(dlg_title);
			gender_spinner.set_cancelable(true);
			AdapterView.OnItemSelectedListener itemListener = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					Log.d(TAG, "ItemSelected");
					if (isGenderClick == true) {
						isGenderClick = false;
						String choice = arr_gender_attr.get(position);
						gender.setText(choice);
						RootActivityImpl.user_data.setUser_Gender(choice);

						Bundle bundle = new Bundle();
						bundle.putString("GENDER", choice);

						// アプリ情報更新
						listener.send_event(TAG, "update_gender", bundle);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			};

			gender_spinner.setOnItemSelectedListener(itemListener);
			gender_spinner
					.setOnItemSelectedEvenIfUnchangedListener(itemListener);

			gender = new TextView(getActivity());
			gender.setTextSize((int) (16 * root.getIMAGE_SCALE()));
			gender.setTextColor(Color.BLACK);
			gender.setHint(hint);
			gender.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			gender.setPadding(20, 0, 0, 0);
			// 男女設定ポップアップ
			String attribute = RootActivityImpl.user_data.getUser_Gender();
			if (attribute != null && !attribute.equals("")) {
				gender.setText(attribute);
			}

			gender.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					isGenderClick = true;
					gender_spinner.performClick();
				}
			});
			rl = new FrameLayout.LayoutParams(
					(int) (root.getDEVICE_WIDTH() * 0.547),
					(int) (bmp.getHeight() * (0.22)));
			rl.gravity = Gravity.RIGHT;
			rl.rightMargin = (int) (25 * pos_scale);
			rl.topMargin = fl.topMargin
					+ (int) (bmp.getHeight() * (0.104 * 1.0f));
			gender_spinner.setVisibility(View.INVISIBLE);
			layout.addView(gender_spinner);
			gender.setLayoutParams(rl);
			layout.addView(gender);

			// 年齢のスピナー
			String[] age_str = resource.getStringArray(R.array.array_age_attr);
			final ArrayList<String> arr_age_attr = new ArrayList<String>();
			for (String item : age_str) {
				arr_age_attr.add(item);
			}
			age_spinner = CommonMethod.create_spinner(getActivity(),
					arr_age_attr);
			age_spinner.set_title(dlg_title);
			age_spinner.set_cancelable(true);
			AdapterView.OnItemSelectedListener itemListener1 = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					Log.d(TAG, "ItemSelected");
					if (isAgeClick == true) {
						isAgeClick = false;
						String choice = arr_age_attr.get(position);
						age.setText(choice);
						RootActivityImpl.user_data.setUser_Age(choice);

						Bundle bundle = new Bundle();
						bundle.putString("AGE", choice);

						// アプリ情報更新
						listener.send_event(TAG, "update_age", bundle);

					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			};
			age_spinner.setOnItemSelectedListener(itemListener1);
			age_spinner.setOnItemSelectedEvenIfUnchangedListener(itemListener1);

			age = new TextView(getActivity());
			age.setTextColor(Color.BLACK);
			age.setTextSize((int) (16 * root.getIMAGE_SCALE()));
			age.setHint(hint);
			age.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			age.setPadding(20, 0, 0, 0);
			// 年齢設定ポップアップ
			attribute = RootActivityImpl.user_data.getUser_Age();
			if (attribute != null && !attribute.equals("")) {
				age.setText(attribute);
			}

			age.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					isAgeClick = true;
					age_spinner.performClick();

				}
			});
			rl = new FrameLayout.LayoutParams(
					(int) (root.getDEVICE_WIDTH() * 0.547),
					(int) (bmp.getHeight() * (0.22)));
			rl.gravity = Gravity.RIGHT;
			rl.rightMargin = (int) (25 * pos_scale);
			rl.topMargin = fl.topMargin
					+ (int) (bmp.getHeight() * (0.327 * 1.0f));
			age_spinner.setVisibility(View.INVISIBLE);
			layout.addView(age_spinner);
			age.setLayoutParams(rl);
			layout.addView(age);

			// Attr1タイトル属性
			TextView attr_title = new TextView(getActivity());
			attr_title.setTextColor(Color.rgb(187, 187, 187));
			attr_title.setTextSize((int) (16 * root.getIMAGE_SCALE()));
			attr_title.setGravity(Gravity.CENTER_VERTICAL);
			attr_title.setLines(1);
			String title = RootActivityImpl.app_data.getApp_Property_Title1();
			attr_title.setText(title);
			rl = new FrameLayout.LayoutParams(
					(int) (root.getDEVICE_WIDTH() * 0.5),
					(int) (bmp.getHeight() * (0.22)));
			rl.gravity = Gravity.LEFT;
			rl.leftMargin = (int) (root.getDEVICE_WIDTH() * 0.039);
			rl.topMargin = fl.topMargin
					+ (int) (bmp.getHeight() * (0.5524 * 1.0f));
			attr_title.setLayoutParams(rl);
			layout.addView(attr_title);

			// Attr1
			if (RootActivityImpl.app_data.getApp_Property_Choice1() != null) {
				attr1_spinner = CommonMethod.create_spinner(getActivity(),
						RootActivityImpl.app_data.getApp_Property_Choice1());
			} else {
				attr1_spinner = CommonMethod.create_spinner(getActivity(),
						new ArrayList<String>());
			}

			attr1_spinner.set_title(dlg_title);
			attr1_spinner.set_cancelable(true);
			AdapterView.OnItemSelectedListener itemListener2 = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					Log.d(TAG, "ItemSelected");

					if (isAttr1Click == true) {
						isAttr1Click = false;
						String choice = RootActivityImpl.app_data
								.getApp_Property_Choice1().get(position);
						attr1.setText(choice);
						RootActivityImpl.user_data.setUser_Attr1(choice);

						Bundle bundle = new Bundle();
						bundle.putString("ATTR1", choice);

						// アプリ情報更新
						listener.send_event(TAG, "update_attr1", bundle);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			};
			attr1_spinner.setOnItemSelectedListener(itemListener2);
			attr1_spinner.setOnItemSelectedEvenIfUnchangedListener(itemListener2);

			attr1 = new TextView(getActivity());
			attr1.setTextColor(Color.BLACK);
			attr1.setTextSize((int) (16 * root.getIMAGE_SCALE()));
			attr1.setHint(hint);
			attr1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			attr1.setPadding(20, 0, 0, 0);
			// 属性1設定ポップアップ
			attribute = RootActivityImpl.user_data.getUser_Attr1();
			if (attribute != null && !attribute.equals("")) {
				attr1.setText(attribute);
			}

			attr1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					isAttr1Click = true;
					attr1_spinner.performClick();

				}
			});
			rl = new FrameLayout.LayoutParams(
					(int) (root.getDEVICE_WIDTH() * 0.547),
					(int) (bmp.getHeight() * (0.22)));
			rl.gravity = Gravity.RIGHT;
			rl.rightMargin = (int) (25 * pos_scale);
			rl.topMargin = fl.topMargin
					+ (int) (bmp.getHeight() * (0.5524 * 1.0f));
			attr1_spinner.setVisibility(View.INVISIBLE);
			layout.addView(attr1_spinner);
			attr1.setLayoutParams(rl);
			layout.addView(attr1);

			// Attr2タイトル情報
			TextView attr_title1 = new TextView(getActivity());
			attr_title1.setTextColor(Color.rgb(187, 187, 187));
			attr_title1.setTextSize((int) (16 * root.getIMAGE_SCALE()));
			attr_title1.setGravity(Gravity.CENTER_VERTICAL);
			attr_title1.setLines(1);
			title = RootActivityImpl.app_data.getApp_Property_Title2();
			attr_title1.setText(title);
			rl = new FrameLayout.LayoutParams(
					(int) (root.getDEVICE_WIDTH() * 0.5),
					(int) (bmp.getHeight() * (0.22)));
			rl.gravity = Gravity.LEFT;
			rl.leftMargin = (int) (root.getDEVICE_WIDTH() * 0.039);
			rl.topMargin = fl.topMargin
					+ (int) (bmp.getHeight() * (0.7672 * 1.0f));
			attr_title1.setLayoutParams(rl);
			layout.addView(attr_title1);

			// Attr2
			if (RootActivityImpl.app_data.getApp_Property_Choice2() != null) {
				attr2_spinner = CommonMethod.create_spinner(getActivity(),
						RootActivityImpl.app_data.getApp_Property_Choice2());
			} else {
				attr2_spinner = CommonMethod.create_spinner(getActivity(),
						new ArrayList<String>());
			}

			attr2_spinner.set_title(dlg_title);
			attr2_spinner.set_cancelable(true);
			AdapterView.OnItemSelectedListener itemListener3 = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					Log.d(TAG, "ItemSelected");
					if (isAttr2Click == true) {
						isAttr2Click = false;
						String choice = RootActivityImpl.app_data
								.getApp_Property_Choice2().get(position);
						attr2.setText(choice);
						RootActivityImpl.user_data.setUser_Attr2(choice);

						Bundle bundle = new Bundle();
						bundle.putString("ATTR2", choice);

						// アプリ情報更新
						listener.send_event(TAG, "update_attr2", bundle);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			};
			attr2_spinner.setOnItemSelectedListener(itemListener3);
			attr2_spinner.setOnItemSelectedEvenIfUnchangedListener(itemListener3);

			attr2 = new TextView(getActivity());
			attr2.setTextSize((int) (16 * root.getIMAGE_SCALE()));
			attr2.setTextColor(Color.BLACK);
			attr2.setHint(hint);
			attr2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			attr2.setPadding(20, 0, 0, 0);
			// 属性2設定ポップアップ
			attribute = RootActivityImpl.user_data.getUser_Attr2();
			if (attribute != null && !attribute.equals("")) {
				attr2.setText(attribute);
			}

			attr2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					isAttr2Click = true;
					attr2_spinner.performClick();
				}
			});
			rl = new FrameLayout.LayoutParams(
					(int) (root.getDEVICE_WIDTH() * 0.547),
					(int) (bmp.getHeight() * (0.22)));
			rl.gravity = Gravity.RIGHT;
			rl.rightMargin = (int) (25 * pos_scale);
			rl.topMargin = fl.topMargin
					+ (int) (bmp.getHeight() * (0.7672 * 1.0f));
			attr2_spinner.setVisibility(View.INVISIBLE);
			layout.addView(attr2_spinner);
			attr2.setLayoutParams(rl);
			layout.addView(attr2);

			// add_height now covers the attribute block, so the favorite frame and everything
			// after it start below it.
			add_height = (bmp.getHeight()) + (int) (55 * pos_scale);
		}

		// お気に入り情報（存在場合）
		if (isFavorite) {
			// The frame builds its own content from root in init_layout and reports changes to
			// change_favorite, which forwards them as "FAVORITE_CHANGE".
			FavoriteChangeFrame favorite = new FavoriteChangeFrame(getActivity());
			favorite.init_layout(root);
			favorite.setOnFavoriteChangeFrameCallbackListener(this);
			// Exact raw widths add fixed extra pixels to the frame height: 1440 adds 90, 1080 adds
			// 70, 720, 768 and 800 add 60, 540 and 480 add 40; any other width keeps frame_height.
			// A 1080-wide screen therefore gets frame_height + 70.
			FrameLayout.LayoutParams favorite_layout = new FrameLayout.LayoutParams(
					(int) root.getDEVICE_WIDTH(), favorite.frame_height);

			// 画面幅で高さ変更
			if (widthPixels == 1440) {
				favorite_layout = new FrameLayout.LayoutParams(
						(int) root.getDEVICE_WIDTH(),
						favorite.frame_height + 90);
			} else if (widthPixels == 1080) {
				favorite_layout = new FrameLayout.LayoutParams(
						(int) root.getDEVICE_WIDTH(),
						favorite.frame_height + 70);
			} else if (widthPixels == 720 || widthPixels == 768
					|| widthPixels == 800) {
				favorite_layout = new FrameLayout.LayoutParams(
						(int) root.getDEVICE_WIDTH(),
						favorite.frame_height + 60);
			} else if (widthPixels == 540 || widthPixels == 480) {
				favorite_layout = new FrameLayout.LayoutParams(
						(int) root.getDEVICE_WIDTH(),
						favorite.frame_height + 40);
			}
			favorite_layout.gravity = Gravity.TOP;
			// The frame starts at base 530, 50 scaled pixels above the usual 580.
			favorite_layout.topMargin = (int) (530 * pos_scale) + img_height
					+ (int) (55 * pos_scale) + add_height;
			favorite.setLayoutParams(favorite_layout);
			layout.addView(favorite);
			// add_height grows by frame_height plus a 55-pixel scaled gap; the width-based extra
			// applied above is not included.
			add_height += favorite.frame_height + (int) (55 * pos_scale);
		}

		// セクション2画像獲得
		File setting_2_mirror_jpg = new File(
				ScreenPreference.getInstance(root.getApplicationContext())
						.getURLCommon()
						+ "setting/section_2.png");
		bmp = BitmapFactory.decodeFile(setting_2_mirror_jpg.getAbsolutePath());
		if (root.getIMAGE_SCALE() != 1.0f) {
			bmp = CommonMethod.img_resize(bmp, (bmp.getWidth() * root
					.getIMAGE_SCALE()), (bmp.getHeight() * root
					.getIMAGE_SCALE()));
		}
		Drawable d_section_2 = new BitmapDrawable(getResources(), bmp);
		image1 = new ImageView(getActivity());
		// SDKバージョンで背景設定を切り替え
		if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
			image1.setBackgroundDrawable(d_section_2);
		} else {
			image1.setBackground(d_section_2);
		}

		fl = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
		fl.gravity = Gravity.TOP;
		fl.topMargin = (int) (580 * pos_scale) + img_height
				+ (int) (55 * pos_scale) + add_height;
		image1.setLayoutParams(fl);
		layout.addView(image1);

		// プッシュ通知スイッチ
		// スイッチ背景
		con = new File(ScreenPreference.getInstance(
				root.getApplicationContext()).getURLCommon_Common()
				+ "setting/setting_switch_bg.png");
		bmp = BitmapFactory.decodeFile(con.getAbsolutePath());
		if (root.getIMAGE_SCALE() != 1.0f) {
			bmp = CommonMethod.img_resize(bmp, (bmp.getWidth() * root
					.getIMAGE_SCALE()), (bmp.getHeight() * root
					.getIMAGE_SCALE()));
		}
		Drawable d_setting_switch_bg = new BitmapDrawable(getResources(), bmp);

		// Same notice switch as in the shop version: both update user_notice and send
		// "PUBLISH_UPDATE" with NEWS_PUBLISH 0 or 1.
		final SeekBar news_sw = new SeekBar(getActivity());
		// ツマミのファイル画像
		int img_size = (int) (root.getDEVICE_WIDTH() * 0.115);
		Bitmap bmp_thumb = BitmapFactory.decodeFile(new File(ScreenPreference
				.getInstance(root.getApplicationContext()).getURLCommon_Common()
				+ "setting/setting_switch_thumb.png").getAbsolutePath());
		bmp_thumb = CommonMethod.img_resize(bmp_thumb, img_size, img_size);
		Drawable draw = new BitmapDrawable(getResources(), bmp_thumb);
		news_sw.setThumb(draw);

		if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
			news_sw.setBackgroundDrawable(d_setting_switch_bg);
		} else {
			news_sw.setBackground(d_setting_switch_bg);
		}
		news_sw.setProgressDrawable(null);
		news_sw.setPadding(5, 2, 5, 6);
		news_sw.setThumbOffset(10);

		// スイッチOFF背景
		con = new File(ScreenPreference.getInstance(
				root.getApplicationContext()).getURLCommon_Common()
				+ "setting/setting_switch_bg_off.png");
		Bitmap bmp1 = BitmapFactory.decodeFile(con.getAbsolutePath());
		Drawable d_setting_switch_bg_off = new BitmapDrawable(getResources(),
				bmp1);
		if (RootActivityImpl.user_data.getUser_Notice()) {
			news_sw.setProgress(news_sw.getMax());
			if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
				news_sw.setBackgroundDrawable(d_setting_switch_bg);
			} else {
				news_sw.setBackground(d_setting_switch_bg);
			}

		} else {
			news_sw.setProgress(0);
			if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
				news_sw.setBackgroundDrawable(d_setting_switch_bg_off);
			} else {
				news_sw.setBackground(d_setting_switch_bg_off);
			}
		}

		// クリックイベントのカスタム
		news_sw.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Releasing below half the max snaps to off, anything else to on, exactly as in
				// the shop version.
				Bundle bundle = new Bundle();

				// Offに変更
				if (news_sw.getProgress() < (news_sw.getMax() / 2.0)) {
					RootActivityImpl.user_data.setUser_Notice(false);
					news_sw.setProgress(0);
					bundle.putInt("NEWS_PUBLISH", 0);
					if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
						news_sw.setBackgroundDrawable(d_setting_switch_bg_off);
					} else {
						news_sw.setBackground(d_setting_switch_bg_off);
					}

				} // Onに変更
				else {
					RootActivityImpl.user_data.setUser_Notice(true);
					news_sw.setProgress(news_sw.getMax());
					bundle.putInt("NEWS_PUBLISH", 1);
					if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
						news_sw.setBackgroundDrawable(d_setting_switch_bg);
					} else {
						news_sw.setBackground(d_setting_switch_bg);
					}

				}
				// アプリ情報更新
				listener.send_event(TAG, "PUBLISH_UPDATE", bundle);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		fl = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
		fl.gravity = Gravity.TOP | Gravity.RIGHT;
		// In this version add_height includes the favorite frame, so the switch, transfer code and
		// help table move down when it is shown.
		fl.topMargin = (int) (1052 * pos_scale) + add_height;
		fl.leftMargin = (int) (450 * pos_scale);
		fl.rightMargin = (int) (25 * pos_scale);
		news_sw.setLayoutParams(fl);
		layout.addView(news_sw);

		// アプリ引継ぎコード挿入
		TextView text3 = new TextView(getActivity());

		text3.setInputType(InputType.TYPE_CLASS_TEXT);
		text3.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Allerta-Regular.ttf"));

		text3.setTextSize(23 * root.getIMAGE_SCALE());
		text3.setTextColor(Color.BLACK);
		text3.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		String alphabet = RootActivityImpl.user_data.getTransfer_Code();
		text3.setText(alphabet);

		fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		fl.gravity = Gravity.TOP | Gravity.RIGHT;
		fl.topMargin = (int) (1293 * pos_scale) + add_height;

		fl.rightMargin = (int) (25 * pos_scale);
		text3.setLayoutParams(fl);
		layout.addView(text3);

		// ヘルプ画面遷移設定
		TableLayout table = new TableLayout(getActivity());

		HelpTableRow cell1 = new HelpTableRow(getActivity());
		// The help table is built the same way, with the guide row only when isIntroduction is
		// set.
		table.addView(cell1.create_table_row(0));

		HelpTableRow cell2 = new HelpTableRow(getActivity());
		table.addView(cell2.create_table_row(1));

		// アプリイントロダクションの段数設定
		if (isIntroduction) {
			HelpTableRow cell3 = new HelpTableRow(getActivity());
			table.addView(cell3.create_table_row(2));
		}

		fl = new FrameLayout.LayoutParams(FP, ViewGroup.LayoutParams.WRAP_CONTENT);
		fl.gravity = Gravity.TOP;
		fl.topMargin = (int) (1490 * pos_scale) + add_height;
		fl.bottomMargin = (int) (150 * pos_scale);

		table.setLayoutParams(fl);
		layout.addView(table);
	}

	/**
	 * A TableRow that configures itself in create_table_row and returns itself; a second call on
	 * the same instance would add a second icon and text.
	 */
	private class HelpTableRow extends TableRow {

		public HelpTableRow(Context context) {
			super(context);
		}

		private TableRow create_table_row(final int index) {

			// Reads root, resource and listener from the enclosing fragment.
			float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

			// テーブルの背景設定
			File f = null;
			String txt = "";

			Bitmap bmp;
			// All three cell backgrounds are decoded on every call; the switch below picks the one
			// used.
			bmp = BitmapFactory.decodeFile(new File(ScreenPreference
					.getInstance(root.getApplicationContext())
					.getURLCommon_Common()
					+ "setting/stting_cell_bg_top.png").getAbsolutePath());
			Drawable d_stting_cell_bg_top = new BitmapDrawable(getResources(),
					bmp);
			bmp = BitmapFactory
					.decodeFile(new File(
							ScreenPreference.getInstance(
									root.getApplicationContext())
									.getURLCommon_Common()
									+ "setting/stting_cell_bg_center.png")
							.getAbsolutePath());
			Drawable d_stting_cell_bg_center = new BitmapDrawable(
					getResources(), bmp);
			bmp = BitmapFactory
					.decodeFile(new File(
							ScreenPreference.getInstance(
									root.getApplicationContext())
									.getURLCommon_Common()
									+ "setting/stting_cell_bg_bottom.png")
							.getAbsolutePath());
			Drawable d_stting_cell_bg_bottom = new BitmapDrawable(
					getResources(), bmp);

			// indexごとの行を設定
			switch (index) {
			// Index 0 takes the top background. Index 1 takes the center one when a guide row
			// follows and the bottom one otherwise, and index 2 always takes the bottom one. Any
			// other index leaves f null, so f.getAbsolutePath below throws NullPointerException;
			// only 0 to 2 are valid.
			case 0: // FAQ
				f = new File(ScreenPreference.getInstance(
						root.getApplicationContext()).getURLCommon_Common()
						+ "setting/setting_icon_faq.png");

				if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
					setBackgroundDrawable(d_stting_cell_bg_top);
				} else {
					setBackground(d_stting_cell_bg_top);
				}

				txt = resource.getString(R.string.setting_table_faq);

				break;
			case 1: // 使い方
				f = new File(ScreenPreference.getInstance(
						root.getApplicationContext()).getURLCommon_Common()
						+ "setting/setting_icon_howto.png");
				if (isIntroduction) {
					if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
						setBackgroundDrawable(d_stting_cell_bg_center);
					} else {
						setBackground(d_stting_cell_bg_center);
					}
				} else {
					if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
						setBackgroundDrawable(d_stting_cell_bg_bottom);
					} else {
						setBackground(d_stting_cell_bg_bottom);
					}
				}
				txt = resource.getString(R.string.setting_howto_app);

				break;
			case 2: // ガイド
				f = new File(ScreenPreference.getInstance(
						root.getApplicationContext()).getURLCommon_Common()
						+ "setting/setting_icon_guide.png");
				if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
					setBackgroundDrawable(d_stting_cell_bg_bottom);
				} else {
					setBackground(d_stting_cell_bg_bottom);
				}
				txt = resource.getString(R.string.app_guide);

				break;

			default:
				break;
			}

			// テーブルセル画像表示
			int padding = (int) (20 * pos_scale);

			ImageView image = new ImageView(getActivity());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The icon is resized by IMAGE_SCALE when it is not 1 and padded by 20 scaled pixels
			// on every side.
			Bitmap bmpf = BitmapFactory.decodeFile(f.getAbsolutePath());
			if (root.getIMAGE_SCALE() != 1.0f) {

				bmpf = CommonMethod.img_resize(bmpf, (bmpf.getWidth() * root
						.getIMAGE_SCALE()), (bmpf.getHeight() * root
						.getIMAGE_SCALE()));
			}
			image.setImageBitmap(bmpf);
			image.setPadding(padding, padding, padding, padding);

			// テーブルセル文字表示
			TextView text = new TextView(getActivity());
			// 15 sp times IMAGE_SCALE, truncated to an int, in bold on one line.
			text.setTextSize((int) (15 * root.getIMAGE_SCALE()));
			text.setTypeface(null, Typeface.BOLD);
			text.setGravity(Gravity.CENTER_VERTICAL);
			text.setTextColor(Color.parseColor("#5b5b5a"));
			text.setMaxLines(1);
			text.setText(txt);

			// Both cells fill the row height so CENTER_VERTICAL centers them; the text gets a
			// 30-pixel scaled gap from the icon.
			TableRow.LayoutParams tr = new TableRow.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, FP);
			tr.gravity = Gravity.CENTER_VERTICAL;
			addView(image, tr);
			TableRow.LayoutParams tr1 = new TableRow.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, FP);
			tr1.leftMargin = (int) (30 * pos_scale);
			addView(text, tr1);

			// A tap navigates through the listener: index 0 sends "move_faq", 1 sends
			// "move_howto", and every other index sends "move_guide".
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// FAQ画面遷移
					if (index == 0) {

						listener.move_page(TAG, "move_faq", null);

						// 使い方ページ
					} else if (index == 1) {

						listener.move_page(TAG, "move_howto", null);

						// ガイドページ
					} else {

						listener.move_page(TAG, "move_guide", null);

					}
				}
			});

			return this;
		}
	}

	/**
	 * A TableRow showing one favorite shop's name above a separator line; create_table_row builds
	 * it and returns the row itself.
	 */
	private class MenuTableRow extends TableRow {

		Bitmap bmp;
		PalletImageData img_get;
		ImageView image;

		public MenuTableRow(Context context) {
			super(context);
		}

		/**
		 * index is a position in shop_detail.getShop_Branch(), not a shop ID, and must be within
		 * that list's size.
		 */
		private TableRow create_table_row(final int index) {

			float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

			// セルの土台
			FrameLayout custom = new FrameLayout(getActivity());

			// 店舗名
			TextView title = new TextView(getActivity());

			// The name cell spans the device width and height_cell, so height_cell must be set
			// before rows are built; do_layout_ShopFavorite sets it just before its loop.
			FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
					(int) root.getDEVICE_WIDTH(), height_cell);
			// Long names stay on one line and are cut with an ellipsis at the end.
			title.setEllipsize(TextUtils.TruncateAt.END);
			title.setLayoutParams(fl);
			title.setSingleLine();
			title.setBackgroundColor(Color.parseColor("#FFFFFF"));
			title.setGravity(Gravity.CENTER_VERTICAL);
			title.setPadding((int) (root.getDEVICE_WIDTH() * 0.045),
					(int) (10 * pos_scale), (int) (15 * pos_scale),
					(int) (10 * pos_scale));
			title.setTextColor(Color.rgb(187, 187, 187));
			title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

			title.setText(((ShopDetailData) RootActivityImpl.shop_detail.getShop_Branch().get(index)).getShop_Name());

			custom.addView(title);

			// 店舗区切る画像
			File common_line = new File(ScreenPreference.getInstance(
					root.getApplicationContext()).getURLCommon_Common()
					+ "common/common_line.png");
			bmp = BitmapFactory.decodeFile(common_line.getAbsolutePath());
			if (root.getIMAGE_SCALE() != 1.0f) {
				// The separator is stretched to the device width, and its height is scaled only
				// when IMAGE_SCALE is not 1.
				bmp = CommonMethod.img_resize(bmp, root.getDEVICE_WIDTH(),
						(bmp.getHeight() * root.getIMAGE_SCALE()));
			}

			ImageView line = new ImageView(getActivity());
			line.setImageBitmap(bmp);
			line.setScaleType(ImageView.ScaleType.FIT_XY);
			fl = new FrameLayout.LayoutParams(FP, (int) (2 * pos_scale));
			fl.gravity = Gravity.TOP | Gravity.LEFT;
			// A topMargin of height_cell puts the 2-pixel scaled line directly below the name.
			fl.topMargin = height_cell;
			line.setLayoutParams(fl);
			custom.addView(line);

			addView(custom);

			return this;

		}
	}

	// TableLayout.LayoutParamsの作成
	private TableLayout.LayoutParams createParam(final int w, final int h) {
		// Fills the table in both directions.
		TableLayout.LayoutParams tl = new TableLayout.LayoutParams(FP, FP);
		return tl;
	}

	/**
	 * Called by PalletImageData after request_data. An info of "maintenance" is forwarded to the
	 * listener and no image is set; any other info means bmp holds the photo.
	 */
	@Override
	public void img_callback(final Bitmap bmp, String info) {

		if (info.equals("maintenance")) {
			listener.send_event(TAG, "maintenance", null);
		} else {
			// The photo is always passed through img_resize by IMAGE_SCALE; at 1.0 the size stays
			// the same.
			final Bitmap photo = CommonMethod.img_resize(bmp,
					(bmp.getWidth() * root.getIMAGE_SCALE()),
					(bmp.getHeight() * root.getIMAGE_SCALE()));

			// Posted to the main looper so the ImageView is changed on the UI thread, whichever
			// thread delivers the callback.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The null check covers a callback that arrives when no builder has created
					// user_photo.
					if (user_photo != null) {
						user_photo.setImageBitmap(photo);
					}
				}
			});
		}
	}

	/**
	 * Shows a photo supplied by the host, then announces it with "setting_img_regist". The bitmap
	 * is shrunk to fit the device width and then the device height, keeping its aspect ratio. When
	 * getDEVICE_WIDTH yields a float, a 2160 by 1620 bitmap on a 1080-wide screen gets scale 0.5
	 * and becomes 1080 by 810. Smaller bitmaps are used as given.
	 */
	public void setImage(Bitmap bmp, Uri uri) {
		Log.d(TAG, "setImage");

		if (bmp.getWidth() > root.getDEVICE_WIDTH()) {
			float scale = root.getDEVICE_WIDTH() / bmp.getWidth();
			bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * scale,
					bmp.getHeight() * scale);
		}

		if (bmp.getHeight() > root.getDEVICE_HEIGHT()) {
			float scale = root.getDEVICE_HEIGHT() / bmp.getHeight();
			bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * scale,
					bmp.getHeight() * scale);
		}

		// user_photo must already exist, that is, a builder must have run; otherwise this call
		// throws NullPointerException.
		user_photo.setImageBitmap(bmp);
		user_photo.invalidate();

		// The URI is kept only for update_uri; it is not written to user_data.
		user_photo_uri = uri;

		listener.send_event(TAG, "setting_img_regist", null);
	}

	/**
	 * Records the registered image ID in user_data, so the next build fetches that photo, and in
	 * photo_idx for get_photo_id.
	 */
	public void set_regist(int idx) {
		RootActivityImpl.user_data.setUser_Image_ID(idx);

		photo_idx = idx;

	}

	/**
	 * Returns the URI stored by setImage, or null if none was set.
	 */
	public Uri update_uri() {
		if (user_photo_uri != null) {
			return user_photo_uri;
		} else {
			return null;
		}
	}

	public int get_photo_id() {
		return photo_idx;
	}

	/**
	 * Passes the frame's bundle through unchanged as "FAVORITE_CHANGE".
	 */
	@Override
	public void change_favorite(Bundle bundle) {
		listener.send_event(TAG, "FAVORITE_CHANGE", bundle);

	}

}
