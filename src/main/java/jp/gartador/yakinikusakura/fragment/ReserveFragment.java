/*
 * Builds and runs a screen for adding, editing or removing one reservation on a single day.
 * onCreate reads the day string and id from the arguments and, for an id other than -1, picks the
 * matching entry from the activity's shared reserve list. onCreateView then draws a background
 * loaded from a file, and do_layout places every control by hand inside a scroll view's frame.
 * Start and end times are chosen through time pickers and kept twice: as Date fields, which supply
 * the HH:mm strings sent out, and as epoch-millisecond fields, which drive the end-after-start
 * check. The add and delete buttons both hand a Bundle to listener.send_event under the event name
 * "reserve_add"; the delete button sends empty content and an empty start.
 */
package jp.gartador.yakinikusakura.fragment;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;
import jp.gartador.yakinikusakura.common.fragment.AbstractCommonFragment;
import jp.gartador.yakinikusakura.common.method.CommonMethod;
import jp.gartador.yakinikusakura.data.ReserveDataList;
import jp.gartador.yakinikusakura.utils.ScreenPreference;

public class ReserveFragment extends AbstractCommonFragment {
	RelativeLayout root_view;
	TextView date_text, reserve_start, reserve_end;
	ImageView today_on, selected_on, calendar_bg;
	RootActivityImpl root = null;
	Resources resource = null;
	Calendar cal;
	EditText title_txt;
	String reserve_date;
	/**
	 * Guard against repeated add taps. It is set on the first tap and reset when validation fails
	 * or the error dialog closes; after a successful send it stays true, so later taps do nothing.
	 */
	boolean isAdd = false;
	/**
	 * -1 means there is no existing entry; any other value is looked up in onCreate.
	 */
	int reserve_id;
	/**
	 * The matched entry, or null when the id is -1 or no entry in the list has that id.
	 */
	ReserveDataList.ReserveData reserve = null;
	/**
	 * Both stay null until set. update_start is assigned by set_reserve_start during layout;
	 * update_end is set only for a loaded end time or a picked one.
	 */
	Date update_start = null;
	Date update_end = null;
	/**
	 * Epoch milliseconds. Both stay 0 until a time is picked or loaded, and the new-entry path of
	 * set_reserve_start does not assign start.
	 */
	long start, end;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = "ReserveFragment";
		isAdd = false;

		Bundle bundle = getArguments();
		// Must be in "yyyy/MM/dd" form, because every parse below appends a time to it and uses
		// the pattern "yyyy/MM/dd HH:mm:ss".
		reserve_date = bundle.getString("RESERVE_DATE");
		reserve_id = bundle.getInt("RESERVE_ID");
		// A linear scan that stops at the first entry with a matching id; if none matches, reserve
		// stays null.
		if (reserve_id != -1) {
			for (ReserveDataList.ReserveData _reserve : RootActivityImpl.reserve_list.getReserve_Data()) {
				if (_reserve.getResreve_ID() == reserve_id) {
					reserve = _reserve;
					break;
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are built only on a fresh create; otherwise root_view is returned as the field
		// currently holds it.
		if (savedInstanceState == null) {
			root_view = (RelativeLayout) getActivity().getLayoutInflater().inflate(
					R.layout.fragment_reserve,
					null);

			root = (RootActivityImpl) getActivity();

			resource = getActivity().getResources();

			File bg_wood = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "common/bg_wood.png");
			Bitmap bm = BitmapFactory.decodeFile(bg_wood.getAbsolutePath());
			Drawable d = new BitmapDrawable(getResources(), bm);
			// setBackground exists only from API 16 (Jelly Bean), so older devices use the
			// deprecated setBackgroundDrawable. The same branch recurs for every view below.
			if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				root_view.setBackgroundDrawable(d);
			} else {
				root_view.setBackground(d);
			}

			// レイアウトの調整　
			do_layout();
		}

		return root_view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");

		// root is set only inside the build branch of onCreateView, so it stays null when that
		// branch was skipped.
		if (root != null) {
			root.move_end();
			if (root.fragment_navigation != null) {
				root.fragment_navigation.set_left(2);
				root.fragment_navigation.set_left_action(2);
				root.fragment_navigation.set_right(4);
				root.fragment_navigation.set_right_action(4);
			}
			if (root.fragment_footer != null) {
				root.fragment_footer.reset_state();
				// The footer state is reset before the footer is hidden on this screen.
				root.show_footer(false);
			}

			root.send_ga_screen(getActivity().getString(R.string.ga_reserve));
		}
	}

	@Override
	public void onDestroy() {
		if (root_view != null) {
			// Removing the child views and dropping the reference when the fragment is destroyed.
			root_view.removeAllViews();
			root_view = null;
		}
		super.onDestroy();
	}

	private void do_layout() {
		//画像レイアウト共通基準設定
		// ---------- フレーム --------------
		ScrollView sv = (ScrollView) root_view.findViewById(R.id.scrollView1);
		FrameLayout layout = (FrameLayout) sv.findViewById(R.id.reserve_frame);

		File add_event_pic = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "history/add_event_pic.png");
		Bitmap bmp = BitmapFactory.decodeFile(add_event_pic.getAbsolutePath());
		// Each cell image is resized by IMAGE_SCALE before use, and its LayoutParams take the
		// resized pixel size.
		if (root.getIMAGE_SCALE() != 1.f) {
			bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
		}
		float f = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

		ImageView image = new ImageView(getActivity());
		// 画像の設定
		image.setImageBitmap(bmp);
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
		fl.gravity = Gravity.TOP;
		image.setLayoutParams(fl);
		layout.addView(image);

		//背景画像
		File reserve_event_add = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "history/reserve_event_add.png");

		bmp = BitmapFactory.decodeFile(reserve_event_add.getAbsolutePath());
		if (root.getIMAGE_SCALE() != 1.f) {
			bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
		}
		// Converts design coordinates to pixels. For example, WINDOW_SCALE 0.5 and IMAGE_SCALE 1.5
		// give 0.75, so the topMargin of 455 below becomes (int) 341.25 = 341 px.
		float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

		// ---------------------------------------
		ImageView image1 = new ImageView(getActivity());
		// 画像の設定
		image1.setImageBitmap(bmp);
		FrameLayout.LayoutParams fl1 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, // 横幅
				bmp.getHeight());
		fl1.gravity = Gravity.TOP;
		fl1.topMargin = (int) (455 * pos_scale);
		image1.setLayoutParams(fl1);
		layout.addView(image1);

		//テキストボックス
		title_txt = new EditText(getActivity());
		if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			title_txt.setBackgroundDrawable(null);
		} else {
			title_txt.setBackground(null);
		}
		title_txt.setInputType(InputType.TYPE_CLASS_TEXT);
		title_txt.setTextColor(Color.BLACK);
		title_txt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		String hint = resource.getString(R.string.reserve_edit_title);
		title_txt.setHint(hint);
		if (reserve != null) {
			// An empty comment or one made of a single space is not copied in, so the hint stays
			// visible.
			if (!reserve.getReserve_Comment().equals("") && !reserve.getReserve_Comment().equals(" ")) {
				title_txt.setText(reserve.getReserve_Comment());
			}
		}

		FrameLayout.LayoutParams fl2 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,		// 横幅
				(int) (86 * pos_scale)
				);
		fl2.gravity = Gravity.TOP;
		fl2.topMargin = (int) (530 * (double) pos_scale);
		fl2.leftMargin = (int) (0 * (double) pos_scale);
		title_txt.setLayoutParams(fl2);
		layout.addView(title_txt);

		reserve_start = new TextView(getActivity());
		reserve_start.setTextSize(16.f * root.getIMAGE_SCALE());
		reserve_start.setTextColor(Color.BLACK);
		reserve_start.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		FrameLayout.LayoutParams fl3 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,		// 横幅
				(int) (86 * pos_scale)
				);
		fl3.gravity = Gravity.TOP;
		fl3.topMargin = (int) (723 * (double) pos_scale);
		fl3.rightMargin = (int) (20 * (double) pos_scale);
		reserve_start.setLayoutParams(fl3);
		layout.addView(reserve_start);
		// This must run after reserve_start has been created, since it writes into that view and
		// sets update_start.
		set_reserve_start();

		// A transparent, text-less button laid over the start row (topMargin 750 against the
		// text's 723, both 86 units tall), so tapping the row opens the time picker.
		Button btn = new Button(getActivity());
		if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			btn.setBackgroundDrawable(null);
		} else {
			btn.setBackground(null);
		}
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker always opens at 00:00 in 24-hour mode, whatever time is currently
				// shown.
				TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// Builds the full timestamp string. For example, hour 9 and minute 5 give
						// reserve_date + " 09:05:00".
						String h = String.format("%1$02d", hourOfDay);
						String d = String.format("%1$02d", minute);
						String date = reserve_date + " " + h + ":" + d + ":00";

						SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						Date dt = null;
						try {
							dt = format.parse(date);
						} catch (ParseException e) {
							e.printStackTrace();
						}

						SimpleDateFormat sdf1;
						// Chosen from the default locale's string: anything containing "ja", or
						// exactly "zh_TW", gets year first; "th_TH" or anything containing "vi"
						// gets day first; all others get month first. The "ja" test runs first.
						if (Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW")) {
							sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");	//ja
						} else if (Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")) {
							sdf1 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");	//th
						} else {
							sdf1 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");	//en
						}
						// Formats into the locale pattern and parses back with that same pattern,
						// so update_start equals dt to the second. The displayed text then drops
						// the seconds.
						String date2 = sdf1.format(dt);
						SimpleDateFormat sdf;
						String tmp;
						if (Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW")) {
							update_start = CommonMethod.create_date(date2, "yyyy/MM/dd HH:mm:ss");
							sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
						} else if (Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")) {
							update_start = CommonMethod.create_date(date2, "dd/MM/yyyy HH:mm:ss");
							sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
						} else {
							update_start = CommonMethod.create_date(date2, "MM/dd/yyyy HH:mm:ss");
							sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
						}
						tmp = sdf.format(update_start);
						reserve_start.setText(tmp);
						// This value is what the add button compares against end.
						start = update_start.getTime();
					}
				}, 0, 0, true);
				timePickerDialog.show();
			}
		});

		FrameLayout.LayoutParams fl4 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,		// 横幅
				(int) (86 * pos_scale)
				);
		fl4.gravity = Gravity.TOP;
		fl4.topMargin = (int) (750 * (double) pos_scale);
		btn.setLayoutParams(fl4);
		layout.addView(btn);

		reserve_end = new TextView(getActivity());
		reserve_end.setTextSize(16.f * root.getIMAGE_SCALE());
		reserve_end.setTextColor(Color.BLACK);
		reserve_end.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		FrameLayout.LayoutParams fl5 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,		// 横幅
				(int) (86 * pos_scale)
				);
		fl5.gravity = Gravity.TOP;
		fl5.topMargin = (int) (808 * (double) pos_scale);
		fl5.rightMargin = (int) (20 * (double) pos_scale);
		reserve_end.setLayoutParams(fl5);
		layout.addView(reserve_end);
		// This must run after reserve_end exists; it leaves update_end and end untouched when
		// there is no stored end.
		set_reserve_end();

		btn = new Button(getActivity());
		if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			btn.setBackgroundDrawable(null);
		} else {
			btn.setBackground(null);
		}
		// Mirrors the start button, but writes update_end, reserve_end and end.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						String h = String.format("%1$02d", hourOfDay);
						String d = String.format("%1$02d", minute);
						String date = reserve_date + " " + h + ":" + d + ":00";
						SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						Date dt = null;
						try {
							dt = format.parse(date);
						} catch (ParseException e) {
							e.printStackTrace();
						}

						SimpleDateFormat sdf1;
						if (Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW")) {
							sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");//ja
						} else if (Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")) {
							sdf1 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");//th
						} else {
							sdf1 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");//en
						}
						String date2 = sdf1.format(dt);
						SimpleDateFormat sdf;
						String tmp;
						if (Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW")) {
							update_end = CommonMethod.create_date(date2, "yyyy/MM/dd HH:mm:ss"); //ja
							sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
						} else if (Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")) {
							update_end = CommonMethod.create_date(date2, "dd/MM/yyyy HH:mm:ss"); //th
							sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
						} else {
							update_end = CommonMethod.create_date(date2, "MM/dd/yyyy HH:mm:ss"); //en
							sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
						}
						tmp = sdf.format(update_end);
						reserve_end.setText(tmp);
						end = update_end.getTime();
					}
				}, 0, 0, true);
				timePickerDialog.show();
			}
		});

		FrameLayout.LayoutParams fl6 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,		// 横幅
				(int) (86 * pos_scale)
				);
		fl6.gravity = Gravity.TOP;
		fl6.topMargin = (int) (830 * (double) pos_scale);
		btn.setLayoutParams(fl6);
		layout.addView(btn);

		//追加ボタン
		File reserve_event_add_cell = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "history/reserve_event_add_cell.png");

		bmp = BitmapFactory.decodeFile(reserve_event_add_cell.getAbsolutePath());
		if (root.getIMAGE_SCALE() != 1.f) {
			bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
		}

		ImageButton button = new ImageButton(getActivity());
		// 画像の設定
		button.setImageBitmap(bmp);
		if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			button.setBackgroundDrawable(null);
		} else {
			button.setBackground(null);
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isAdd) {
					isAdd = true;
					Bundle bundle = new Bundle();
					bundle.putInt("RESERVE_ID", reserve_id);

					SpannableStringBuilder sb = (SpannableStringBuilder) title_txt.getText();
					// The text is trimmed, so a title made only of spaces counts as empty and
					// nothing is sent.
					String str = sb.toString().trim();
					if (str.isEmpty() || str.length() == 0) {
						Log.d(TAG, "content empty");
						isAdd = false;
					} else {
						bundle.putString("RESERVE_CONTENT", str);
						if (update_start == null) {
							Log.d(TAG, "start empty");
							isAdd = false;
						} else {
							// The date and the start time go out as separate strings, with the
							// start as HH:mm only.
							bundle.putString("RESERVE_DATE", reserve_date);
							SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
							String tmp = sdf.format(update_start);
							bundle.putString("RESERVE_START", tmp);
							// RESERVE_END is put in the Bundle only when an end time exists.
							if (update_end != null) {
								SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
								tmp = sdf1.format(update_end);
								bundle.putString("RESERVE_END", tmp);
							}

							// A strict comparison: equal times are rejected. While end is still 0,
							// any start of 0 or later also fails. For example, picking only a
							// start of 18:00 shows the error dialog.
							if (end > start) {
								// isAdd is left true here, so only one add is sent per screen.
								listener.send_event(TAG, "reserve_add", bundle);
							} else {
								showDialog();
							}
						}
					}
				}
			}
		});
		FrameLayout.LayoutParams fl7 = new FrameLayout.LayoutParams(
				bmp.getWidth(), // 横幅
				bmp.getHeight());
		fl7.gravity = Gravity.TOP;
		fl7.topMargin = (int) (952 * (double) pos_scale);
		fl7.rightMargin = (int) (20 * (double) pos_scale);
		button.setLayoutParams(fl7);
		layout.addView(button);

		//削除ボタン
		if (reserve_id != -1 && (reserve == null || !reserve.getReserve_Comment().equals(" "))) {
			File reserve_event_remove = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "history/reserve_event_remove.png");
			bmp = BitmapFactory.decodeFile(reserve_event_remove.getAbsolutePath());
			if (root.getIMAGE_SCALE() != 1.f) {
				bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
			}

			button = new ImageButton(getActivity());
			// 画像の設定
			button.setImageBitmap(bmp);
			if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				button.setBackgroundDrawable(null);
			} else {
				button.setBackground(null);
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//イベントの削除
					Bundle bundle = new Bundle();
					// This uses the same event name as adding; it differs only in carrying an
					// empty content and an empty start.
					bundle.putInt("RESERVE_ID", reserve_id);

					//空が送られる
					bundle.putString("RESERVE_CONTENT", "");
					bundle.putString("RESERVE_DATE", reserve_date);
					bundle.putString("RESERVE_START", "");

					listener.send_event(TAG, "reserve_add", bundle);
				}
			});

			int i = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getActivity().getResources().getDisplayMetrics());
			// A pixel overlap that grows with IMAGE_SCALE. For example, a scale of 1.5 gives (int)
			// 3.0 = 3.
			int dips = (int) (2.f * root.getIMAGE_SCALE());
			FrameLayout.LayoutParams fl8 = new FrameLayout.LayoutParams(
					bmp.getWidth(), // 横幅
					bmp.getHeight());
			fl8.gravity = Gravity.TOP;
			// Places the delete button just under the add button. For example, with pos_scale 1, a
			// delete image 100 px tall and dips 3, the top is 952 + 100 - 3 = 1049.
			fl8.topMargin = (int) (952 * (double) pos_scale + bmp.getHeight() - dips);
			// The bottom margin is carried by the last control in the frame.
			fl8.bottomMargin = (int) (50 * pos_scale);
			button.setLayoutParams(fl8);
			layout.addView(button);
		} else {
			// With no delete button, this replaces the add button's params with ones that have the
			// same size and top but no right margin, and a bottom margin of 50 scaled units.
			FrameLayout.LayoutParams fl8 = new FrameLayout.LayoutParams(
					bmp.getWidth(), // 横幅
					bmp.getHeight());
			fl8.gravity = Gravity.TOP;
			fl8.topMargin = (int) (952 * (double) pos_scale);
			fl8.bottomMargin = (int) (50 * pos_scale);
			button.setLayoutParams(fl8);
		}

	}

	/**
	 * Shown when end is not after start. Closing it is the only path here that resets isAdd after
	 * that check, because the dialog is made non-cancelable once shown.
	 */
	protected void showDialog() {
		String title = resource.getString(R.string.dialog_notification_title);
		String btn = resource.getString(R.string.dialog_button_close);
		String message = resource.getString(R.string.dialog_add_event_error);
		new AlertDialog.Builder(root)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(
				btn,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Clearing the guard lets the user correct the times and tap add again.
						dialog.cancel();
						isAdd = false;
					}
				}
				)
				.show()
				.setCancelable(false);

	}

	/**
	 * Fills the start row and update_start, either from the loaded entry or from midnight of
	 * reserve_date.
	 */
	private void set_reserve_start() {
		if (reserve_id != -1 && reserve != null) {
			SimpleDateFormat sdf;
			if (Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW")) {
				sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");//ja
			} else if (Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")) {
				sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");//th
			} else {
				sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");//en
			}
			String tmp = sdf.format(reserve.getReserve_Date_Start());
			reserve_start.setText(tmp);
			// The shown text has no seconds, so ":00" is added before parsing back. A stored start
			// of 18:30:45 therefore becomes 18:30:00 in update_start and start.
			tmp += ":00";
			if (Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW")) {
				update_start = CommonMethod.create_date(tmp, "yyyy/MM/dd HH:mm:ss"); //ja
			} else if (Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")) {
				update_start = CommonMethod.create_date(tmp, "dd/MM/yyyy HH:mm:ss"); //th
			} else {
				update_start = CommonMethod.create_date(tmp, "MM/dd/yyyy HH:mm:ss"); //en
			}
			start = update_start.getTime();
		} else {
			Log.d(TAG, "set_reserve_Start");
			// For a new entry the default start is midnight of the given day.
			String date = reserve_date + " 00:00:00";
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Date dt = null;
			try {
				dt = format.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			SimpleDateFormat sdf1;
			if (Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW")) {
				sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");//ja
			} else if (Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")) {
				sdf1 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");//th
			} else {
				sdf1 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");//en
			}
			String date2 = sdf1.format(dt);

			SimpleDateFormat sdf;
			String tmp;
			if (Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW")) {
				update_start = CommonMethod.create_date(date2, "yyyy/MM/dd HH:mm:ss"); //ja
				sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			} else if (Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")) {
				update_start = CommonMethod.create_date(date2, "dd/MM/yyyy HH:mm:ss"); //th
				sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			} else {
				update_start = CommonMethod.create_date(date2, "MM/dd/yyyy HH:mm:ss"); //en
				sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
			}
			// Only update_start is set on this path; start keeps its current value, 0 on a fresh
			// fragment.
			tmp = sdf.format(update_start);
			reserve_start.setText(tmp);
		}
	}

	private void set_reserve_end() {
		// The row is filled only when the loaded entry has an end date.
		if (reserve_id != -1 && reserve != null && reserve.getReserve_Date_End() != null) {
			SimpleDateFormat sdf;
			if (Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW")) {
				sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");//ja
			} else if (Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")) {
				sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");//th
			} else {
				sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");//en
			}
			String tmp = sdf.format(reserve.getReserve_Date_End());
			reserve_end.setText(tmp);
			tmp += ":00";
			if (Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW")) {
				update_end = CommonMethod.create_date(tmp, "yyyy/MM/dd HH:mm:ss"); //ja
			} else if (Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")) {
				update_end = CommonMethod.create_date(tmp, "dd/MM/yyyy HH:mm:ss"); //th
			} else {
				update_end = CommonMethod.create_date(tmp, "MM/dd/yyyy HH:mm:ss"); //en
			}
			end = update_end.getTime();
		} else {
			// With no stored end, the row stays blank until a time is picked.
			reserve_end.setText("");
		}
	}

}
