/*
 * Turns a tap on a link in a TextView into a call to a listener set by the screen, and lets the
 * normal link handling run when no listener is set. getInstance gives each caller its own
 * instance. onTouchEvent maps the lifted finger to a character of the text. If that character lies
 * inside a URLSpan, the span's URL goes to the listener as a Uri and the event is used up.
 */
package jp.gartador.yakinikusakura.common.method;

import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A LinkMovementMethod that hands a tapped URL to its listener instead of opening it.
 */
public class EnhancedLinkMovementMethod extends LinkMovementMethod {

	public interface OnUrlClickListener {
		void onUrlClick(TextView widget, Uri uri);
	}

	/**
	 * Null until setOnUrlClickListener is called; while it is null every touch goes to
	 * LinkMovementMethod unchanged.
	 */
	private OnUrlClickListener listener;

	/**
	 * A new instance on each call, so that each screen's listener gets only its own links.
	 */
	public static MovementMethod getInstance() {
		return new EnhancedLinkMovementMethod();
	}

	public void setOnUrlClickListener(OnUrlClickListener l) {
		listener = l;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		if (listener != null && event.getAction() == MotionEvent.ACTION_UP) {
			// The touch point is in view coordinates, so the padding is taken away and the scroll
			// added to get layout coordinates; a text scrolled down by 100 px maps a tap at y 20
			// to layout line position 120 minus the top padding.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
			URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
			// With overlapping spans the first one returned is used. A tap beside any link falls
			// through to super, as does every non-UP action.
			if (links.length != 0) {
				listener.onUrlClick(widget, Uri.parse(links[0].getURL()));
				return true;
			}
		}
		return super.onTouchEvent(widget, buffer, event);
	}
}
