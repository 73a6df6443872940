/*
 * Stateless static helpers for bitmaps, dates, text layout and widgets. Each method works only
 * from its arguments and the Android or java.text classes it calls, and none keeps state between
 * calls. The private constructor keeps the class from being instantiated.
 */
package jp.gartador.yakinikusakura.common.method;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.gartador.yakinikusakura.common.custom_layout.CustomSpinner;

/**
 * Static helpers shared by the screens and the parsers; none of them needs an Activity.
 */
public final class CommonMethod {

	private CommonMethod() {
	}

	/**
	 * Returns a new bitmap scaled to width x height (at least 1 px each), or null for a null
	 * source. The source is never recycled: the image cache may still hold it.
	 */
	public static Bitmap img_resize(Bitmap src, double width, double height) {
		if (src == null) {
			return null;
		}
		// The cast truncates rather than rounds, so 99.9 by 0.4 gives 99 by 1; the max keeps
		// createScaledBitmap from being given a zero size, which it rejects.
		int w = Math.max(1, (int) width);
		int h = Math.max(1, (int) height);
		return Bitmap.createScaledBitmap(src, w, h, true);
	}

	/**
	 * Parses text with pattern; returns null when the text is null or does not parse.
	 */
	public static Date create_date(String text, String pattern) {
		if (text == null) {
			return null;
		}
		try {
			// A new SimpleDateFormat is made per call because that class is not thread-safe; it
			// uses the default locale, and text after a match is ignored.
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * A CustomSpinner listing items in their order. ctx must be a FragmentActivity, as
	 * CustomSpinner opens its dialog through it.
	 */
	public static CustomSpinner create_spinner(Context ctx, ArrayList<String> items) {
		CustomSpinner spinner = new CustomSpinner(ctx);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx,
				android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		return spinner;
	}

	/** Pixels to density-independent pixels, rounded. */
	public static int px2dip(Context ctx, float px) {
		float density = ctx.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds: 45 px at density 2.0 gives 22.5 + 0.5, which is 23.
		return (int) (px / density + 0.5f);
	}

	/**
	 * The factor the screens apply to the design coordinates on top of their own image scale;
	 * that scale already fits the device, so this is 1.
	 */
	public static float setScaleSize(Context ctx) {
		return 1.0f;
	}

	/**
	 * Cuts the text of a laid-out view to maxLines lines, ending the last with an ellipsis. START
	 * and MIDDLE are treated as END.
	 */
	public static void setMultilineEllipsize(TextView view, int maxLines, TextUtils.TruncateAt where) {
		Layout layout = view.getLayout();
		// Returns with nothing to do before layout, for a limit below 1, or when the text already
		// fits.
		if (layout == null || maxLines < 1 || layout.getLineCount() <= maxLines) {
			return;
		}
		CharSequence text = view.getText();
		int lineStart = layout.getLineStart(maxLines - 1);
		int lineEnd = layout.getLineEnd(maxLines - 1);
		// The ellipsis is appended and the result is fitted to the layout width, so a line that
		// fits still ends in it and a longer one is cut back; newlines are removed so it stays one
		// line.
		CharSequence last = TextUtils.ellipsize(
				text.subSequence(lineStart, lineEnd).toString().replace("\n", "") + "\u2026",
				view.getPaint(), layout.getWidth(), TextUtils.TruncateAt.END);
		// Joining the pieces as plain strings drops any spans the original text had.
		view.setText(text.subSequence(0, lineStart).toString() + last);
	}

	/** Short weekday name in the default locale for a Calendar.DAY_OF_WEEK value. */
	public static String getWeekDay(int dayOfWeek) {
		String[] names = DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays();
		// getShortWeekdays is indexed from Calendar.SUNDAY (1) to SATURDAY (7) with element 0
		// empty; values outside that range give an empty string instead of an exception.
		return (dayOfWeek >= 1 && dayOfWeek < names.length) ? names[dayOfWeek] : "";
	}

	/** The same name, for callers that hold a Context. */
	public static String getWeekDay(Context ctx, int dayOfWeek) {
		return getWeekDay(dayOfWeek);
	}

	/**
	 * A copy of src of the same size with corners rounded by radii rx and ry. src is not
	 * recycled.
	 */
	public static Bitmap getCroppedBitmap(Bitmap src, int rx, int ry) {
		if (src == null) {
			return null;
		}
		// ARGB_8888 gives the output the alpha channel that the transparent corners need.
		Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
		canvas.drawRoundRect(new RectF(rect), rx, ry, paint);
		// SRC_IN keeps source pixels only where the rounded rectangle was drawn, so the rectangle
		// must be drawn before the bitmap.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, rect, rect, paint);
		return output;
	}
}
