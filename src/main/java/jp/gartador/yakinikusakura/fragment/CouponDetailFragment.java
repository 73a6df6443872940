/*
 * Shows the detail screen for one coupon. onCreate finds the coupon named by the COUPON_ID
 * argument in the shared coupon list and picks its validity dates. onCreateView inflates the
 * screen and starts a thread whose run() waits 400 ms and then, on the main looper, builds either
 * a scratch seal (for an unscratched promotion coupon) or the full coupon card. The inner
 * CouponDetail builds the card and drives a one-second countdown Timer toward end_date, using a
 * server clock estimated from the stored dates; mTimer being non-null is the shared sign that this
 * countdown is live. The use button checks the start date and sends COUPON_USE, and the host's
 * answer comes back through coupon_update, which stamps the card or retries. ScratchView erases
 * its seal under the finger and reports scratch_clear when a touch lands on an already cleared
 * pixel.
 */
package jp.gartador.yakinikusakura.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;
import jp.gartador.yakinikusakura.common.fragment.AbstractCommonFragment;
import jp.gartador.yakinikusakura.common.method.CommonMethod;
import jp.gartador.yakinikusakura.common.method.EnhancedLinkMovementMethod;
import jp.gartador.yakinikusakura.data.CouponDataList;
import jp.gartador.yakinikusakura.network.accessor.PalletImageData;
import jp.gartador.yakinikusakura.utils.ScreenPreference;

public class CouponDetailFragment extends AbstractCommonFragment
		implements Runnable, EnhancedLinkMovementMethod.OnUrlClickListener {

	/**
	 * Host activity, cast once in onCreate. The layout code reads scale factors, device width and
	 * ScreenPreference through it, so that code needs onCreate to have run with a null saved
	 * state.
	 */
	RootActivityImpl root;
	Resources resource;
	/**
	 * Inflated container for the whole screen. onDestroy sets it to null, and the delayed
	 * main-thread runnable in run() checks for that before building anything.
	 */
	RelativeLayout root_view;
	/**
	 * Raw display width in pixels. The counter text uses larger sizes when it is exactly 1440.
	 */
	int widthPixels;
	/**
	 * Count of consecutive failed COUPON_USE replies. coupon_update resends while it is below 5
	 * and resets it to 0 when it gives up.
	 */
	int error_count = 0;
	/**
	 * Link movement method for coupon_txt, with this fragment registered as its URL listener so
	 * that link taps reach onUrlClick.
	 */
	EnhancedLinkMovementMethod movement;
	/**
	 * Coupon body text. It is created in onCreateView with web-URL autolinking and filled later by
	 * create_coupon_detail.
	 */
	TextView coupon_txt;
	/**
	 * Card built by do_layout. coupon_update calls into it, so a use result must not arrive before
	 * do_layout has run.
	 */
	CouponDetail detail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This tag identifies the fragment in every send_event and move_page call it makes.
		TAG = "CouponDetailFragment";

		// Setup runs only on a fresh creation. After a restore, root, resource, coupon and the
		// dates stay unset.
		if( savedInstanceState == null )
		{
			root = (RootActivityImpl)getActivity();
			resource = getActivity().getResources();
			// The spinner shown here is hidden by the delayed runnable in run(), either after the
			// layout is built or when the coupon is missing.
			root.show_spinner(true);

			DisplayMetrics dm = getResources().getDisplayMetrics();
			widthPixels = dm.widthPixels;

			Bundle bundle = getArguments();
			// A value of -1 skips the lookup below, so coupon stays null and run() only hides the
			// spinner.
			coupon_id = bundle.getInt("COUPON_ID");

			// An unread coupon is reported to the host with the same argument bundle, so the host
			// knows which id to mark.
			if(RootActivityImpl.user_data.check_unread_coupon(coupon_id))
			{
				listener.send_event(TAG, "update_unread_coupon", bundle);
			}

			if(coupon_id != -1)
			{
				// Linear scan of the shared list; the first coupon with a matching id wins, and no
				// match leaves coupon null.
				for(CouponDataList.CouponData item:RootActivityImpl.coupon_list.getCoupon_Data_List())
				{
					if(item.getCoupon_Id() == coupon_id) {
						coupon = item;
						break;
					}
				}
			}

			if( coupon != null )
			{
				// Birthday, stamp and install coupons carry their own per-user dates. Every other
				// type uses the dates of its shared base coupon.
				if (coupon.getCoupon_Base().getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_BIRTH ||
					coupon.getCoupon_Base().getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_STAMP ||
					coupon.getCoupon_Base().getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_INSTALL ) {
					Log.v(TAG, "COUPON_ STAMP");
					start_date = coupon.getCoupon_Start_Date();
					end_date = coupon.getCoupon_End_Date();
					// A start equal to the end is treated as no end. A null end_date later means
					// the unlimited text and no countdown. start_date must be non-null here for
					// compareTo.
					if (end_date != null && start_date.compareTo(end_date) == 0) {
						end_date = null;
					}
				} else {
					start_date = coupon.getCoupon_Base().getCoupon_Start_Date();
					end_date = coupon.getCoupon_Base().getCoupon_End_Date();
				}
			}
		}
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only a fresh view state inflates the layout and starts the loader thread; otherwise the
        // existing root_view is returned as it is.
        if (savedInstanceState == null) {
            root_view = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_coupon_detail, null);

            // The wood background is read from the getURLCommon_Common directory and decoded from
            // the file on each fresh view.
            File bg_wood = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "common/bg_wood.png");
            Bitmap bmp = BitmapFactory.decodeFile(bg_wood.getAbsolutePath());
            Drawable d = new BitmapDrawable(getResources(), bmp);
            // setBackground exists only from API 16, so older devices use the deprecated
            // setBackgroundDrawable. The same split appears everywhere a background is set.
            if( Build.VERSION.SDK_INT < 16 ) {
                root_view.setBackgroundDrawable(d);
            } else {
                root_view.setBackground(d);
            }

            coupon_txt = new TextView(getActivity());
            coupon_txt.setAutoLinkMask(Linkify.WEB_URLS);
            coupon_txt.setLinksClickable(true);
            // The cast assumes getInstance returns an EnhancedLinkMovementMethod; this fragment
            // then becomes its URL click listener.
            movement = (EnhancedLinkMovementMethod) EnhancedLinkMovementMethod.getInstance();
            movement.setOnUrlClickListener(this);

            // run() executes on this new thread and hands the real layout work to the main looper
            // after a short delay.
            Thread thread = new Thread(this);
            thread.start();
        }
        return root_view;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// root is null when the fragment was recreated from saved state, so navigation setup is
		// skipped then.
		if(root != null) {
			root.move_end();
			// isbirthday is cleared on every resume and set again only by do_layout for birthday
			// coupons. Its value during the use check therefore depends on whether do_layout ran
			// after the latest resume.
			isbirthday = false;

			if(root.fragment_navigation!=null) {
				root.fragment_navigation.set_left(1);
				root.fragment_navigation.set_left_action(1);
				root.fragment_navigation.set_right(2);
				root.fragment_navigation.set_right_action(2);
			}
			if(root.fragment_footer!=null) {
				// Marks footer item 1 as selected and makes sure the footer is visible on this
				// screen.
				root.fragment_footer.root.fragment_footer.set_selected(1);
				root.show_footer(true);
			}
		}
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");

		// Cancelling the countdown first stops further ticks, which would otherwise post text
		// updates to views of a destroyed fragment.
		if( mTimer != null ) {
			mTimer.cancel();
			mTimer = null;
		}

		// Clearing and nulling root_view also makes a still-pending runnable from run() return
		// without building anything.
		if( root_view != null ) {
			root_view.removeAllViews();
			root_view = null;
		}

		super.onDestroy();
	}

	/**
	 * Coupon id from the arguments. It is put back into every COUPON_USE bundle.
	 */
	int coupon_id = 0;
	/**
	 * True only for birthday coupons once do_layout has run. It lets the use check skip the
	 * start-date test and changes how the counter measures time.
	 */
	boolean isbirthday = false;
	/**
	 * Validity period chosen in onCreate. start_date must be non-null once a coupon is found,
	 * because the use check and the counter read it directly; a null end_date means no expiry.
	 */
	private Date start_date;
	private Date end_date;
	/**
	 * Coupon found in the shared list, or null when no id matched.
	 */
	CouponDataList.CouponData coupon;

	/**
	 * Countdown timer. It is non-null exactly while a countdown runs, and coupon_update, start,
	 * stop and isValidate all branch on that.
	 */
	Timer mTimer = null;
	/**
	 * Created together with the fragment, so it is bound to the looper of the thread that
	 * constructed it. Timer ticks post their UI work through it.
	 */
	Handler mHandler = new Handler();

	/**
	 * Estimated current server time in ms: device now minus (getTimeApp minus the coupon's server
	 * date). create_coupon_detail, start and stop recompute it, and each tick advances it by 1000
	 * ms.
	 */
	long time_abc;

	/**
	 * Loader thread body. It sleeps 400 ms, then posts the layout work to the main looper because
	 * views may only be touched there. Any exception, including an interrupt during the sleep, is
	 * printed and nothing is posted.
	 */
	public void run() {
		try {
			Thread.sleep(400);
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The fragment may have been detached or its view destroyed during the wait;
					// in that case nothing is built.
					if( getActivity() == null || root_view == null ) {
						return;
					}
					if( coupon == null ) {
						root.show_spinner(false);
						return;
					}
					// An unscratched promotion coupon shows the scratch seal first. Every other
					// case, including a promotion that was already scratched, shows the card.
					if( coupon.getCoupon_Base().getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_PROMOTION && !coupon.getCoupon_Scratch()) {
						do_scratch();
					} else {
						do_layout();
					}
					root.show_spinner(false);
					root.send_ga_screen(getActivity().getString(R.string.ga_coupon_detail));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	long start_time = 0 ;
	// クーポン使用
	private View.OnClickListener use_listener = new View.OnClickListener() {
		// Use-button handler. It estimates the server's current time and refuses use before the
		// coupon's start. Example: server date 10:00:00, getTimeApp 09:59:50 and device now
		// 10:00:20 give subtime 30 s and an estimated server now of 10:00:30. A start of 10:01:00
		// then fails the check, and the invalid dialog appears unless isbirthday is set.
		public void onClick(View view) {

			Calendar c = Calendar.getInstance();
			long seconds = c.getTimeInMillis();
			long timestartapp = ScreenPreference.getInstance(root.getApplicationContext()).getTimeApp();
			long subtime = seconds - timestartapp;

			long timestart = start_date.getTime();
			long time_cur = coupon.getCoupon_Date_Sever().getTime();
			boolean check_current;
			// The comparison is strict, so an estimated time exactly equal to the start still
			// counts as not started.
			if(time_cur + subtime > timestart)
			{
				check_current = true;
			}else{
				check_current = false;
			}
			// 現在日時がクーポンの開始時間を過ぎているかチェックする（誕生日クーポンは除く）
			if(!check_current && !isbirthday) {
				String title = resource.getString(R.string.dialog_confirm_title);
				String mes = resource.getString(R.string.dialog_coupon_invalid);
				String button_close = resource.getString(R.string.dialog_button_close);

				// The invalid notice has only a close button that does nothing more than dismiss.
				AlertDialog alert = new AlertDialog.Builder(getActivity())
						.setTitle(title)
						.setMessage(mes)
						.setPositiveButton(button_close, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						})
						.show();
				// Setting the dialog non-cancelable means the back key cannot dismiss it; only its
				// button closes it.
				alert.setCancelable(false);

			}
			else
			{
				// クーポンが有効である場合　使用ダイアログを提示する
				String title = resource.getString(R.string.dialog_confirm_title);
				String mes = resource.getString(R.string.dialog_coupon_use);
				String button_yes = resource.getString(R.string.dialog_button_yes);
				String button_no = resource.getString(R.string.dialog_button_no);

				AlertDialog alert = new AlertDialog.Builder(getActivity())
						.setTitle(title)
						.setMessage(mes)
						.setPositiveButton(button_yes, new DialogInterface.OnClickListener() {
							// On confirmation the analytics action is logged first, then
							// COUPON_USE is sent; the host performs the use and answers through
							// coupon_update.
							public void onClick(DialogInterface dialog, int id) {

								root.send_ga_action(
										getActivity().getString(R.string.ga_coupon_detail),
										getActivity().getString(R.string.ga_coupon_use_act),
										getActivity().getString(R.string.ga_coupon_use));

								Bundle bundle = new Bundle();
								bundle.putInt("COUPON_ID", coupon_id);
								listener.send_event(TAG, "COUPON_USE",bundle);
							}
						})
						.setNegativeButton(button_no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						})
						.show();
				alert.setCancelable(false);
			}
		}
	};

	long time_current;

	// クーポン使用情報更新完了
	public void coupon_update( boolean isSuccess ) {

    	// Receives the host's result for COUPON_USE. On success, a running countdown is stopped
    	// with isUsed true, which stamps the card; with no countdown, the stamp is pushed
    	// directly.
    	if( isSuccess ) {
			if( mTimer != null ) {
				detail.stop(true);
			}
			else {

				detail.push_stamp();
			}
		} else {
            // Failures one to five resend COUPON_USE with the same id. The sixth shows the error
            // dialog and resets the counter, so a later attempt gets five retries again.
            if(error_count < 5 ) {
                error_count++;
                Bundle bundle = new Bundle();
                bundle.putInt("COUPON_ID", coupon_id);
                listener.send_event(TAG, "COUPON_USE",bundle);
            } else {
                String title = resource.getString(R.string.dialog_error_title);
                String mes = resource.getString(R.string.dialog_coupon_use_error);
                error_count = 0;
                show(title, mes);
            }
        }
	}

    // エラー文出力
    public void show(String title, String message) {
        // Non-cancelable dialog with a single close button that only dismisses. It is used here
        // for the final use error.
        String button = resource.getString(R.string.dialog_button_close);

        AlertDialog alert = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .show();
        alert.setCancelable(false);
    }

    // スクラッチへ移動する
	public void move_scratch() {
		// Asks the host to open the scratch page for the current coupon; coupon must be non-null.
		Bundle bundle = new Bundle();
		bundle.putInt("COUPON_ID", coupon.getCoupon_Id());
		listener.move_page(TAG, "move_scratch", bundle);
	}

	// スクラッチを描画する
	private void do_scratch() {

    	// Scratch mode replaces the wood background with a solid color. It then stacks two layers
    	// in the detail frame: the hit image underneath and a ScratchView seal on top, placed 15
    	// scaled units higher.
    	if( Build.VERSION.SDK_INT < 16 ) {
    		root_view.setBackgroundDrawable(null);
    	} else {
    		root_view.setBackground( null );
    	}

		root_view.setBackgroundColor(Color.parseColor("#C61511"));

		// Product of the window and image scales. Layout offsets are multiplied by it, so 120
		// becomes 180 px when the product is 1.5.
		float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

    	ScrollView scroll = (ScrollView) root_view.findViewById(R.id.scrollView1);
		FrameLayout layout = (FrameLayout) scroll.findViewById(R.id.coupon_detail_frame);

		try {
			// The hit image comes from the getURLCommon directory, while the seal and the card
			// images come from getURLCommon_Common.
			File coupon_scratch_hit = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "coupon/coupon_scratch_hit.png");
			Bitmap bmp = BitmapFactory.decodeFile(coupon_scratch_hit.getAbsolutePath());
			
			// A scale of 1.0 keeps the decoded size. Any other scale multiplies both sides, so a
			// 300x200 image at 1.5 becomes 450x300.
			if( root.getIMAGE_SCALE() != 1.0f ) {
				float new_width = (float)bmp.getWidth() * root.getIMAGE_SCALE();
				float new_height = (float)bmp.getHeight() * root.getIMAGE_SCALE();
				bmp = CommonMethod.img_resize(bmp, new_width, new_height);
			}
			
			ImageView image = new ImageView(getActivity());
			image.setImageBitmap(bmp);
			
			FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
			fl.gravity = Gravity.CENTER_HORIZONTAL;

			fl.topMargin = (int)( 120 * pos_scale );
			image.setLayoutParams(fl);
			layout.addView(image);

			File coupon_scratch_seal = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "coupon/coupon_scratch_seal.png");
			// The seal is decoded here only to give the ScratchView the seal's exact size;
			// ScratchView decodes its own copy to draw.
			bmp = BitmapFactory.decodeFile(coupon_scratch_seal.getAbsolutePath());
			
			if( root.getIMAGE_SCALE() != 1.0f ) {
				float new_width = (float)bmp.getWidth() * root.getIMAGE_SCALE();
				float new_height = (float)bmp.getHeight() * root.getIMAGE_SCALE();
				bmp = CommonMethod.img_resize(bmp, new_width, new_height);
			}

			ScratchView draw = new ScratchView(getActivity());
			fl = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
			fl.gravity = Gravity.CENTER_HORIZONTAL;

			fl.topMargin = (int)( 105 * pos_scale );
			draw.setLayoutParams(fl);

			layout.addView(draw);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// クーポンレイアウト描画
	private void do_layout() {


		// Builds the card as one vertical column: a type-colored top edge, the CouponDetail body,
		// a bottom edge and a button row. It then adds the column to the detail frame and starts
		// the countdown. start() must follow create_coupon_detail because it needs count_time from
		// it.
		float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

		// count is always 0 here, so the top edge's left margin reduces to 16 times the image
		// scale.
		int count = 0;
		ScrollView scroll = (ScrollView) root_view.findViewById(R.id.scrollView1);
		FrameLayout layout = (FrameLayout) scroll.findViewById(R.id.coupon_detail_frame);

		LinearLayout linear = new LinearLayout(getActivity());
		linear.setOrientation(LinearLayout.VERTICAL);

		File f = null;
		// isbirthday is set in this chain before create_coupon_detail runs, because the counter
		// computation there reads it.
		if( coupon.getCoupon_Base().getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_NORMAL ) {
			f = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "coupon/coupon_box_pat_upper_red.png");
		} else if( coupon.getCoupon_Base().getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_BIRTH ) {
			isbirthday = true;
			f = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "coupon/coupon_box_pat_upper_pink.png");
		}else if( coupon.getCoupon_Base().getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_PROMOTION ) {
			f = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "coupon/coupon_box_pat_upper_gold.png");
		}else if( coupon.getCoupon_Base().getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_STAMP ) {
			f = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "coupon/coupon_box_pat_upper_blue.png");
		}else if( coupon.getCoupon_Base().getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_INSTALL ) {
			f = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "coupon/coupon_box_pat_upper_green.png");
		}

		Bitmap bmp = BitmapFactory.decodeFile(f.getAbsolutePath());

		// 標準ではスケールされているので標準のイメージサイズ変更をしない
		if( root.getIMAGE_SCALE() != 1.0f ) {
			float new_width = (float)bmp.getWidth() * root.getIMAGE_SCALE();
			float new_height = (float)bmp.getHeight() * root.getIMAGE_SCALE();
			bmp = CommonMethod.img_resize(bmp, new_width, new_height);
		}

		// The card leaves 16 scaled px on each side. A 1080 px device at image scale 1.5 gives
		// 1080 − 48 = 1032.
		float base_width = (root.getDEVICE_WIDTH() - 32 * root.getIMAGE_SCALE());

		BitmapDrawable tile = new BitmapDrawable(resource, bmp);

		ImageView upper = new ImageView(getActivity());

		if( Build.VERSION.SDK_INT < 16 ) {
			upper.setBackgroundDrawable(tile);
		} else {
			upper.setBackground( tile );
		}

		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams((int)base_width, FrameLayout.LayoutParams.WRAP_CONTENT);
		fl.topMargin = (int)(30 * pos_scale);
		fl.leftMargin = (int)(16 * root.getIMAGE_SCALE() + bmp.getWidth() * count);
		upper.setLayoutParams(fl);

		linear.addView(upper);
		
		// The detail view must be created after the dates and isbirthday are final, because
		// create_coupon_detail reads them while building.
		detail = new CouponDetail(getActivity());
		LinearLayout frame = detail.create_coupon_detail();
		linear.addView(frame);

		// 詳細部分の１番下
		LinearLayout bottom_frame = new LinearLayout(getActivity());
		bottom_frame.setOrientation(LinearLayout.HORIZONTAL);

		bmp = BitmapFactory.decodeFile(
				new File(ScreenPreference.getInstance(root.getApplicationContext())
						.getURLCommon_Common() + "coupon/coupon_box_pat_under.png")
						.getAbsolutePath());

		if( root.getIMAGE_SCALE() != 1.0f ) {
			float new_width = (float)bmp.getWidth() * root.getIMAGE_SCALE();
			float new_height = (float)bmp.getHeight() * root.getIMAGE_SCALE();
			bmp = CommonMethod.img_resize(bmp, new_width, new_height);
		}

		tile = new BitmapDrawable(resource, bmp);

		ImageView bottom = new ImageView(getActivity());

		if( Build.VERSION.SDK_INT < 16 ) {
			bottom.setBackgroundDrawable(tile);
		} else {
			bottom.setBackground( tile );
		}

		fl = new FrameLayout.LayoutParams((int)base_width, FrameLayout.LayoutParams.WRAP_CONTENT);
		bottom.setLayoutParams(fl);

		bottom_frame.addView(bottom);

		linear.addView(bottom_frame);

		fl = new FrameLayout.LayoutParams((int)base_width, FrameLayout.LayoutParams.WRAP_CONTENT);
		// The column is pushed down by the top margin plus 80% of the bottom edge image's height,
		// since bmp holds that image at this point.
		fl.topMargin = (int)( 30 * pos_scale + bmp.getHeight() * 0.8 );
		fl.leftMargin = (int)( 16 * root.getIMAGE_SCALE() );
		linear.setLayoutParams(fl);

		// 使用ボタン
		// 予約機能なし：使用ボタンのみ
		if( !RootActivityImpl.app_data.getApp_Reserve_Use() )
		{
			bmp = BitmapFactory.decodeFile(
					new File(ScreenPreference.getInstance(root.getApplicationContext())
							.getURLCommon() + "coupon/coupon_btn_use.png")
							.getAbsolutePath());

			if( root.getIMAGE_SCALE() != 1.0f ) {
				float new_width = (float)bmp.getWidth() * root.getIMAGE_SCALE();
				float new_height = (float)bmp.getHeight() * root.getIMAGE_SCALE();
				bmp = CommonMethod.img_resize(bmp, new_width, new_height);
			}

			ImageButton used = new ImageButton(getActivity());
			used.setOnClickListener(use_listener);

			if( Build.VERSION.SDK_INT < 16 ) {
				used.setBackgroundDrawable(null);
			} else {
				used.setBackground( null );
			}

			used.setImageBitmap(bmp);
			used.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			l.gravity = Gravity.CENTER_HORIZONTAL;
			l.topMargin = (int) (20 * pos_scale);
			l.bottomMargin = (int) (100 * pos_scale);
			used.setLayoutParams(l);

			linear.addView(used);
		}
		// 予約機能あり：使用ボタンと予約ボタン
		else {
			// Each small button is 40% of the device width, with height 0.359 times that width. On
			// a 1080 px device that is 432 x 155 px.
			int btn_width = (int)(root.getDEVICE_WIDTH() * 0.4);
			int btn_height = (int) (btn_width * 0.359);

			LinearLayout btn_frame = new LinearLayout(getActivity());
			bottom_frame.setOrientation(LinearLayout.HORIZONTAL);
			bottom_frame.setPadding(0,0,0,0);
			
			Bitmap bmp1 = BitmapFactory.decodeFile(
					new File(ScreenPreference.getInstance(root.getApplicationContext())
							.getURLCommon() + "coupon/coupon_btn_use_small.png")
							.getAbsolutePath());

			bmp1 = CommonMethod.img_resize(bmp1, btn_width, btn_height);

			ImageButton used1 = new ImageButton(getActivity());
			used1.setOnClickListener(use_listener);

			if( Build.VERSION.SDK_INT < 16 ) {
				used1.setBackgroundDrawable(null);
			} else {
				used1.setBackground( null );
			}

			used1.setImageBitmap(bmp1);
			used1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			// A negative right margin of 10 scaled units pulls the reserve button toward the use
			// button.
			l1.rightMargin = -(int)(10 * root.getIMAGE_SCALE());
			l1.leftMargin = (int) (20 * pos_scale);
			used1.setRight( -10);
			used1.setLayoutParams(l1);

			btn_frame.addView(used1);
			

			Bitmap bmp2 = BitmapFactory.decodeFile(
					new File(ScreenPreference.getInstance(root.getApplicationContext())
							.getURLCommon() + "coupon/coupon_btn_reserve_small.png")
							.getAbsolutePath());

			btn_width = (int)(root.getDEVICE_WIDTH() * 0.4);
			btn_height = (int) (btn_width * 0.359);
			bmp2 = CommonMethod.img_resize(bmp2, btn_width, btn_height);

			ImageButton used2 = new ImageButton(getActivity());
			used2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// A non-empty reserve URL always wins and opens as an in-app web page.
					// Otherwise a non-empty phone number asks before sending CALLING. With
					// neither, a notice is shown whose close button also sends CALLING.
					if( RootActivityImpl.app_data.getApp_Resrve_Url() != null &&
							!RootActivityImpl.app_data.getApp_Resrve_Url().equals("")) {

						Bundle bundle = new Bundle();
						bundle.putString("MOVE_URL", RootActivityImpl.app_data.getApp_Resrve_Url() );
						bundle.putString("ACCESS", "1" );
						listener.move_page(TAG, "move_web", bundle);
					} else {
						if( RootActivityImpl.app_data.getApp_Resrve_Tel() != null && !RootActivityImpl.app_data.getApp_Resrve_Tel().equals("")) {

							String title = resource.getString(R.string.dialog_confirm_title);
							String mes = resource.getString(R.string.dialog_call_confirm);
							String button_yes = resource.getString(R.string.dialog_button_yes);
							String button_no = resource.getString(R.string.dialog_button_no);

							AlertDialog alert = new AlertDialog.Builder(getActivity())
									.setTitle(title)
									.setMessage(mes + RootActivityImpl.app_data.getApp_Resrve_Tel())
									.setPositiveButton(button_yes, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											listener.send_event( TAG, "CALLING", null );
										}
									})
									.setNegativeButton(button_no, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
										}
									})
									.show();
							alert.setCancelable(false);

						} else {
							String title = resource.getString(R.string.dialog_confirm_title);
							String mes = resource.getString(R.string.dialog_reserve_unregister);
							String button_close = resource.getString(R.string.dialog_button_close);

							AlertDialog alert = new AlertDialog.Builder(getActivity())
									.setTitle(title)
									.setMessage(mes)
									.setPositiveButton(button_close, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											listener.send_event( TAG, "CALLING", null );
										}
									})
									.show();
							alert.setCancelable(false);
						}
					}
				}
			});

			if( Build.VERSION.SDK_INT < 16 ) {
				used2.setBackgroundDrawable(null);
			} else {
				used2.setBackground(null );
			}

			used2.setImageBitmap(bmp2);
			used2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			l2.gravity = Gravity.LEFT;

			used2.setLayoutParams(l2);

			btn_frame.addView(used2);

			LinearLayout.LayoutParams l3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			l3.topMargin = (int) (20 * pos_scale);
			l3.bottomMargin = (int) (100 * pos_scale);
			btn_frame.setLayoutParams(l3);

			linear.addView(btn_frame);
		}

		layout.addView(linear);
		// The countdown starts only now, when the card and its count_time view exist.
		detail.start();
	}

	@Override
	public void onUrlClick(TextView widget, Uri uri)
	{
		// Link taps in the coupon text open inside the app through move_web with ACCESS set to 1,
		// the same bundle shape the reserve button uses.
		Bundle bundle = new Bundle();
		bundle.putString("MOVE_URL", uri.toString() );
		bundle.putString("ACCESS", "1" );
		listener.move_page(TAG, "move_web", bundle);
	}

	/**
	 * URLSpan subclass whose click only logs the URL and does not open it.
	 */
	private class LinkSpan extends URLSpan {
		private LinkSpan(String url) {
			super(url);
		}

		@Override
		public void onClick(View widget) {
			String url = getURL();
			Log.v(TAG, "url " + url);

		}
	}

	// クーポン詳細クラス
	private class CouponDetail extends LinearLayout implements PalletImageData.OnPalletImageDataCallbackListener {
		/**
		 * Conditions box. It is kept as a field because push_stamp places the stamp from its width
		 * and top.
		 */
		LinearLayout require_frame;
		/**
		 * Set true when the counter shows an unlimited or still-running period. Set false when
		 * stop stamps the card.
		 */
		boolean coupon_enabled = false;

		ImageView coupon_img = null;

		/**
		 * img_get is set by its field initializer before this constructor body runs, so
		 * registering the callback here works even though the field is declared below.
		 */
		public CouponDetail(Context context) {
			super(context);
			img_get.setOnPalletImageDataCallbackListener(this);
			setOrientation(LinearLayout.VERTICAL);
		}
		
		/**
		 * count_label holds the status text and count_time the running countdown. count_time stays
		 * null unless the period has started and has an end, and start() uses that to skip the
		 * timer.
		 */
		TextView count_label = null;
		TextView count_day = null;
		TextView count_unit = null;
		TextView count_time = null;

		/**
		 * Image fetcher whose results arrive in img_callback on this view.
		 */
		PalletImageData img_get = new PalletImageData(getActivity());

		/**
		 * Fills this view from top to bottom: header, body text, optional image, conditions box
		 * and counter bar. It then returns itself. It reads coupon, start_date, end_date and
		 * isbirthday, so those must be set before do_layout calls it.
		 */
		public LinearLayout create_coupon_detail() {

			float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

			LinearLayout header = new LinearLayout(getActivity());
			header.setOrientation(LinearLayout.HORIZONTAL);

			File c = null;
			int color = 0;

			// Each coupon type picks an icon and a color. The same color paints the card
			// background here and the body text further down.
			if (coupon.getCoupon_Base().getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_NORMAL) {
				c = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "coupon/coupon_icon_nomal.png");
				this.setBackgroundColor(Color.parseColor("#c61511"));
				color = Color.parseColor("#c61511");
			} else if (coupon.getCoupon_Base().getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_BIRTH) {
				c = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "coupon/coupon_icon_present.png");
				this.setBackgroundColor(Color.parseColor("#ee396e"));
				color = Color.parseColor("#ee396e");
			} else if (coupon.getCoupon_Base().getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_PROMOTION) {
				c = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "coupon/coupon_icon_scratch_get.png");
				this.setBackgroundColor(Color.parseColor("#daa727"));
				color = Color.parseColor("#daa727");
			} else if (coupon.getCoupon_Base().getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_STAMP) {
				c = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "coupon/coupon_icon_complete.png");
				this.setBackgroundColor(Color.parseColor("#0077ce"));
				color = Color.parseColor("#0077ce");
			} else if (coupon.getCoupon_Base().getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_INSTALL) {
				c = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "coupon/coupon_icon_install.png");
				this.setBackgroundColor(Color.parseColor("#12a94e"));
				color = Color.parseColor("#12a94e");
			}

			Bitmap bmp = BitmapFactory.decodeFile(c.getAbsolutePath());
			if( root.getIMAGE_SCALE() != 1.0f ) {
				float new_width = (float)bmp.getWidth() * root.getIMAGE_SCALE();
				float new_height = (float)bmp.getHeight() * root.getIMAGE_SCALE();
				bmp = CommonMethod.img_resize(bmp, new_width, new_height);
			}

			ImageView icon = new ImageView(getActivity());
			icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			icon.setImageBitmap(bmp);

			header.addView(icon);

			// setTextSize without a unit uses sp, so the title is 16 sp times the image scale.
			int dips = (int)(16 * root.getIMAGE_SCALE());

			TextView text = new TextView(getActivity());
			text.setTypeface(null, Typeface.BOLD);
			text.setTextColor(Color.WHITE);
			text.setTextSize(dips);

			text.setText(coupon.getCoupon_Base().getCoupon_Title());
			text.setPadding((int)(20 * pos_scale), 0, (int)(0 * pos_scale), 0);

			header.addView(text);

			header.setPadding((int)(20 * pos_scale), (int)(35 * pos_scale), (int)(20 * pos_scale), 0);
			addView(header);

			// coupon_txt is created once per onCreateView and added here as a child. A view can
			// have only one parent, so this method may run only once per created view.
			coupon_txt.setTextColor(color);
			coupon_txt.setBackgroundResource(R.drawable.frame_border_no_shadow);
			coupon_txt.setTextSize(14 * root.getIMAGE_SCALE());
			coupon_txt.setText(coupon.getCoupon_Base().getCoupon_Content());

			// 枠線＋文章
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ll.topMargin = (int)( 30 * pos_scale);
			ll.leftMargin = (int)(16 * pos_scale);
			ll.rightMargin = (int)(16 * pos_scale);

			coupon_txt.setPadding(20,20,20,20);
			coupon_txt.setLayoutParams(ll);

			addView(coupon_txt);
			// 変換後の文字列でMovementMethodを設定
			coupon_txt.setMovementMethod(movement);
			
			
			int image_id = coupon.getCoupon_Base().getCoupon_Image_Id();

			// The image is requested only for a positive id. The view stays hidden until
			// img_callback delivers a bitmap, and the id string doubles as the info tag for the
			// callback.
			if( image_id > 0 ) {
				coupon_img = new ImageView(getActivity());
				coupon_img.setScaleType(ImageView.ScaleType.FIT_XY);
				coupon_img.setImageBitmap( null );
				coupon_img.setBackgroundColor(Color.WHITE);
				coupon_img.setBackgroundResource(R.drawable.frame_border_no_shadow );
				coupon_img.setVisibility(View.GONE);

				// 枠線＋画像
				ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				ll.topMargin = (int)( 30 * pos_scale);
				ll.leftMargin = (int)(16 * pos_scale);
				ll.rightMargin = (int)(16 * pos_scale);

				coupon_img.setLayoutParams(ll);
				
				String idx = String.valueOf(image_id);
				img_get.request_data(getActivity(), "id="+idx, idx);
				

				addView( coupon_img );
			}
			
			
			// 利用条件などのフレームから動的に作成
			require_frame = new LinearLayout(getActivity());
			require_frame.setOrientation(LinearLayout.VERTICAL);
			require_frame.setBackgroundResource(R.drawable.frame_border_no_shadow);

			LinearLayout require = new LinearLayout(getActivity());
			require.setOrientation(LinearLayout.HORIZONTAL);

			// 適用場所
			String require_txt = resource.getString(R.string.coupon_require_spatial);
			TextView text1 = new TextView(getActivity());
			text1.setTextColor(Color.parseColor("#5d5d5d"));
			text1.setTextSize(10 * root.getIMAGE_SCALE());
			text1.setText(require_txt);
			text1.setPadding(0, 0, (int)(35 * pos_scale), 0);

			// 項目名の幅
			LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams((int)(root.getDEVICE_WIDTH() * 0.19), LinearLayout.LayoutParams.WRAP_CONTENT);
			text1.setLayoutParams(ll1);
			text1.setPadding(0, 0, (int)(15 * pos_scale), 0);
			
			require.addView(text1);
			
			TextView text2 = new TextView(getActivity());
			text2.setTextColor(Color.parseColor("#939393"));
			text2.setTextSize(11 * root.getIMAGE_SCALE());
			text2.setText(coupon.getCoupon_Base().getCoupon_Requirement());

			ll1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
			ll1.bottomMargin = (int)(10 * pos_scale);
			require.setLayoutParams(ll1);
			require.addView(text2);

			ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ll.leftMargin = (int)(15 * pos_scale);
			ll.bottomMargin = (int)(10 * pos_scale);
			require.setLayoutParams(ll);
			require_frame.addView(require);

			bmp = BitmapFactory.decodeFile(
					new File(ScreenPreference.getInstance(root.getApplicationContext())
							.getURLCommon_Common() + "coupon/dot_line.png")
							.getAbsolutePath());

			// Dotted lines are stretched by the image scale in width only; their height stays at
			// the decoded value.
			if( root.getIMAGE_SCALE() != 1.0f ) {
				float new_width = (float)bmp.getWidth() * root.getIMAGE_SCALE();
				float new_height = (float)bmp.getHeight();
				bmp = CommonMethod.img_resize(bmp, new_width, new_height);
			}
			ImageView line = new ImageView(getActivity());
			line.setImageBitmap(bmp);
			require_frame.addView(line);

			// 利用方法
			LinearLayout require1 = new LinearLayout(getActivity());
			require1.setOrientation(LinearLayout.HORIZONTAL);

			require_txt = resource.getString(R.string.coupon_require_use);
			TextView text3 = new TextView(getActivity());
			text3.setText(require_txt);
			text3.setTextSize(10 * root.getIMAGE_SCALE());
			text3.setTextColor(Color.parseColor("#5d5d5d"));
			text3.setPadding(0, 0, (int)(35 * pos_scale), 0);
			text3.setPadding(0, 0, (int)(15 * pos_scale), 0);

			ll1 = new LinearLayout.LayoutParams( (int)(root.getDEVICE_WIDTH() * 0.19), LinearLayout.LayoutParams.WRAP_CONTENT);
			text3.setLayoutParams(ll1);
			require1.addView(text3);

			TextView text4 = new TextView(getActivity());
			text4.setTextColor(Color.parseColor("#939393"));
			text4.setTextSize(11 * root.getIMAGE_SCALE());
			text4.setText(coupon.getCoupon_Base().getCoupon_Attention());
			require1.addView(text4);

			ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ll.topMargin = (int)(10 * pos_scale);
			ll.leftMargin = (int)(15 * pos_scale);
			ll.bottomMargin = (int)(10 * pos_scale);
			require1.setLayoutParams(ll);

			require_frame.addView(require1);

			// 利用期間の表示
			bmp = BitmapFactory.decodeFile(
					new File(ScreenPreference.getInstance(root.getApplicationContext())
							.getURLCommon_Common() + "coupon/dot_line.png")
							.getAbsolutePath());

			if( root.getIMAGE_SCALE() != 1.0f ) {
				float new_width = (float)bmp.getWidth() * root.getIMAGE_SCALE();
				float new_height = (float)bmp.getHeight();
				bmp = CommonMethod.img_resize(bmp, new_width, new_height);
			}

			ImageView line1 = new ImageView(getActivity());
			line1.setImageBitmap(bmp);
			require_frame.addView(line1);

			// 利用期間
			LinearLayout require2 = new LinearLayout(getActivity());
			require2.setOrientation(LinearLayout.HORIZONTAL);

			require_txt = resource.getString(R.string.coupon_require_term);
			TextView text5 = new TextView(getActivity());
			text5.setText(require_txt);
			text5.setTextSize(10 * root.getIMAGE_SCALE());
			text5.setTextColor(Color.parseColor("#5d5d5d"));
			text5.setPadding(0, 0, (int)(35 * pos_scale), 0);
			text5.setPadding((int)(10 * pos_scale), 0, (int)(15 * pos_scale), 0);

			ll1 = new LinearLayout.LayoutParams((int)( root.getDEVICE_WIDTH() * 0.19), LinearLayout.LayoutParams.WRAP_CONTENT);
			text5.setLayoutParams(ll1);
			require2.addView(text5);
			
			TextView text6 = new TextView(getActivity());
			text6.setTextSize(11 * root.getIMAGE_SCALE());

			text6.setTextColor(Color.parseColor("#939393"));

			// With no end date, the term row shows the unlimited text instead of a date.
			if (end_date == null) {
				// 利用期間が無期限の場合
				require_txt = resource.getString(R.string.coupon_limit_without);
				text6.setText(require_txt);

			} else {
				String year_unit = resource.getString(R.string.date_year);
				String month_unit = resource.getString(R.string.date_month);
				String day_unit = resource.getString(R.string.date_day);

				SimpleDateFormat sdf;
				if( Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW") ) {
					sdf = new SimpleDateFormat("\uff5e yyyy" + year_unit + "MM" + month_unit + "dd" + day_unit );
				} else {
					if( Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi") ) {
						sdf = new SimpleDateFormat("\uff5e dd/MM/yyyy");
					}else {
						sdf = new SimpleDateFormat("\uff5e MM/dd/yyyy");
					}
				}
				String tmp = sdf.format(end_date);
				text6.setText(tmp);
			}


			require2.addView(text6);
			

			ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ll.topMargin = (int)(5.4 * pos_scale);
			ll.leftMargin = (int)(5.4 * pos_scale);
			require2.setLayoutParams(ll);

			require_frame.addView(require2);

			ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ll.topMargin = (int)(15 * pos_scale);
			ll.leftMargin = (int)(16 * pos_scale);
			ll.rightMargin = (int)(16 * pos_scale);
			ll.bottomMargin = (int)(20 * pos_scale);
			require_frame.setPadding(20,20,20,20);

			require_frame.setLayoutParams(ll);


			addView(require_frame);
			


			// 利用カウンタ
			LinearLayout term_frame = new LinearLayout(getActivity());
			term_frame.setOrientation(LinearLayout.HORIZONTAL);
			term_frame.setBackgroundColor(Color.parseColor("#212121"));


			// past is the server date minus the start. For a birthday coupon with an end it
			// becomes the end minus the server date, which is the time left. A negative value
			// means the coupon has not started: a start two hours after the server date gives
			// −7,200,000 and the before text with no countdown.
			long date1 = coupon.getCoupon_Date_Sever().getTime();
			float past = date1 - start_date.getTime();

			if(isbirthday && end_date != null){
				past = end_date.getTime() - date1;
			}

			count_label = new TextView(getActivity());

			count_label.setGravity(Gravity.CENTER);
			count_label.setTextColor(Color.WHITE);

			if (past < 0) {
				// 現在日時が利用開始日時の前
				require_txt = resource.getString(R.string.coupon_limit_before);
				dips = (int) (20 * root.getIMAGE_SCALE());
				count_label.setText(require_txt);

			} else {
				// 利用終了日時が無期限の場合
				if (end_date == null) {
					require_txt = resource.getString(R.string.coupon_limit_without);
					coupon_enabled = true;
					dips = (int) (17 * root.getIMAGE_SCALE());
					count_label.setText(require_txt);

				} else {
					require_txt = resource
							.getString(R.string.coupon_limit_between);
					dips = (int) (12 * root.getIMAGE_SCALE());
					// Exactly 1440 px wide displays get a larger size for the between label.
					if( widthPixels == 1440) {
						dips = (int) (14 * root.getIMAGE_SCALE());
					}
					count_label.setText(require_txt);

				}
			}

			count_label.setTextSize(dips);
			LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 4.0f);
			l.gravity = Gravity.CENTER;
			count_label.setLayoutParams(l);
			term_frame.addView(count_label);

			// 利用期間が有期限の場合
			if (!(past < 0) && end_date != null) {
				
				Log.v(TAG, "now " + (new Date()).toLocaleString() + " end " + end_date.toLocaleString() );

				long time = end_date.getTime();

				long time1 = coupon.getCoupon_Date_Sever().getTime();
				long time_app = ScreenPreference.getInstance(root.getApplicationContext()).getTimeApp();

				// time_x is the offset between getTimeApp and the server date. Example: 1,000,000
				// and 400,000 give 600,000, so a device now of 1,005,000 estimates server now as
				// 405,000.
				long time_x = time_app - time1;
				time_abc = (new Date()).getTime() - time_x;

				// Birthday coupons count down from the stored past value, which was measured from
				// the server date rather than from the estimated current time.
				double tmp = time - time_abc;
				if(isbirthday){
					tmp = (long) past;
				}
				// Milliseconds split into components. For example 90,061,000 gives 1 day, 1 h, 1
				// min and 1 s, and is shown as 1, the day unit and 01:01:01.
				int day = (int) ((tmp) / (double) 86400000);
				int hour = (int) ((tmp) / (double) 3600000) % 24;
				int minute = (int) ((tmp) / (double) 60000) % 60;
				int second = (int) ((tmp) / (double) 1000) % 60;

				String h = String.format("%1$02d", hour);
				String d = String.format("%1$02d", minute);
				String s = String.format("%1$02d", second);

				String date;
				// 日にち表示が100日より大きい場合1桁大きく
				if (day > 100) {
					dips = (int) (12 * root.getIMAGE_SCALE());
					if( widthPixels == 1440) {
						dips = (int) (14 * root.getIMAGE_SCALE());
					}
					count_label.setTextSize(dips);
					dips = (int) (21 * root.getIMAGE_SCALE());
				// 日にち表示が10日以上の場合
				} else if (day >= 10) {
					dips = (int) (13 * root.getIMAGE_SCALE());
					if( widthPixels == 1440) {
						dips = (int) (15 * root.getIMAGE_SCALE());
					}
					count_label.setTextSize(dips);
					dips = (int) (27 * root.getIMAGE_SCALE());
					if( widthPixels == 1440 ) {
						dips = (int) (29 * root.getIMAGE_SCALE());
					}
					// 1日以上10日未満の場合
				} else if (day >= 1){
					dips = (int) (13 * root.getIMAGE_SCALE());
					if( widthPixels == 1440 ) {
						dips = (int) (15 * root.getIMAGE_SCALE());
					}
					count_label.setTextSize(dips);
					dips = (int) (29 * root.getIMAGE_SCALE());
				// 0日のとき
				} else {
					dips = (int) (14 * root.getIMAGE_SCALE());
					if( widthPixels == 1440) {
						dips = (int) (16 * root.getIMAGE_SCALE());
					}
					count_label.setTextSize(dips);
					dips = (int) (29 * root.getIMAGE_SCALE());
				}

				LinearLayout counter_frame = new LinearLayout(getActivity());

				if( day > 0 ) {

					String day_unit = resource.getString(R.string.date_day);

					date = String.valueOf(day) + day_unit
							+ h + ":" + d + ":" + s;
				}
				else {
					date = h + ":" + d + ":" + s;
				}

				count_time = new TextView(getActivity());
				count_time.setGravity(Gravity.CENTER);
				count_time.setTextSize(dips);
				count_time.setTypeface(null, Typeface.BOLD);
				count_time.setTextColor(Color.WHITE);
				// An already negative remainder shows 00:00:00. count_time is still set, so
				// start() runs the timer, and its first tick finds ceil(tmp) ≤ 0 and calls
				// stop(false), which stamps the card.
				if (tmp < 0) {
					count_time.setText("00:00:00");
				}
				else {
					coupon_enabled = true;
					count_time.setText(date);
				}

				LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,2.0f);
				l1.gravity = Gravity.CENTER;
				count_time.setLayoutParams(l1);
				term_frame.addView(count_time);
			}

			LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ll2.gravity = Gravity.CENTER_HORIZONTAL;
			term_frame.setPadding(8,8,8,8);

			term_frame.setLayoutParams(ll2);
			addView(term_frame);

			return this;
		}

		// タイマー処理
		public void start() {
			// Does nothing when a countdown is already running or no countdown view exists, which
			// covers not started, unlimited and pre-start coupons.
			if (mTimer != null || count_time == null )return;

			// Non-daemon timer thread. It is released by cancel in stop or onDestroy.
			mTimer = new Timer(false);
			start_time = System.nanoTime();

			final long time = end_date.getTime();

			long time1 = coupon.getCoupon_Date_Sever().getTime();
			long time_app = ScreenPreference.getInstance(root.getApplicationContext()).getTimeApp();
			long time_x = time_app - time1;
			// Same server-time estimate as in create_coupon_detail, taken fresh so the first tick
			// starts from the current device time.
			time_abc = (new Date()).getTime() - time_x;//サーバー基準の現在時刻

			// The first tick comes after 100 ms and then one every 1000 ms. Each tick posts to
			// mHandler, so the text is updated on that handler's thread and not on the timer
			// thread.
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// The remaining time is read before the advance, so the first tick
							// shows the value at start and each later tick one second less. The
							// estimate moves by exactly 1000 ms per tick rather than re-reading
							// the clock.
							double tmp = time - time_abc;

							time_abc += 1000;//1秒ごとに加える

							int day = (int) ((tmp) / (double) 86400000);
							int hour = (int) ((tmp) / (double) 3600000) % 24;
							int minute = (int) ((tmp) / (double) 60000) % 60;
							int second = (int) ((tmp) / (double) 1000) % 60;
							String h =String.format("%1$02d", hour);
							String d = String.format("%1$02d", minute);
							String s = String.format("%1$02d", second);

							String date;

							if( day > 0 ) {

								String day_unit = resource.getString(R.string.date_day);

								date = String.valueOf(day) + day_unit
										+ h + ":" + d + ":" + s;
							}
							else {
								date = h + ":" + d + ":" + s;
							}


							count_time.setText(date);


							// tmp is a whole number of ms. Once it is zero or below, stop(false)
							// rechecks against the device clock and stamps the card.
							int lt = (int)Math.ceil(tmp);
							if(lt <= 0) {
								stop(false);
							}
						}
					});
				}
			}, 100, 1000);
		}

		// タイマーを解放する
		public void stop(boolean isUsed) {
			// Acts only while a countdown runs. It recomputes the remaining time from the device
			// clock and stamps when that time has run out or isUsed is true. A call with time left
			// and isUsed false only cancels the timer.
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;

				final long time = end_date.getTime();

				long time1 = coupon.getCoupon_Date_Sever().getTime();
				long time_app = ScreenPreference.getInstance(root.getApplicationContext()).getTimeApp();
				long time_x = time_app - time1;
				time_abc = (new Date()).getTime() - time_x;//サーバー基準の現在時刻

				double tmp = time - time_abc;
				int lt = (int)Math.ceil(tmp);
				if(lt <= 0 || isUsed){
					coupon_enabled = false;

					push_stamp();
				}
			}
		}

		// スタンプ（押印）
		private void push_stamp() {
			// Overlays the stamp image inside the detail frame, at 73% of the conditions box width
			// and 50 scaled units below its top; a 1000 px wide box puts it 730 px from the left.
			// It then plays stamp_add_anim and reports coupon_stamp_end when the animation
			// finishes.
			ScrollView scroll = (ScrollView) root_view.findViewById(R.id.scrollView1);
			FrameLayout layout = (FrameLayout) scroll.findViewById(R.id.coupon_detail_frame);

			File coupon_expired_stamp = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "coupon/coupon_expired_stamp.png");
			Bitmap bmp = BitmapFactory.decodeFile(coupon_expired_stamp.getAbsolutePath());

			final float scale = (float) root.getDEVICE_WIDTH() /  (float)bmp.getWidth();
			if( root.getIMAGE_SCALE() != 1.0f ) {
				float new_width = (float)bmp.getWidth() * root.getIMAGE_SCALE();
				float new_height = (float)bmp.getHeight() * root.getIMAGE_SCALE();
				bmp = CommonMethod.img_resize(bmp, new_width, new_height);
			}

			float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

			ImageView image = new ImageView(getActivity());
			image.setImageBitmap(bmp);

			FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			fl.leftMargin = (int) (require_frame.getWidth() * 0.73);

			fl.topMargin = (int) (require_frame.getTop() + 50 * pos_scale);
			image.setLayoutParams(fl);

			layout.addView(image);
		 
			// 押印アニメーション
			Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.stamp_add_anim);
			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					send_event(TAG, "coupon_stamp_end");
				}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationStart(Animation animation) {}
			});

			image.startAnimation(animation);
		}

		/**
		 * True while the countdown timer is running.
		 */
		public boolean isValidate() {
			// タイマーが起動していれば有効
			return mTimer != null ? true:false;
		}

		public void img_callback(Bitmap bmp, String info) {

			// info is either the tag passed to request_data or maintenance; a maintenance reply is
			// forwarded to the host. info must be non-null for equals.
			if( info.equals( "maintenance" ) ) {
				// メンテナンス遷移
				listener.send_event( TAG, "maintenance", null );
			} else {
				if( bmp == null ) {
					return;
				}

				float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

				// Target width is the card width minus the image's own 16 scaled margins on each
				// side. Example: device 1080 with both scales 1 gives 1016, so a 508 px wide
				// bitmap gets xs = 2 and is doubled in both sides.
				float width = (root.getDEVICE_WIDTH() - 32 * root.getIMAGE_SCALE() - 32 * pos_scale);//画像のリサイズをする
				float xs = width / (float)bmp.getWidth();//リサイズする大きさを計算する

				if( xs != 0 ) {
					float new_width = (float)bmp.getWidth() * xs;
					float new_height = (float)bmp.getHeight() * xs;
					bmp = CommonMethod.img_resize(bmp, new_width, new_height);
				}

				try {
					if(coupon_img!=null){
						if( bmp != null ) {
							if( !bmp.isRecycled() ) {
								coupon_img.setImageBitmap(null);
								bmp = CommonMethod.getCroppedBitmap(bmp, 6, 6);
								coupon_img.setImageBitmap(bmp);

								// The layout size is fixed to the cropped bitmap, so the bordered
								// frame fits the image exactly.
								LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
								l.topMargin = (int)( 30 * pos_scale);
								l.leftMargin = (int)(16 * pos_scale);
								l.rightMargin = (int)(16 * pos_scale);
								coupon_img.setLayoutParams(l);
								coupon_img.setPadding(0,0,0,0);
								coupon_img.setBackgroundResource(R.drawable.frame_border_no_shadow );
								coupon_img.setVisibility(View.VISIBLE);
							}
						}
					}
				}catch(java.lang.RuntimeException e){
					// On a runtime failure while setting the image, the view is left with no
					// bitmap.
					coupon_img.setImageBitmap(null);
				}

			}
		}
	}

	// スクラッチ画面クラス
	public class ScratchView extends View implements View.OnTouchListener {

		/**
		 * tmp_path is the stroke of the current gesture. alpha_canvas draws straight into
		 * scratch_img, so erasing changes the drawn bitmap itself.
		 */
		private Path tmp_path = new Path();
		ArrayList<Path> draw_list = new ArrayList<Path>();

		private Canvas alpha_canvas;
		private Bitmap scratch_img = null;
		
		/**
		 * The constructor decodes an initial, scaled copy of the seal. onSizeChanged replaces it
		 * with a mutable copy before any drawing into it.
		 */
		public ScratchView(Context context) {
			super(context);
			
			File coupon_scratch_seal = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "coupon/coupon_scratch_seal.png");
			scratch_img = BitmapFactory.decodeFile(coupon_scratch_seal.getAbsolutePath());
			if( root.getIMAGE_SCALE() != 1.0f ) {
				float new_width = (float)scratch_img.getWidth() * root.getIMAGE_SCALE();
				float new_height = (float)scratch_img.getHeight() * root.getIMAGE_SCALE();
				scratch_img = CommonMethod.img_resize(scratch_img, new_width, new_height);
			}
			
			
			this.setOnTouchListener(this);
		}
		
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// The seal is decoded as mutable so alpha_canvas can draw into it. This runs on every
			// size change, so the full seal is restored and earlier scratching is lost each time.
			try{
				
				// 描き換え可能なビットマップとして読み込む
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inMutable = true;
				
				scratch_img = null;
				File coupon_scratch_seal = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "coupon/coupon_scratch_seal.png");
				scratch_img = BitmapFactory.decodeFile(coupon_scratch_seal.getAbsolutePath(),options);
				
				if( root.getIMAGE_SCALE() != 1.0f ) {
					float new_width = (float)scratch_img.getWidth() * root.getIMAGE_SCALE();
					float new_height = (float)scratch_img.getHeight() * root.getIMAGE_SCALE();
					scratch_img = CommonMethod.img_resize(scratch_img, new_width, new_height);
				}
				
				alpha_canvas = null;
				alpha_canvas = new Canvas(scratch_img);
			} catch (Exception e) {
				e.printStackTrace();
			}

            super.onSizeChanged(w, h, oldw, oldh);
        }
		
		@Override
		protected void onDraw(Canvas canvas){
			try {
				// The current seal is drawn at the origin; erased pixels are transparent and show
				// the hit image laid beneath this view.
				canvas.drawBitmap(scratch_img, 0, 0, null);
				super.onDraw(canvas);

			}catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			boolean flag = false;

			float x_pos = motionEvent.getX();
			float y_pos = motionEvent.getY();
			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// タッチした場合ののPathを作成
				int color = scratch_img.getPixel((int)x_pos, (int)y_pos);
				Log.d(TAG, "color:" + color );
				if( color == 0 ) {
					Bundle bundle = new Bundle();
					bundle.putInt("COUPON_ID",coupon.getCoupon_Id());
					listener.send_event( TAG, "scratch_clear", bundle );
				} else {
					tmp_path.reset();
					tmp_path.moveTo(x_pos, y_pos);

					drawPath(alpha_canvas, tmp_path);

					invalidate();

					// Returning true only here claims the gesture. When DOWN returns false, the
					// remaining events of that gesture are not delivered to this view.
					flag = true;
				}

				break;
			}

			case MotionEvent.ACTION_UP:
				tmp_path.lineTo(x_pos, y_pos);
				drawPath(alpha_canvas, tmp_path);
				RectF bounds = new RectF();
				tmp_path.computeBounds(bounds, true);
				// The path bounds are widened by 30 px, half the 60 px stroke, and only logged.
				bounds.left -= 30;
				bounds.right += 30;
				bounds.top -= 30;
				bounds.bottom += 30;

				Log.i("BOUNDS", "l: " + bounds.left + " r: " + bounds.right
						+ " t: " + bounds.top + " b: " + bounds.bottom);

				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				// Each move extends the path and redraws all of it. Repainting transparent over
				// already transparent pixels changes nothing, so the overlap does no harm.
				tmp_path.lineTo(x_pos, y_pos);
				drawPath(alpha_canvas, tmp_path);
				invalidate();
				
				break;
			default:
				break;
			}

			return flag;
		}
		

	
		// キャンバスにパスを描く
		private void drawPath(Canvas canvas, Path path) {
			// SRC mode writes the paint color, with all channels 0, instead of blending, so the
			// stroked pixels become fully transparent. Round caps and joins with a 60 px width
			// give a soft, even scratch line.
			Paint paint = new Paint();
			paint.setDither(true);

			paint.setAntiAlias(true);
			paint.setXfermode(new PorterDuffXfermode( PorterDuff.Mode.SRC));
			paint.setColor(Color.argb(0, 0, 0, 0));
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeWidth(60);

			canvas.drawPath(path, paint);
		}
	}
}
