/*
 * Shows one shop news entry as a scrollable card. onCreate reads the id and category from the
 * arguments and picks the matching entry from the shared news list or the favorite list.
 * onCreateView paints the background, registers this fragment as the image callback, sends an
 * unread update and, when an entry was found, builds the card in do_layout. The card holds a
 * title, a date, a divider, an image, a dotted line, the body text and an optional target link,
 * and img_callback later fills in the requested image. When the entry has an image, a single tap
 * moves it into a full-screen frame and a double tap puts it back, with two flags keeping out taps
 * during a 500 ms window.
 */
package jp.gartador.yakinikusakura.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;
import jp.gartador.yakinikusakura.common.custom_layout.TouchImageView;
import jp.gartador.yakinikusakura.common.fragment.AbstractCommonFragment;
import jp.gartador.yakinikusakura.common.method.CommonMethod;
import jp.gartador.yakinikusakura.common.method.DebugLog;
import jp.gartador.yakinikusakura.common.method.EnhancedLinkMovementMethod;
import jp.gartador.yakinikusakura.data.ShopNewsDataList;
import jp.gartador.yakinikusakura.network.accessor.PalletImageData;
import jp.gartador.yakinikusakura.utils.ScreenPreference;

public class NewsDetailFragment extends AbstractCommonFragment implements
		PalletImageData.OnPalletImageDataCallbackListener, EnhancedLinkMovementMethod.OnUrlClickListener {

	/**
	 * Starts true and is cleared in do_layout only when the entry's image id is 0. It decides
	 * whether news_img is a plain ImageView or a TouchImageView with tap handlers.
	 */
	boolean isCheckImageNews = true;
	/**
	 * True while the image sits in the full-screen frame. A single tap enlarges only when this is
	 * false, and a double tap restores only when it is true.
	 */
	public boolean ischeckzoom = false;
	/**
	 * Cleared right after either transition and set back by hide_runnable 500 ms later, so taps in
	 * that window do nothing.
	 */
	public boolean ischeckdouble = true;
	Handler handler = new Handler();
	Runnable hide_runnable;
	GestureDetector.OnDoubleTapListener tap_listener;

	String news_date;
	int news_id;
	/**
	 * Only the value 2 switches the lookup to the favorite list; any other value uses the full
	 * list.
	 */
	int news_category; // 1.All category(default), 2.Favorite category

	// Global
	Resources resource;

	// Member
	RootActivityImpl root;
	RelativeLayout root_view;

	// object
	ImageView news_img;
	EditText title_txt;
	TextView date_text;
	/**
	 * Stays null when the id is -1, when no entry has a matching id, or when the fragment is
	 * re-created from saved state; onCreateView then skips do_layout.
	 */
	ShopNewsDataList.ShopNewsData news = null;
	ImageView calendar_bg;
	ImageView today_on;
	ImageView selected_on;
	Calendar cal;
	Date update_start = null;
	Date update_end = null;
	PalletImageData img_get;
	/**
	 * Set in do_layout to 200 dp in pixels, so 400 px at density 2.0. It is used both for the
	 * image slot height and for the fit ratio in img_callback.
	 */
	int img_height = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TAG = "NewsDetailFragment";

		// Arguments are read only on first creation; on re-creation the fields keep their
		// defaults, and root and resource stay null.
		if (savedInstanceState == null) {
			Bundle args = getArguments();
			news_date = args.getString("NEWS_DATE");

			news_id = args.getInt("NEWS_ID");
			// Falls back to 1 when the key is missing.
			news_category = args.getInt("NEWS_CATEGORY", 1);

			root = (RootActivityImpl) getActivity();
			resource = getActivity().getResources();

			// The "open_news" event carries the original arguments and is sent only when
			// check_unread_news returns true for this id.
			if (RootActivityImpl.user_data.check_unread_news(news_id)) {
				listener.send_event(TAG, "open_news", args);
			}

			if (news_id != -1) {
				ArrayList<ShopNewsDataList.ShopNewsData> news_list = RootActivityImpl.news_list
						.getNewsListData();
				if (news_category == 2)
					news_list = RootActivityImpl.news_list
							.getNewsFavoriteListData();
				// A linear scan that stops at the first entry with a matching id, so any later
				// duplicates are ignored.
				for (Iterator<ShopNewsDataList.ShopNewsData> iterator = news_list.iterator(); iterator
						.hasNext();) {
					ShopNewsDataList.ShopNewsData _news = iterator.next();
					if (_news.getNews_ID() == news_id) {
						news = _news;
						break;
					}
				}
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view tree is built only on first creation; otherwise root_view is returned as it
		// stands.
		if (savedInstanceState == null) {
			root_view = (RelativeLayout) getActivity().getLayoutInflater()
					.inflate(R.layout.fragment_news_detail, null);

			// Background
			File bg_wood_file = new File(ScreenPreference.getInstance(
					root.getApplicationContext()).getURLCommon_Common()
					+ "/common/bg_wood.png");
			Bitmap bitmap = BitmapFactory.decodeFile(bg_wood_file
					.getAbsolutePath());
			Drawable bg_drawable = new BitmapDrawable(resource, bitmap);
			// setBackground exists only from API 16, so older versions use setBackgroundDrawable.
			if (Integer.valueOf(Build.VERSION.SDK_INT) < 16) {
				root_view.setBackgroundDrawable(bg_drawable);
			} else {
				root_view.setBackground(bg_drawable);
			}

			// Image get common
			img_get = new PalletImageData(getActivity());
			// Must be registered before do_layout calls request_data, because img_callback is what
			// puts a bitmap into news_img.
			img_get.setOnPalletImageDataCallbackListener(this);

			// Set unread new => update
			update_unread();

			if (news != null) {
				do_layout();
			}
		}
		return root_view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Navigation buttons and the footer are set again on every resume, but only when onCreate
		// stored the activity.
		if (root != null) {
			root.pre_fragment = 5;
			root.move_end();
			if (root.fragment_navigation != null) {
				// left button
				root.fragment_navigation.set_left(1);
				root.fragment_navigation
						.set_left_action(1);
				// right button
				root.fragment_navigation
						.set_right(2);
				root.fragment_navigation
						.set_right_action(2);
			}

			// footer
			if (root.fragment_footer != null) {
				root.show_footer(false);
			}
			root.send_ga_screen(getActivity().getString(R.string.ga_news_detail));
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		DebugLog.print_mem();
	}

	@Override
	public void onDestroy() {
		// Drops the image background and the whole view tree and clears both references, so a late
		// img_callback finds news_img null and skips it.
		if (news_img != null) {
			if (Integer.valueOf(Build.VERSION.SDK_INT) < 16) {
				news_img.setBackgroundDrawable(null);
			} else {
				news_img.setBackground(null);
			}
			news_img = null;
		}

		if (root_view != null) {
			root_view.removeAllViews();
			root_view = null;
		}

		System.gc();
		super.onDestroy();
	}

	/**
	 * Sends the current news id under "NEWS_ID"; it needs no loaded entry, only news_id.
	 */
	public void update_unread() {
		Bundle bundle = new Bundle();
		bundle.putInt("NEWS_ID", news_id);
		listener.send_event(TAG, "news_unread_update", bundle);
	}

	/**
	 * Needs news, root and root_view to be set. It builds the card as a new vertical LinearLayout
	 * and appends it to news_detail_frame inside the scroll view.
	 */
	private void do_layout() {
		// root
		ScrollView scroll = (ScrollView) root_view.findViewById(R.id.scrollView1);
		FrameLayout layout = (FrameLayout) scroll.findViewById(R.id.news_detail_frame);
		final FrameLayout frame_img = (FrameLayout) root_view
				.findViewById(R.id.news_image_frame);
		final FrameLayout show_img = (FrameLayout) root_view
				.findViewById(R.id.show_img);
		final FrameLayout trans = (FrameLayout) root_view
				.findViewById(R.id.trans);

		// PARAM
		float align_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
		LinearLayout.LayoutParams llp;
		FrameLayout.LayoutParams flp;

		// root
		final LinearLayout news_root = new LinearLayout(getActivity());
		news_root.setBackgroundColor(Color.WHITE);
		// The border resource replaces the white color set just before it as the background.
		news_root.setBackgroundResource(R.drawable.frame_border);
		news_root.setOrientation(LinearLayout.VERTICAL);

		int margin_lr = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5,
				getActivity().getResources().getDisplayMetrics());
		img_height = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 200,
				getActivity().getResources().getDisplayMetrics());
		final int margin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 15,
				getActivity().getResources().getDisplayMetrics());
		// Truncated to int and passed to setTextSize, which reads it as sp; an image scale of 1.5
		// gives 18.
		int font_main_size = (int) (12 * root.getIMAGE_SCALE());

		// VIEW
		TextView news_title = new TextView(getActivity()); // title
		final TextView news_text = new TextView(getActivity()); // text
		final TextView news_target = new TextView(getActivity()); // target

		// title
		news_title.setTextSize((int) (17 * root.getIMAGE_SCALE()));
		news_title.setTypeface(null, Typeface.BOLD);
		news_title.setTextColor(Color.rgb(0x44, 0x44, 0x44));
		news_title.setText(news.getNews_Title());

		llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llp.setMargins(margin, margin, margin, 0);
		news_title.setLayoutParams(llp);
		news_root.addView(news_title);

		// date
		TextView news_date_tv = new TextView(getActivity());

		news_date_tv.setTextSize((int) (12 * root.getIMAGE_SCALE()));
		news_date_tv.setTypeface(null, Typeface.BOLD);
		news_date_tv.setEllipsize(TextUtils.TruncateAt.END);
		news_date_tv.setTextColor(Color.rgb(0x98, 0x95, 0x86));

		// Set locale date string
		if ((Locale.getDefault().toString().contains("ja") || Locale
				.getDefault().toString().equals("zh_TW"))) {
			news_date = news.getNews_Reserve_Year() + "/"
					+ news.getNews_Reserve_Month() + "/"
					+ news.getNews_Reserve_Day();
		}else if (Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")){
			news_date = news.getNews_Reserve_Day() + "/" + news.getNews_Reserve_Month()
			+ "/" + news.getNews_Reserve_Year();
		}
		else
			news_date = news.getNews_Reserve_Month() + "/"
					+ news.getNews_Reserve_Day() + "/"
					+ news.getNews_Reserve_Year();
		news_date_tv.setText(news_date);

		llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llp.setMargins(margin, margin / 3, margin, 0);
		news_date_tv.setLayoutParams(llp);
		news_root.addView(news_date_tv);

		// line
		File line_img_file = new File(ScreenPreference.getInstance(
				root.getApplicationContext()).getURLCommon_Common()
				+ "common/common_line.png");
		Bitmap line_img = BitmapFactory.decodeFile(line_img_file
				.getAbsolutePath());
		// Rescaled only when the image scale is not 1. The width becomes the device width and the
		// height is the original height times the scale, so 2 px at scale 1.5 becomes 3.
		if (root.getIMAGE_SCALE() != 1.0f)
			line_img = CommonMethod.img_resize(line_img,
					root.getDEVICE_WIDTH(), line_img.getHeight()
							* root.getIMAGE_SCALE());

		ImageView line_img_iv = new ImageView(getActivity());
		final ImageView news_target_dot = new ImageView(getActivity()); // dot
		line_img_iv.setImageBitmap(null);
		if (!line_img.isRecycled()) {
			line_img_iv.setImageBitmap(line_img);
			line_img_iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		// The divider is always 1 px tall, whatever the bitmap height is.
		llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		llp.topMargin = (int) (10 * align_scale);
		line_img_iv.setLayoutParams(llp);
		news_root.addView(line_img_iv);

		// null image
		if (news.getNews_Img_ID() == 0) {
			isCheckImageNews = false;
		}

		if (!isCheckImageNews)
			news_img = new ImageView(getActivity());
		else
			news_img = new TouchImageView(getActivity());
		news_img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		news_img.setBackgroundColor(Color.rgb(0xDC, 0xD9, 0xD4));
		news_img.setImageBitmap(null);
		if (news.getNews_Img_ID() > 0) {
			// Load image from server
			String img_id = String.valueOf(news.getNews_Img_ID());
			// Passes the query "id=<id>" and the id string. No bitmap is set here.
			img_get.request_data(getActivity(), "id=" + img_id, img_id);
		}

		// The slot is 86% of the device width, so 928 px on a 1080 px device (928.8 truncated),
		// and img_height tall.
		llp = new LinearLayout.LayoutParams(
				(int) (root.getDEVICE_WIDTH() * 0.86), img_height);
		llp.gravity = Gravity.CENTER_HORIZONTAL;
		llp.setMargins(margin, margin, margin, margin);
		news_img.setLayoutParams(llp);
		if (isCheckImageNews) {

			((TouchImageView) news_img)
					.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

						@Override
						public boolean onSingleTapConfirmed(MotionEvent e) {
							// Single tap: move the image into the full screen frame
							if (ischeckdouble && !ischeckzoom) {

								LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.MATCH_PARENT);
								news_img.setLayoutParams(llp);
								news_img.setBackgroundColor(Color.TRANSPARENT);

								// A view can have only one parent, so it must leave news_root
								// before frame_img.addView, or addView throws
								// IllegalStateException.
								news_root.removeView(news_img);
								trans.setVisibility(View.VISIBLE);
								frame_img.addView(news_img);
								frame_img.setVisibility(View.VISIBLE);
								ischeckzoom = true;

								ischeckdouble = false;

								show_img.setVisibility(View.VISIBLE);
								show_img.bringToFront();
								frame_img.bringToFront();

								hide_runnable = new Runnable() {
									@Override
									public void run() {
										show_img.setVisibility(View.GONE);
										ischeckdouble = true;
									}
								};
								// Delay 0.5 seconds
								handler.postDelayed(hide_runnable, 500);
							}
							return false;
						}

						@Override
						public boolean onDoubleTapEvent(MotionEvent e) {
							return false;
						}

						@Override
						public boolean onDoubleTap(MotionEvent e) {
							// Double tap: put the image back into the news content
							if (ischeckdouble && ischeckzoom) {
								news_root.removeView(news_text);
								news_root.removeView(news_target);
								news_root.removeView(news_target_dot);

								LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
										(int) (root.getDEVICE_WIDTH() * 0.86),
										img_height);
								llp.gravity = Gravity.CENTER_HORIZONTAL;
								llp.setMargins(margin, margin, margin, margin);
								news_img.setLayoutParams(llp);
								news_img.setBackgroundColor(Color.rgb(0xDC,
										0xD9, 0xD4));
								frame_img.removeView(news_img);
								news_root.addView(news_img);
								news_root.addView(news_text);
								news_root.addView(news_target);
								news_root.addView(news_target_dot);
								trans.setVisibility(View.INVISIBLE);
								frame_img.setVisibility(View.INVISIBLE);
								show_img.setVisibility(View.VISIBLE);
								ischeckdouble = false;
								show_img.bringToFront();

								hide_runnable = new Runnable() {
									@Override
									public void run() {
										show_img.setVisibility(View.GONE);
										ischeckdouble = true;
									}
								};
								// Delay 0.5 seconds
								handler.postDelayed(hide_runnable, 500);
								// Cleared only after the runnable is posted; ischeckdouble still
								// blocks a new single tap until the runnable runs.
								ischeckzoom = false;
								
							}
							return false;
						}

					});
		}

		news_root.addView(news_img);

		// dot
		File dot_img_file = new File(ScreenPreference.getInstance(
				root.getApplicationContext()).getURLCommon_Common()
				+ "common/common_dot_line.png");
		// Reuses line_img for the dotted-line bitmap, resized by the same rule as the divider.
		line_img = BitmapFactory.decodeFile(dot_img_file.getAbsolutePath());

		if (root.getIMAGE_SCALE() != 1.0f) {
			line_img = CommonMethod
					.img_resize(line_img, root.getDEVICE_WIDTH(),
							line_img.getHeight() * root.getIMAGE_SCALE());
		}

		news_target_dot.setImageBitmap(null);
		if (!line_img.isRecycled())
			news_target_dot.setImageBitmap(line_img);

		// The height follows the bitmap height after any resize.
		llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				line_img.getHeight());
		news_target_dot.setLayoutParams(llp);
		news_root.addView(news_target_dot);

		// text

		news_text.setTextSize(font_main_size);
		news_text.setMaxLines(Integer.MAX_VALUE);
		news_text.setEllipsize(null);
		// Adds 1.3 px and multiplies line height by 1.3.
		news_text.setLineSpacing(1.3f, 1.3f);
		news_text.setTextColor(Color.rgb(0x5B, 0x5B, 0x5B));
		String text_str = news.getNews_Text();
		// The body passes through root.setAutolinkURL before display; URL taps go through the
		// movement method set below.
		news_text.setText(root.setAutolinkURL(text_str));
		llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llp.setMargins(margin, margin, margin, 0);
		news_text.setLayoutParams(llp);

		news_text.setLinksClickable(true);
		news_root.addView(news_text);

		// text click
		EnhancedLinkMovementMethod text_movement = (EnhancedLinkMovementMethod) EnhancedLinkMovementMethod
				.getInstance();
		text_movement.setOnUrlClickListener(this);
		news_text.setMovementMethod(text_movement);

		// target

		news_target.setTextSize(font_main_size);
		news_target.setMaxLines(Integer.MAX_VALUE);
		news_target.setEllipsize(null);
		news_target.setTextColor(Color.rgb(0x5B, 0x5B, 0x5B));
		String target_str = "";
		CharSequence target_spanned = "";
		// Target text gets a trailing newline. When a URL exists, newlines become <br> and an
		// anchor is appended before HTML parsing. For example, target "A\nB" with URL U becomes
		// "A<br>B<br><a href="U">U</a>".
		if (!news.getNews_Target().equals("")) {
			target_str = news.getNews_Target() + "\n";
		}
		if (!news.getNews_Target_Url().equals("")) {
			target_str = target_str.replace("\n", "<br>");
			target_str += "<a href=\"" + news.getNews_Target_Url() + "\">"
					+ news.getNews_Target_Url() + "</a>";
			target_spanned = Html.fromHtml(target_str);
		}

		// The view is added only when there is a target text or a URL. With text but no URL,
		// target_spanned stays empty, so mask 1 (Linkify.WEB_URLS) links any plain URLs in the
		// text.
		if (!target_str.equals("")) {
			// if fromhtml has setting link then add it to view else create a
			// new link.
			if (target_spanned.length() != 0) {
				news_target.setText(target_spanned);
			} else {
				news_target.setAutoLinkMask(1);
				news_target.setText(target_str);
			}

			llp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			llp.setMargins(margin, margin * 2, margin, margin * 2);
			news_target.setLayoutParams(llp);

			news_root.addView(news_target);
		}

		// target click
		EnhancedLinkMovementMethod target_movement = (EnhancedLinkMovementMethod) EnhancedLinkMovementMethod
				.getInstance();
		target_movement.setOnUrlClickListener(this);
		news_target.setMovementMethod(target_movement);

		// SET BG
		int ft_margin = CommonMethod.px2dip(getActivity(), 60);
		news_root.setPadding(0, 0, 0, ft_margin);

		// LAY PARAM
		flp = new FrameLayout.LayoutParams((int) (root.getDEVICE_WIDTH() * 0.95),
				FrameLayout.LayoutParams.WRAP_CONTENT);
		flp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		flp.topMargin = (int) (23 * align_scale);
		flp.leftMargin = margin_lr;
		flp.rightMargin = margin_lr;
		flp.bottomMargin = (int) (23 * align_scale);
		news_root.setLayoutParams(flp);

		layout.addView(news_root);

	}

	@Override
	public void img_callback(Bitmap img, String img_id) {
		// read images
		if (img_id.equals("maintenance")) {
			listener.send_event(TAG, "maintenance", null);
		} else if (img != null) {
			Bitmap bitmap = img;
			int img_width = (int) (root.getDEVICE_WIDTH() * 0.86);
			// x and y are the ratios that fit the bitmap into the slot, and the smaller one is
			// taken and multiplied by a width-based factor. On a 1080 px device with img_height
			// 400, the slot is 928×400. An 800×600 bitmap gives x ≈ 1.16 and y ≈ 0.667, so min
			// 0.667 × 1.5 returns it at about 800×600.
			float x = (float) img_width / bitmap.getWidth();
			float y = (float) img_height / bitmap.getHeight();
			float resizeNews;

			float width = root.getDEVICE_WIDTH();
			// extra resize factor chosen by screen width
			if (width <= 540) {
				resizeNews = 3;
			} else if ((width <= 800) && (width > 540)) {
				resizeNews = 2;
			} else {
				resizeNews = (float) 1.5;
			}

			float value = Math.min(x, y);
			// A zero ratio skips resizing and keeps the original bitmap.
			if (value != 0) {
				bitmap = CommonMethod.img_resize(bitmap, (value
						* bitmap.getWidth() * resizeNews), (value
						* bitmap.getHeight() * resizeNews));
			}

			// Skipped once onDestroy has nulled news_img, or when the resize gave a null or
			// recycled bitmap.
			if (news_img != null && bitmap != null && !bitmap.isRecycled())
				try {
					news_img.setImageBitmap(bitmap);
				} catch (RuntimeException e) {
				}
		}
	}

	@Override
	public void onUrlClick(TextView textView, Uri resourceUri) {
		Bundle bundle = new Bundle();
		bundle.putString("MOVE_URL", resourceUri.toString());
		bundle.putString("ACCESS", "1");
		listener.move_page(TAG, "move_web", bundle);

	}

	/**
	 * onClick only logs the URL under TAG and opens nothing.
	 */
	private class LinkSpan extends URLSpan {
		private LinkSpan(String pUrl) {
			super(pUrl);
		}

		@Override
		public void onClick(View v) {
			String url = getURL();
			Log.v(TAG, "url " + url);
		}
	}

}
