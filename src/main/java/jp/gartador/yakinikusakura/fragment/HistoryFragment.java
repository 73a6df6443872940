/*
 * Draws a six-week month calendar of reservations and timeline entries, lets the user step between
 * months and pick a day, and shows the next upcoming reservation below the grid. The view is
 * inflated once and built on the main thread after a short delay by run, which calls do_layout,
 * then set_calendar, then set_mark; later visits reuse the same view and only redraw it.
 * set_calendar fills 42 day labels from the shared cal field, set_mark lays star and circle
 * markers over them from RootActivityImpl's static lists, and set_selected_date maps the chosen
 * cell to a reservation ID and a timeline ID. The reserve button and call_timeline_edit pass the
 * chosen date and those IDs on through listener.move_page.
 */
package jp.gartador.yakinikusakura.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;
import jp.gartador.yakinikusakura.common.fragment.AbstractCommonFragment;
import jp.gartador.yakinikusakura.common.method.CommonMethod;
import jp.gartador.yakinikusakura.data.ReserveDataList;
import jp.gartador.yakinikusakura.data.TimeLineDataList;
import jp.gartador.yakinikusakura.utils.ScreenPreference;

public class HistoryFragment extends AbstractCommonFragment implements
		Runnable {

	/**
	 * Month currently shown. set_calendar pins it to day 1, which keeps the month steps in
	 * pre_month and next_month from spilling into a further month; set_mark and cell_month read
	 * its year and month.
	 */
	Calendar cal = Calendar.getInstance();
	/**
	 * The 42 day labels in grid order, index row * 7 + column over six rows of seven columns that
	 * start on Sunday; they are created in do_layout, and the list is nulled in onDestroy.
	 */
	ArrayList<TextView> day_txt = new ArrayList<TextView>();

	/**
	 * Cell of the current selection, or -1 for none. set_selected_date sets it, and tapping the
	 * selected cell again clears it. The touch handler also uses it to restore that cell's text
	 * colour when the selection moves.
	 */
	int pre_selected_column = -1;
	int pre_selected_row = -1;
	int selected_column = -1;
	int selected_row = -1;
	/**
	 * Grid cell of today when the shown month is the current one, otherwise -1, as reset at the
	 * start of set_calendar.
	 */
	int today_row = -1;
	int today_column = -1;
	String selected_date = "";
	/**
	 * Reservation ID and timeline ID found for the selected day, -1 when nothing matches; the
	 * reserve button and call_timeline_edit send them on.
	 */
	int selected_reserve = -1;
	int selected_timeline = -1;

	RootActivityImpl root;
	Resources resource;
	/**
	 * Product of the window scale and the image scale; layout constants in this class are
	 * multiplied by it to turn design units into pixels.
	 */
	float pos_scale;
	RelativeLayout root_view;
	/**
	 * Views created in do_layout and updated later; set_calendar, set_mark and set_reserve_txt use
	 * them, so they can only run after do_layout.
	 */
	ImageView calendar_bg;
	ImageView today_on;
	ImageView selected_on;
	TextView date_text;
	TextView reserve_date;
	TextView reserve_time;
	TextView reserve_comment;
	ImageView reserve_label;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = "HistoryFragment";

		root = (RootActivityImpl) getActivity();
		resource = getActivity().getResources();

		// Computed once here for use in set_mark and add_mark.
		pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

		// The spinner stays up until the task posted by run has built the calendar.
		root.show_spinner(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// On a return to this fragment the view built before is reused. It is detached from its
		// old parent, since a view can have only one parent, and its contents are redrawn without
		// being rebuilt.
		if (root_view != null) {
			ViewGroup parent = (ViewGroup) root_view.getParent();
			if (parent != null)
				parent.removeView(root_view);
			// Hide the selection circle; the redraw below does not show it again, so it stays
			// hidden until a cell is tapped.
			if (selected_on != null) {
				selected_on.setVisibility(View.INVISIBLE);
			}
			set_calendar();
			set_mark();
			set_reserve_txt();
		} else {
			// First creation: inflate the layout and start run, which builds the content later on
			// the main thread. With a saved state and no kept view, nothing is inflated and null
			// is returned.
			if (savedInstanceState == null) {
				root_view = (RelativeLayout) getActivity().getLayoutInflater()
						.inflate(R.layout.fragment_history, null);
				root_view.setBackgroundColor(Color.WHITE);

				Thread thread = new Thread(this);
				thread.start();

			}
		}

		return root_view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");

		if (root != null) {
			// Records 3 in root.pre_fragment and sets the navigation bar's left and right items
			// and actions to 0 and 1; the footer is then reset and shown.
			root.move_end();
			root.pre_fragment = 3;

			if (root.fragment_navigation != null) {
				Log.d(TAG, "set_fragment");
				root.fragment_navigation.set_left(0);
				root.fragment_navigation.set_left_action(0);

				root.fragment_navigation.set_right(1);
				root.fragment_navigation.set_right_action(1);
			}

			if (root.fragment_footer != null) {
				root.fragment_footer.reset_state();
				root.show_footer(true);
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Dropping these references makes a task still pending from run return early without
		// touching any view.
		if (day_txt != null) {
			day_txt.clear();
			day_txt = null;
		}

		if (root_view != null) {
			root_view.removeAllViews();
			root_view = null;
		}

		super.onDestroy();
	}

	@Override
	public void run() {
		try {
			// Waits 400 ms on the worker thread, then posts the build to the main looper, because
			// views may only be changed on the UI thread.
			Thread.sleep(400);
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {

				@Override
				public void run() {
					// The fragment may have been destroyed (root_view nulled in onDestroy) or
					// detached during the wait; in that case the build is skipped.
					if (root_view == null || getActivity() == null) {
						return;
					}
					// onDestroy sets day_txt to null, so the list is recreated before do_layout
					// adds the 42 labels to it.
					if (day_txt == null) {
						day_txt = new ArrayList<TextView>();
					}
					// Order matters: do_layout creates date_text, today_on, selected_on and the
					// labels that set_calendar and set_mark depend on.
					do_layout();
					set_calendar();
					set_mark();
					root.show_spinner(false);
					root.send_ga_screen(getActivity().getString(
							R.string.ga_history));
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the whole screen in code inside the history_frame FrameLayout: background, month
	 * title, arrow buttons, today and selection circles, touch handling, 42 day labels, reserve
	 * and timeline buttons and the reservation panel. Images come from files under the
	 * ScreenPreference folders and are resized by IMAGE_SCALE whenever it is not 1; positions are
	 * design units times pos_scale.
	 */
	private void do_layout() {

		ScrollView scroll = (ScrollView) root_view
				.findViewById(R.id.scrollView1);
		FrameLayout layout = (FrameLayout) scroll
				.findViewById(R.id.history_frame);

		File imgFileHistory = new File(
				ScreenPreference.getInstance(root.getApplicationContext())
						.getURLCommon() + "history/calendar_background.png");

		// The background is drawn at its own bitmap size after scaling, and the touch handler
		// below measures grid cells on it.
		Bitmap bmp = BitmapFactory.decodeFile(imgFileHistory.getAbsolutePath());
		if (root.getIMAGE_SCALE() != 1.0f) {
			bmp = CommonMethod.img_resize(bmp, bmp.getWidth()
					* root.getIMAGE_SCALE(), bmp.getHeight()
					* root.getIMAGE_SCALE());
		}

		float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

		FrameLayout.LayoutParams fl;
		calendar_bg = new ImageView(getActivity());
		calendar_bg.setImageBitmap(bmp);
		fl = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
		calendar_bg.setLayoutParams(fl);
		layout.addView(calendar_bg);

		// 年月
		date_text = new TextView(getActivity());
		date_text.setTextSize(20 * root.getIMAGE_SCALE());
		date_text.setGravity(Gravity.CENTER_HORIZONTAL);
		date_text.setTextColor(Color.rgb(114, 105, 58));

		fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		fl.gravity = Gravity.TOP;
		// The title is centred across the full width, 18 design units from the top.
		fl.topMargin = (int) (pos_scale * 18);

		date_text.setLayoutParams(fl);

		layout.addView(date_text);

		// 左
		File calendar_arrow_left = new File(
				ScreenPreference.getInstance(root.getApplicationContext())
						.getURLCommon_Common()
						+ "history/calendar_arrow_left.png");

		bmp = BitmapFactory.decodeFile(calendar_arrow_left.getAbsolutePath());

		Log.d(TAG, "img width : " + String.valueOf(bmp.getWidth())
				+ " height : " + String.valueOf(bmp.getHeight()));
		if (root.getIMAGE_SCALE() != 1.0f) {
			bmp = CommonMethod.img_resize(bmp, bmp.getWidth()
					* root.getIMAGE_SCALE(), bmp.getHeight()
					* root.getIMAGE_SCALE());
		}

		ImageButton button = new ImageButton(getActivity());
		button.setImageBitmap(bmp);

		// setBackgroundDrawable is used below API level 16 and setBackground from 16 on; passing
		// null removes the button frame so only the image shows.
		if (Build.VERSION.SDK_INT < 16) {
			button.setBackgroundDrawable(null);
		} else {
			button.setBackground(null);
		}
		fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		fl.gravity = Gravity.TOP;
		fl.topMargin = (int) (10 * pos_scale);

		button.setLayoutParams(fl);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pre_month();
			}
		});

		layout.addView(button);

		// 右
		File calendar_arrow_right = new File(
				ScreenPreference.getInstance(root.getApplicationContext())
						.getURLCommon_Common()
						+ "history/calendar_arrow_right.png");

		bmp = BitmapFactory.decodeFile(calendar_arrow_right.getAbsolutePath());
		if (root.getIMAGE_SCALE() != 1.0f) {
			bmp = CommonMethod.img_resize(bmp, bmp.getWidth()
					* root.getIMAGE_SCALE(), bmp.getHeight()
					* root.getIMAGE_SCALE());
		}

		button = new ImageButton(getActivity());
		button.setImageBitmap(bmp);

		if (Build.VERSION.SDK_INT < 16) {
			button.setBackgroundDrawable(null);
		} else {
			button.setBackground(null);
		}

		fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		fl.gravity = Gravity.TOP;
		fl.topMargin = (int) (10 * pos_scale);
		// The right arrow sits 640 design units from the left edge, while the left arrow stays at
		// the edge.
		fl.leftMargin = (int) (pos_scale * 640);

		button.setLayoutParams(fl);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				next_month();
			}
		});

		layout.addView(button);

		// 今日の日付丸
		File calendar_today = new File(
				ScreenPreference.getInstance(root.getApplicationContext())
						.getURLCommon_Common() + "history/calendar_today.png");

		bmp = BitmapFactory.decodeFile(calendar_today.getAbsolutePath());

		Log.d(TAG, "img width : " + String.valueOf(bmp.getWidth())
				+ " height : " + String.valueOf(bmp.getHeight()));
		if (root.getIMAGE_SCALE() != 1.0f) {
			bmp = CommonMethod.img_resize(bmp, bmp.getWidth()
					* root.getIMAGE_SCALE(), bmp.getHeight()
					* root.getIMAGE_SCALE());
		}

		// today_on gets no layout params here; set_calendar places it whenever today falls in the
		// shown month.
		today_on = new ImageView(getActivity());
		today_on.setImageBitmap(bmp);
		layout.addView(today_on);

		// 選択丸
		File calendar_on = new File(
				ScreenPreference.getInstance(root.getApplicationContext())
						.getURLCommon_Common() + "history/calendar_on.png");

		bmp = BitmapFactory.decodeFile(calendar_on.getAbsolutePath());
		if (root.getIMAGE_SCALE() != 1.0f) {
			bmp = CommonMethod.img_resize(bmp, bmp.getWidth()
					* root.getIMAGE_SCALE(), bmp.getHeight()
					* root.getIMAGE_SCALE());
		}

		selected_on = new ImageView(getActivity());
		selected_on.setImageBitmap(bmp);

		// The selection circle is one seventh of the device width square, the size of one grid
		// cell, and starts hidden.
		fl = new FrameLayout.LayoutParams((int) (root.getDEVICE_WIDTH() / 7f),
				(int) (root.getDEVICE_WIDTH() / 7f));
		fl.gravity = Gravity.TOP;
		fl.topMargin = (int) (2 * pos_scale);

		selected_on.setLayoutParams(fl);
		selected_on.setVisibility(View.INVISIBLE);

		layout.addView(selected_on);

		// Maps a touch on the background to a grid cell, moves the selection circle there,
		// recolours the old and new day labels and updates the selection through
		// set_selected_date.
		calendar_bg.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				float pos_scale = root.getWINDOW_SCALE()
						* root.getIMAGE_SCALE();

				// Column and row come from dividing the touch point by the cell size, device width
				// / 7, with the grid starting 125 design units down. Example: a device width of
				// 1080 gives cells of about 154.3 px; with pos_scale 1.5, a touch at y 500 gives
				// (500 - 187.5) / 154.3 ≈ 2.03, which is row 2.
				int column = (int) (event.getX() / (root.getDEVICE_WIDTH() / 7f));
				int row = (int) ((event.getY() - 125 * pos_scale) / (root
						.getDEVICE_WIDTH() / 7f));

				// Touches below the sixth row or above the grid keep the previous selection and
				// change nothing. The third test is needed because the int cast truncates toward
				// zero, so a point just above the grid would otherwise give row 0.
				if (row > 5) {
					column = pre_selected_column;
					row = pre_selected_row;
				} else if (row < 0) {
					column = pre_selected_column;
					row = pre_selected_row;
				} else if (event.getY() - 125 * pos_scale < 0) {
					column = pre_selected_column;
					row = pre_selected_row;
				} else {

					FrameLayout.LayoutParams fl;
					fl = new FrameLayout.LayoutParams((int) (root
							.getDEVICE_WIDTH() / 7f), (int) (root
							.getDEVICE_WIDTH() / 7f));
					fl.gravity = Gravity.TOP;
					// The circle sits on a 103.5-unit pitch starting 140.5 units down. Example:
					// row 1, column 2 at pos_scale 1.5 gives a top of 366 and a left of 310.
					fl.topMargin = (int) (140.5 * pos_scale + row * 103.5
							* pos_scale);
					fl.leftMargin = (int) (column * 103.5 * pos_scale);
					selected_on.setLayoutParams(fl);

					// Restores the colour of the cell being left: white for today, light grey for
					// days outside the shown month (by the same row and 14 rule as cell_month),
					// and the body colour otherwise.
					if (pre_selected_column + pre_selected_row * 7 < 42
							&& (pre_selected_column + pre_selected_row * 7) >= 0) {
						TextView text = day_txt.get(pre_selected_column
								+ pre_selected_row * 7);
						String str = text.getText().toString();

						if ((today_column == pre_selected_column)
								&& (today_row == pre_selected_row)) {
							text.setTextColor(Color.WHITE);
						} else if (pre_selected_row >= 4
								&& Integer.valueOf(str) <= 14) {
							text.setTextColor(Color.LTGRAY);
						} else if (pre_selected_row < 2
								&& Integer.valueOf(str) > 14) {
							text.setTextColor(Color.LTGRAY);
						} else {
							text.setTextColor(Color.rgb(114, 105, 58));
						}
					}

					// Tapping the selected cell again clears the selection and both found IDs.
					if (column == pre_selected_column
							&& row == pre_selected_row) {
						selected_on.setVisibility(View.INVISIBLE);
						pre_selected_column = -1;
						pre_selected_row = -1;
						selected_reserve = -1;
						selected_timeline = -1;
					} else {
						// The flat index is checked against the list bounds before the label is
						// read.
						if ((row * 7 + column) >= day_txt.size()) {
							selected_on.setVisibility(View.INVISIBLE);
						} else if (row * 7 + column < 0) {
							selected_on.setVisibility(View.INVISIBLE);
						} else {
							day_txt.get(row * 7 + column).setTextColor(
									Color.WHITE);
							selected_on.setVisibility(View.VISIBLE);
							set_selected_date(column, row);
						}
					}
				}
				// Returning false leaves the event unconsumed.
				return false;
			}
		});

		// On a rebuild a fresh list is used, so the labels created below replace the old ones in
		// day_txt.
		if (day_txt.size() != 0) {
			day_txt.clear();
			day_txt = new ArrayList<TextView>();
		}

		// 42 labels form six rows of seven. The top margin uses integer division i / 7 for the
		// row, and the left margin adds one pixel per column. Example: a device width of 1080
		// makes the cell 154 px; i = 9 gives row 1 and column 2, so left = 2 * 154 + 2 = 310.
		for (int i = 0; i < 42; i++) {
			TextView day = new TextView(getActivity());
			day.setTextSize(20 * root.getIMAGE_SCALE());
			day.setGravity(Gravity.CENTER_HORIZONTAL);
			day.setTextColor(Color.rgb(114, 104, 58));

			fl = new FrameLayout.LayoutParams((int) (root.getDEVICE_WIDTH() / 7f),
					(int) (root.getDEVICE_WIDTH() / 7f));
			fl.gravity = Gravity.TOP;
			fl.topMargin = (int) (pos_scale * 156 + i / 7
					* (int) (root.getDEVICE_WIDTH() / 7f));
			fl.leftMargin = (i % 7) * (int) (root.getDEVICE_WIDTH() / 7f) + i % 7;
			day.setLayoutParams(fl);

			layout.addView(day);
			day_txt.add(day);
		}

		// 予約ボタン
		File imgFileRemote = new File(
				ScreenPreference.getInstance(root.getApplicationContext())
						.getURLCommon() + "history/reserve_button.png");

		bmp = BitmapFactory.decodeFile(imgFileRemote.getAbsolutePath());
		if (root.getIMAGE_SCALE() != 1.0f) {
			bmp = CommonMethod.img_resize(bmp, bmp.getWidth()
					* root.getIMAGE_SCALE(), bmp.getHeight()
					* root.getIMAGE_SCALE());
		}

		button = new ImageButton(getActivity());
		button.setImageBitmap(bmp);

		if (Build.VERSION.SDK_INT < 16) {
			button.setBackgroundDrawable(null);
		} else {
			button.setBackground(null);
		}

		fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		fl.gravity = Gravity.TOP;
		fl.topMargin = (int) (770 * pos_scale);
		fl.leftMargin = (int) (17 * pos_scale);

		button.setLayoutParams(fl);
		// Sends the chosen date together with selected_reserve (-1 when the day has no
		// reservation) to the move_reserve page.
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String date;
				int year;
				int month;
				int day;

				// With no selected cell, today's date is sent. Otherwise the month that the
				// selected cell belongs to and the number in that cell are sent.
				if (pre_selected_column == -1 || pre_selected_row == -1) {

					Calendar cal = Calendar.getInstance();
					int today_year = cal.get(Calendar.YEAR);
					int today_month = cal.get(Calendar.MONTH) + 1;
					int today_day = cal.get(Calendar.DATE);
					year = today_year;
					month = today_month;
					day = today_day;
				} else {
					TextView text = day_txt.get(pre_selected_column
							+ pre_selected_row * 7);
					String tmp = (String) text.getText();
					int reserve_day = Integer.valueOf(tmp);

					Calendar day_month = cell_month(pre_selected_row, reserve_day);
					int reserve_year = day_month.get(Calendar.YEAR);
					int reserve_month = day_month.get(Calendar.MONTH) + 1;

					year = reserve_year;
					month = reserve_month;
					day = reserve_day;
				}

				// The date is built without zero padding, so a month or day below 10 stays one
				// digit.
				date = String.valueOf(String.valueOf(year)) + "/"
						+ String.valueOf(month) + "/"
						+ String.valueOf(day);

				Bundle bundle = new Bundle();
				bundle.putString("RESERVE_DATE", date);
				bundle.putInt("RESERVE_ID", selected_reserve);

				listener.move_page(TAG, "move_reserve", bundle);
			}
		});
		layout.addView(button);

		bmp = BitmapFactory.decodeFile(new File(
				ScreenPreference.getInstance(root.getApplicationContext())
						.getURLCommon()
						+ "history/timeline_button.png").getAbsolutePath());
		if (root.getIMAGE_SCALE() != 1.0f) {
			bmp = CommonMethod.img_resize(bmp, bmp.getWidth()
					* root.getIMAGE_SCALE(), bmp.getHeight()
					* root.getIMAGE_SCALE());
		}
		button = new ImageButton(getActivity());
		button.setImageBitmap(bmp);

		if (Build.VERSION.SDK_INT < 16) {
			button.setBackgroundDrawable(null);
		} else {
			button.setBackground(null);
		}

		// Opens the timeline detail page with no arguments.
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.move_page(TAG, "move_timeline_detail", null);
			}
		});

		fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		fl.gravity = Gravity.TOP;
		fl.topMargin = (int) (770 * pos_scale);
		fl.leftMargin = (int) (350 * pos_scale);

		button.setLayoutParams(fl);

		layout.addView(button);

		// 予約枠
		bmp = BitmapFactory.decodeFile(new File(
				ScreenPreference.getInstance(root.getApplicationContext())
						.getURLCommon() + "history/reserve_frame.png")
				.getAbsolutePath());
		if (root.getIMAGE_SCALE() != 1.0f) {
			bmp = CommonMethod.img_resize(bmp, bmp.getWidth()
					* root.getIMAGE_SCALE(), bmp.getHeight()
					* root.getIMAGE_SCALE());
		}

		ImageView image = new ImageView(getActivity());
		image.setImageBitmap(bmp);

		if (Build.VERSION.SDK_INT < 16) {
			image.setBackgroundDrawable(null);
		} else {
			image.setBackground(null);
		}

		fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		fl.gravity = Gravity.TOP;
		fl.topMargin = (int) (874 * pos_scale);
		fl.leftMargin = (int) (32 * pos_scale);
		// The bottom margin keeps space under the frame at the end of the scroll content.
		fl.bottomMargin = (int) (160 * pos_scale);
		image.setLayoutParams(fl);

		layout.addView(image);

		// 予約日
		reserve_date = new TextView(getActivity());
		reserve_date.setTextSize(16 * root.getIMAGE_SCALE());
		reserve_date.setGravity(Gravity.RIGHT);
		reserve_date.setTextColor(Color.rgb(74, 65, 48));
		reserve_date.setTypeface(Typeface.create(Typeface.SANS_SERIF,
				Typeface.BOLD));

		// The date text is right-aligned in a box 59% of the device width less 58 units wide, so
		// it ends next to the time text. The left margin is 20 units for ja and zh_TW locales and
		// 50 otherwise.
		fl = new FrameLayout.LayoutParams((int) ((root.getDEVICE_WIDTH() * 0.59) - (pos_scale * 58)),
				FrameLayout.LayoutParams.WRAP_CONTENT);
		fl.gravity = Gravity.TOP;
		fl.topMargin = (int) (pos_scale * 945);

		if (!Locale.getDefault().toString().contains("ja") && !Locale.getDefault().toString().equals("zh_TW")) {
			fl.leftMargin = (int) (pos_scale * 50);
		} else {
			fl.leftMargin = (int) (pos_scale * 20);
		}

		reserve_date.setLayoutParams(fl);

		layout.addView(reserve_date);

		// 予約時間
		reserve_time = new TextView(getActivity());
		reserve_time.setTextSize(16 * root.getIMAGE_SCALE());
		reserve_time.setGravity(Gravity.LEFT);
		reserve_time.setTextColor(Color.BLACK);
		// set_reserve overwrites this text whenever a reservation is shown.
		reserve_time.setText("8:00 \uff5e 12:00");

		fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		fl.gravity = Gravity.TOP;
		fl.topMargin = (int) (945 * pos_scale);
		// The time starts 410 units in for ja and zh_TW locales and 440 otherwise, matching the
		// shift of the date box.
		if (!Locale.getDefault().toString().contains("ja") && !Locale.getDefault().toString().contains("zh_TW")) {
			fl.leftMargin = (int) (440 * pos_scale);
		} else {
			fl.leftMargin = (int) (410 * pos_scale);
		}

		reserve_time.setLayoutParams(fl);

		layout.addView(reserve_time);

		// 予約コメント
		reserve_comment = new TextView(getActivity());
		reserve_comment.setTextSize(13 * root.getIMAGE_SCALE());
		reserve_comment.setGravity(Gravity.CENTER_HORIZONTAL);
		reserve_comment.setTextColor(Color.parseColor("#aaaaaa"));
		reserve_comment.setEllipsize(TextUtils.TruncateAt.END);
		// The comment is kept to one line and ends with an ellipsis when it is too long.
		reserve_comment.setSingleLine();

		fl = new FrameLayout.LayoutParams((int) (580 * pos_scale), (int) (50 * pos_scale));
		fl.gravity = Gravity.CENTER_HORIZONTAL;
		fl.topMargin = (int) (991 * pos_scale);

		reserve_comment.setLayoutParams(fl);

		layout.addView(reserve_comment);

		// 予定なしラベル
		bmp = BitmapFactory.decodeFile(new File(
				ScreenPreference.getInstance(root.getApplicationContext())
						.getURLCommon() + "history/reserve_label.png")
				.getAbsolutePath());
		if (root.getIMAGE_SCALE() != 1.0f) {
			bmp = CommonMethod.img_resize(bmp, bmp.getWidth()
					* root.getIMAGE_SCALE(), bmp.getHeight()
					* root.getIMAGE_SCALE());
		}

		reserve_label = new ImageView(getActivity());
		reserve_label.setImageBitmap(bmp);

		if (Build.VERSION.SDK_INT < 16) {
			reserve_label.setBackgroundDrawable(null);
		} else {
			reserve_label.setBackground(null);
		}

		fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// This label is anchored to the bottom of the frame rather than the top; set_reserve shows
		// it only when there is no reservation to show.
		fl.gravity = Gravity.BOTTOM;
		fl.bottomMargin = (int) (206 * pos_scale);
		fl.leftMargin = (int) (130 * pos_scale);

		reserve_label.setLayoutParams(fl);
		layout.addView(reserve_label);

		// Fills the reservation panel now that its views exist.
		set_reserve_txt();
	}

	/**
	 * Fills the 42 labels for the month in cal, writes the title, places the today circle and,
	 * when today is in view, selects it. Days of the previous and next months fill the leading and
	 * trailing cells.
	 */
	private void set_calendar() {

		today_row = -1;
		today_column = -1;
		today_on.setVisibility(View.INVISIBLE);

		// With the date pinned to 1, stepping back one month cannot overflow into another month.
		// Field 5 is Calendar.DATE, so last_max is the number of days in the previous month.
		cal.set(Calendar.DATE, 1);
		Calendar last_month = (Calendar) cal.clone();
		last_month.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
		int last_max = last_month.getActualMaximum(5);

		Calendar this_month = Calendar.getInstance();

		// today stays -1 unless the shown month is the current one, so that no cell can match it.
		int today = -1;
		if (cal.get(Calendar.YEAR) == this_month.get(Calendar.YEAR)
				&& cal.get(Calendar.MONTH) == this_month.get(Calendar.MONTH)) {
			today = this_month.get(Calendar.DAY_OF_MONTH);
		}

		String year = "";
		// Locales containing ja get the numeric year and month with the 年 and 月 suffixes; the
		// others get the month name from SimpleDateFormat followed by the year.
		if (Locale.getDefault().toString().contains("ja")) {
			year = String.format("%d年 %d月",
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
		} else {
			SimpleDateFormat month_date = new SimpleDateFormat("MMMM");
			String month_name = month_date.format(cal.getTime());
			year = month_name + String.format(" %d", cal.get(Calendar.YEAR));
		}

		date_text.setText(year);

		int max = cal.getActualMaximum(Calendar.DATE);
		int weekday = cal.get(Calendar.DAY_OF_WEEK);
		// day starts at 1 - weekday, where weekday runs from 1 for Sunday to 7 for Saturday.
		// Example: if the 1st is a Wednesday (4), cells 0 to 2 show last_max - 2 to last_max and
		// cell 3 shows 1; if the 1st is a Sunday, cell 0 shows 1.
		int day = -weekday + 1;

		String str = String.format("lastmax %d day %d", last_max, day);
		Log.v("Weekday", str);

		int day_size = day_txt.size();

		for (int i = 0; i < day_size; i++) {

			TextView text = day_txt.get(i);

			// Cells before the 1st show previous-month days counted back from last_max, and cells
			// after the last day restart at 1; both kinds are grey.
			int d = day + 1;
			if (day < 0) {
				text.setText(String.valueOf(d + last_max));
				text.setTextColor(Color.parseColor("#aaaaaa"));
			} else if (day + 1 > max) {
				text.setText(String.valueOf(d + max * -1));
				text.setTextColor(Color.parseColor("#aaaaaa"));
			} else if (day + 1 == today) {
				today_on.setVisibility(View.VISIBLE);

				// Since day = i - weekday + 1, day + weekday - 1 equals i, so these are simply the
				// cell's row and column.
				int row = (day + weekday - 1) / 7;
				int column = (day + weekday - 1) % 7;
				today_row = row;
				today_column = column;

				float pos_scale = root.getWINDOW_SCALE()
						* root.getIMAGE_SCALE();
				FrameLayout.LayoutParams fl;
				fl = new FrameLayout.LayoutParams((int) (root.getDEVICE_WIDTH() / 7f),
						(int) (root.getDEVICE_WIDTH() / 7f));
				fl.gravity = Gravity.TOP;
				fl.topMargin = (int) (140.5 * pos_scale + row * 103.5
						* pos_scale);
				fl.leftMargin = (int) (column * 103.5 * pos_scale);
				today_on.setLayoutParams(fl);

				text.setText(String.valueOf(d));
				text.setTextColor(Color.WHITE);

				// With nothing selected, today becomes the selection.
				if (pre_selected_column == -1 && pre_selected_row == -1) {
					set_selected_date(column, row);
				}

			} else {
				text.setText(String.valueOf(d));
				text.setTextColor(Color.rgb(114, 105, 58));
			}

			day++;
		}

		// 今日が表示されていれば今日を選択状態にする
		if(today_column != -1 && today_row != -1) {
			selected_on.setVisibility(View.INVISIBLE);
			set_selected_date(today_column, today_row);
		}

	}

	/**
	 * Steps cal back one month and redraws the grid and markers. The lenient Calendar turns
	 * January minus one into December of the year before.
	 */
	private void pre_month() {
		cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
		set_calendar();
		set_mark();
	}

	/**
	 * Steps cal forward one month and redraws; December plus one rolls into January of the next
	 * year.
	 */
	private void next_month() {
		cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 1);
		set_calendar();
		set_mark();
	}

	/**
	 * Places markers for the shown month: a star for each live reservation and a circle for each
	 * timeline entry that has an image. Each marker sits on the cell of its day. When a cell has
	 * both markers visible, the two are set side by side.
	 */
	private void set_mark() {

		ScrollView scroll = (ScrollView) root_view
				.findViewById(R.id.scrollView1);
		FrameLayout layout = (FrameLayout) scroll
				.findViewById(R.id.history_frame);

		// Every marker is hidden first. Markers stay in the layout and are found by tag, so a
		// month change only switches their visibility.
		for (int i = 0; i < 42; i++) {
			ImageView image = (ImageView) layout.findViewWithTag("reserve_"
					+ String.valueOf(i));
			if (image != null) {
				image.setVisibility(View.INVISIBLE);
			}

			image = (ImageView) layout.findViewWithTag("timeline_"
					+ String.valueOf(i));
			if (image != null) {
				image.setVisibility(View.INVISIBLE);
			}
		}

		// A reservation counts when it is not deleted, has a start date and has a comment other
		// than a single space.
		if (RootActivityImpl.reserve_list.getReserve_Data() != null
				&& RootActivityImpl.reserve_list.getReserve_Data().size() != 0) {
			for (ReserveDataList.ReserveData reserve : RootActivityImpl.reserve_list
					.getReserve_Data()) {
				if (!reserve.getReserve_Delete()
						&& reserve.getReserve_Date_Start() != null
						&& !reserve.getReserve_Comment().equals(" ")) {

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM");
					String tmp = sdf.format(reserve.getReserve_Date_Start());

					// Formatting the year and month with %02d gives the same yyyy/MM form as sdf,
					// so the month test is a string match.
					String h = String.format("%1$02d", cal.get(Calendar.YEAR));
					String d = String
							.format("%1$02d", cal.get(Calendar.MONTH) + 1);

					String comp = String.valueOf(h) + "/" + String.valueOf(d);
					SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd");

					String[] day = sdf2.format(
							reserve.getReserve_Date_Start()).split("/");

					if (comp.equals(tmp)) {
						cal.set(Calendar.DATE, 1);
						// weekday here runs from 0 for Sunday to 6 for Saturday, so day + weekday
						// - 1 is the grid index. If the 1st is a Wednesday, weekday is 3 and the
						// 1st lands in cell 3, the same cell as in set_calendar.
						int weekday = cal.get(Calendar.DAY_OF_WEEK) - 1;

						String tag = "reserve_"
								+ String.valueOf(Integer.valueOf(day[2])
										+ weekday - 1);

						ImageView image = (ImageView) layout
								.findViewWithTag(tag);
						if (image != null) {
							image.setVisibility(View.VISIBLE);
						} else {
							// The first reservation on a cell creates its star marker; later ones
							// find that marker by tag.
							add_mark(Integer.valueOf(day[2]) + weekday - 1, true);
						}
					}
				}
			}
		}

		if (RootActivityImpl.timeline_list.getTimeline_Data() != null
				&& RootActivityImpl.timeline_list.getTimeline_Data().size() != 0) {
			String install_mes = resource.getString(R.string.install_mes);
			for (TimeLineDataList.TimeLineData timeline : RootActivityImpl.timeline_list
					.getTimeline_Data()) {
				// Timeline entries whose comment equals the install_mes text get no marker; the
				// others need a date and an Image00 ID other than -1.
				if (timeline.getTimeLine_Comment().equals(install_mes)) {
				} else {
					if (timeline.getTimeLine_Date() != null
							&& !timeline.getTimeLine_Comment().equals(
									install_mes)
							&& timeline.getTimeLine_Image00_ID() != -1) {

						SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM");
						String tmp = sdf.format(timeline.getTimeLine_Date());

						String h = String.format("%1$02d",
								cal.get(Calendar.YEAR));
						String d = String.format("%1$02d",
								cal.get(Calendar.MONTH) + 1);

						String comp = String.valueOf(h) + "/" + String.valueOf(d);
						SimpleDateFormat sdf2 = new SimpleDateFormat(
								"yyyy/MM/dd");

						String[] day = sdf2.format(timeline.getTimeLine_Date())
								.split("/");

						if (comp.equals(tmp)) {
							cal.set(Calendar.DATE, 1);
							int weekday = cal.get(Calendar.DAY_OF_WEEK) - 1;

							String tag = "timeline_"
									+ String.valueOf(Integer.valueOf(day[2])
											+ weekday - 1);

							ImageView image = (ImageView) layout
									.findViewWithTag(tag);
							if (image != null) {
								image.setVisibility(View.VISIBLE);
							} else {
								add_mark(Integer.valueOf(day[2]) + weekday - 1,
										false);
							}
						}
					}
				}
			}
		}

		// For cells holding both markers: when both are visible, the star moves to 0.2 of the cell
		// width and the circle, enlarged to device width / 22, moves to 0.6. Otherwise both take
		// the centred spot at 0.4 that add_mark uses. Cells with a single marker keep add_mark's
		// placement.
		for (int i = 0; i < 42; i++) {
			ImageView reserve = (ImageView) layout
					.findViewWithTag("reserve_" + String.valueOf(i));
			ImageView timeline = (ImageView) layout
					.findViewWithTag("timeline_" + String.valueOf(i));

			if (reserve != null && timeline != null) {
				if (reserve.getVisibility() == View.VISIBLE
						&& timeline.getVisibility() == View.VISIBLE) {

					FrameLayout.LayoutParams fl;
					fl = new FrameLayout.LayoutParams((int) (root
							.getDEVICE_WIDTH() / 32f), (int) (root
							.getDEVICE_WIDTH() / 32f));
					fl.gravity = Gravity.TOP;
					fl.topMargin = (int) (153 * pos_scale + i / 7
							* (int) (root.getDEVICE_WIDTH() / 7f) + (int) (root
							.getDEVICE_WIDTH() / 7f) * 0.58);
					fl.leftMargin = (int) (i % 7
							* (int) (root.getDEVICE_WIDTH() / 7f) + i % 7 + (int) (root
							.getDEVICE_WIDTH() / 7f) * 0.2);
					reserve.setLayoutParams(fl);

					fl = new FrameLayout.LayoutParams((int) (root
							.getDEVICE_WIDTH() / 22f), (int) (root
							.getDEVICE_WIDTH() / 22f));
					fl.gravity = Gravity.TOP;
					fl.topMargin = (int) (150 * pos_scale + i / 7
							* (int) (root.getDEVICE_WIDTH() / 7f) + (int) (root
							.getDEVICE_WIDTH() / 7f) * 0.58);
					fl.leftMargin = (int) (i % 7
							* (int) (root.getDEVICE_WIDTH() / 7f) + i % 7 + (int) (root
							.getDEVICE_WIDTH() / 7f) * 0.6);
					timeline.setLayoutParams(fl);
				} else {

					FrameLayout.LayoutParams fl;
					fl = new FrameLayout.LayoutParams((int) (root
							.getDEVICE_WIDTH() / 32f), (int) (root
							.getDEVICE_WIDTH() / 32f));
					fl.gravity = Gravity.TOP;
					fl.topMargin = (int) (150 * pos_scale + i / 7
							* (int) (root.getDEVICE_WIDTH() / 7f) + (int) (root
							.getDEVICE_WIDTH() / 7f) * 0.58);
					fl.leftMargin = (int) (i % 7
							* (int) (root.getDEVICE_WIDTH() / 7f) + i % 7 + (int) (root
							.getDEVICE_WIDTH() / 7f) * 0.4);

					reserve.setLayoutParams(fl);
					timeline.setLayoutParams(fl);
				}
			}
		}
	}

	/**
	 * Creates a marker for grid index num, a star for a reservation or a circle for a timeline
	 * entry, tagged reserve_num or timeline_num so that set_mark can find, show and hide it later.
	 * It is placed 0.4 of a cell from the cell's left and 0.58 of a cell below the cell's top,
	 * with the same one-pixel-per-column shift as the day labels.
	 */
	private void add_mark(int num, boolean is_reserve) {

		ScrollView scroll = (ScrollView) root_view
				.findViewById(R.id.scrollView1);
		FrameLayout layout = (FrameLayout) scroll
				.findViewById(R.id.history_frame);

		Bitmap img;
		if (is_reserve) {
			File calendar_icon_star = new File(
					ScreenPreference.getInstance(root.getApplicationContext())
							.getURLCommon_Common()
							+ "history/calendar_icon_star.png");

			img = BitmapFactory
					.decodeFile(calendar_icon_star.getAbsolutePath());
		} else {
			File calendar_icon_circle = new File(
					ScreenPreference.getInstance(root.getApplicationContext())
							.getURLCommon_Common()
							+ "history/calendar_icon_circle.png");

			img = BitmapFactory.decodeFile(calendar_icon_circle
					.getAbsolutePath());
		}

		// The bitmap is resized to a 32nd of the device width only when the image scale is not 1;
		// the layout params below fix the view at that size either way.
		if (root.getIMAGE_SCALE() != 1.0f) {
			img = CommonMethod.img_resize(img,
					(int) (root.getDEVICE_WIDTH() / 32f),
					(int) (root.getDEVICE_WIDTH() / 32f));
		}

		ImageView image = new ImageView(getActivity());
		image.setImageBitmap(img);

		FrameLayout.LayoutParams fl;
		if (is_reserve) {
			image.setTag("reserve_" + String.valueOf(num));
			fl = new FrameLayout.LayoutParams((int) (root.getDEVICE_WIDTH() / 32f),
					(int) (root.getDEVICE_WIDTH() / 32f));
		} else {
			image.setTag("timeline_" + String.valueOf(num));
			fl = new FrameLayout.LayoutParams((int) (root.getDEVICE_WIDTH() / 32f),
					(int) (root.getDEVICE_WIDTH() / 32f));
		}
		fl.gravity = Gravity.TOP;
		fl.topMargin = (int) (150 * pos_scale + num / 7
				* (int) (root.getDEVICE_WIDTH() / 7f) + (int) (root
				.getDEVICE_WIDTH() / 7f) * 0.58);
		fl.leftMargin = (int) (num % 7 * (int) (root.getDEVICE_WIDTH() / 7f)
				+ num % 7 + (int) (root.getDEVICE_WIDTH() / 7f) * 0.4);
		image.setLayoutParams(fl);

		image.setVisibility(View.VISIBLE);

		layout.addView(image);
	}

	/**
	 * Records the given cell as the selection and looks up the reservation and the timeline entry
	 * for the day it shows.
	 */
	private void set_selected_date(int selected_column, int selected_row) {

		// Both IDs are reset first, so a day with no match leaves -1.
		selected_reserve = -1;
		selected_timeline = -1;

		pre_selected_column = selected_column;
		pre_selected_row = selected_row;

		// The day number is read back from the cell text. Matching is done against the year and
		// month that the cell belongs to, and the first matching entry wins.
		if (day_txt == null || day_txt.size() == 0) {
			return;
		}

		TextView text = day_txt.get(selected_column
				+ selected_row * 7);
		String day = (String) text.getText();

		// cell_month assigns the grey leading and trailing cells to the neighbouring month.
		Calendar day_month = cell_month(selected_row, Integer.valueOf(day));
		int year = day_month.get(Calendar.YEAR);
		int month = day_month.get(Calendar.MONTH) + 1;

		// 予約
		if (RootActivityImpl.reserve_list.getReserve_Data() != null
				&& !RootActivityImpl.reserve_list.getReserve_Data().isEmpty()
				&& RootActivityImpl.reserve_list.getReserve_Data().size() != 0) {
			for (ReserveDataList.ReserveData reserve : RootActivityImpl.reserve_list
					.getReserve_Data()) {
				// Reservations are matched on getResreve_Date rather than on the start date used
				// by set_mark; deleted ones are skipped.
				if (!reserve.getReserve_Delete()) {

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
					String[] dates = sdf.format(reserve.getResreve_Date())
							.split("/");
					if (Integer.valueOf(dates[0]) == year
							&& Integer.valueOf(dates[1]) == month) {
						if (Integer.valueOf(dates[2]) == Integer.valueOf(day)) {
							Log.d(TAG, "Reserve_" + reserve.getResreve_ID());
							selected_reserve = reserve.getResreve_ID();
							break;
						} else {
							Log.d(TAG, "day fa " + day + " " + dates[2]);
						}
					}
				}
			}
		}

		// タイムライン
		String txt = resource.getString(R.string.timeline_install_txt);

		if (RootActivityImpl.timeline_list.getTimeline_Data() != null
				&& !RootActivityImpl.timeline_list.getTimeline_Data().isEmpty()
				&& RootActivityImpl.timeline_list.getTimeline_Data().size() != 0) {
			for (TimeLineDataList.TimeLineData timeline : RootActivityImpl.timeline_list
					.getTimeline_Data()) {
				if (timeline.getTimeLine_Image00_ID() != -1
						&& !timeline.getTimeLine_Comment().equals(txt)) {

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
					String[] dates = sdf.format(timeline.getTimeLine_Date())
							.split("/");
					if (Integer.valueOf(dates[0]) == year
							&& Integer.valueOf(dates[1]) == month) {
						if (Integer.valueOf(day) == Integer.valueOf(dates[2])) {
							selected_timeline = timeline.getTimeLine_ID();
							break;
						}
					}
				}
			}
		}

	}

	/**
	 * Returns a copy of cal moved to the month a cell's day belongs to, worked out from its row
	 * and day number. Leading grey days can only fill part of row 0 and are 23 or more, and month
	 * days in rows 0 and 1 are at most 14. Trailing days fill rows 4 and 5 and run from 1 up to at
	 * most 14, while month days in those rows are at least 23. Example: row 0 showing 30 gives the
	 * previous month, row 5 showing 3 gives the next one, and row 2 always gives the shown month.
	 */
	private Calendar cell_month(int row, int day) {
		Calendar month = (Calendar) cal.clone();
		if (row >= 4 && day <= 14) {
			month.add(Calendar.MONTH, 1);
		} else if (row < 2 && day > 14) {
			month.add(Calendar.MONTH, -1);
		}
		return month;
	}

	/**
	 * Shows the first reservation, in list order, that is not deleted, has a real comment and
	 * falls today or later; with none, only the no-plan label is shown.
	 */
	private void set_reserve_txt() {

		reserve_date.setVisibility(View.INVISIBLE);
		reserve_time.setVisibility(View.INVISIBLE);
		reserve_comment.setVisibility(View.INVISIBLE);
		reserve_label.setVisibility(View.INVISIBLE);

		Calendar calendar = Calendar.getInstance();
		int today_year = calendar.get(Calendar.YEAR);
		int today_month = calendar.get(Calendar.MONTH) + 1;
		int today_day = calendar.get(Calendar.DATE);

		boolean is_found = false;

		if (RootActivityImpl.reserve_list.getReserve_Data() != null
				&& !RootActivityImpl.reserve_list.getReserve_Data().isEmpty()
				&& RootActivityImpl.reserve_list.getReserve_Data().size() != 0) {
			for (ReserveDataList.ReserveData reserve : RootActivityImpl.reserve_list
					.getReserve_Data()) {
				if (!reserve.getReserve_Delete() && !reserve.getReserve_Comment().equals(" ")) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
					String[] dates = sdf.format(reserve.getResreve_Date())
							.split("/");
					// Dates are compared field by field. Each else-if is reached only when the
					// earlier field is equal, so it works as an equality test. Example: a
					// reservation dated today passes the day test, since today_day <= its day.
					if (today_year < Integer.valueOf(dates[0])) {
						is_found = true;
						set_reserve(reserve.getReserve_Comment(),
								reserve.getReserve_Date_Start(),
								reserve.getReserve_Date_End());
						break;
					} else if (today_year <= Integer.valueOf(dates[0])) {
						if (today_month < Integer.valueOf(dates[1])) {
							is_found = true;
							set_reserve(reserve.getReserve_Comment(),
									reserve.getReserve_Date_Start(),
									reserve.getReserve_Date_End());
							break;
						} else if (today_month <= Integer.valueOf(dates[1])) {
							if (today_day <= Integer.valueOf(dates[2])) {
								is_found = true;
								set_reserve(reserve.getReserve_Comment(),
										reserve.getReserve_Date_Start(),
										reserve.getReserve_Date_End());
								break;
							}
						}
					}
				}
			}
		}

		if (!is_found) {
			set_reserve(null, null, null);
		}

	}

	/**
	 * Fills the reservation panel from a comment, a start time and an end time, or shows only the
	 * no-plan label when there is no start date.
	 */
	private void set_reserve(String comment, Date start_date,
                             Date end_date) {
		reserve_date.setVisibility(View.INVISIBLE);
		reserve_time.setVisibility(View.INVISIBLE);
		reserve_comment.setVisibility(View.INVISIBLE);
		reserve_label.setVisibility(View.INVISIBLE);

		// A null start date short-circuits before comment is read, so set_reserve(null, null,
		// null) shows only the label.
		if (start_date != null && !comment.equals(" ")) {
			reserve_date.setVisibility(View.VISIBLE);
			reserve_time.setVisibility(View.VISIBLE);
			reserve_comment.setVisibility(View.VISIBLE);

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(start_date.getTime());
			int weekday = calendar.get(Calendar.DAY_OF_WEEK);
			// The weekday name for the start date comes from CommonMethod.getWeekDay and appears
			// in brackets after the date.
			String week = CommonMethod.getWeekDay(getActivity(), weekday);

			Log.d(TAG, "week " + week);

			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			String start_time = sdf.format(start_date);
			String end_time = "";

			// Without an end date, the time text ends right after the separator.
			if (end_date != null)
				end_time = sdf.format(end_date);

			String year = resource.getString(R.string.date_year);
			String month = resource.getString(R.string.date_month);
			String day = resource.getString(R.string.date_day);

			SimpleDateFormat sdf2;
			// ja and zh_TW use the year, month and day suffixes from resources; th and vi put the
			// day first; all other locales put the month first.
			if (Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW")) {
				sdf2 = new SimpleDateFormat("yyyy" + year + "MM" + month
						+ "dd" + day);
			} else if (Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")) {
				sdf2 = new SimpleDateFormat("dd/MM/yyyy");
			} else {
				sdf2 = new SimpleDateFormat("MM/dd/yyyy");
			}

			String reserve_day = sdf2.format(start_date);

			reserve_date.setText(reserve_day + ("(") + week + (")"));
			reserve_time.setText(start_time + " \uff5e " + end_time);
			// An empty comment leaves the comment view's previous text in place.
			if (!comment.isEmpty() && !comment.equals("")) {
				reserve_comment.setText(comment);
			}
		} else {
			reserve_label.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opens the timeline page for the selected day, or for today when nothing is selected, using
	 * the same cell_month rule as the reserve button. The bundle carries selected_timeline (-1
	 * when the day has no entry) and a detail flag of 0. Any exception, such as cell text that
	 * does not parse, is printed, and the page is not opened.
	 */
	public void call_timeline_edit() {
		try {
			String date;
			int year;
			int month;
			int day;

			if (pre_selected_column == -1 || pre_selected_row == -1) {

				Calendar cal = Calendar.getInstance();
				int today_year = cal.get(Calendar.YEAR);
				int today_month = cal.get(Calendar.MONTH) + 1;
				int today_day = cal.get(Calendar.DATE);
				year = today_year;
				month = today_month;
				day = today_day;

			} else {
				TextView text = day_txt.get(pre_selected_column
						+ pre_selected_row * 7);
				String tmp = (String) text.getText();
				int timeline_day = Integer.valueOf(tmp);

				Calendar day_month = cell_month(pre_selected_row, timeline_day);
				int timeline_year = day_month.get(Calendar.YEAR);
				int timeline_month = day_month.get(Calendar.MONTH) + 1;

				year = timeline_year;
				month = timeline_month;
				day = timeline_day;
			}

			// The date string follows the locale order of set_reserve but has no zero padding.
			if (Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW")) {
				date = year + "/" + month + "/" + day;
			} else if (Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")) {
				date = day + "/" + month + "/" + year;
			} else {
				date = month + "/" + day + "/" + year;
			}

			Bundle bundle = new Bundle();
			bundle.putString("TIMELINE_DATE", date);
			bundle.putInt("TIMELINE_ID", selected_timeline);
			bundle.putInt("TIMELINE_DATE_DETAIL", 0);

			listener.move_page(TAG, "move_timeline", bundle);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
