/*
 * Sends a real touch to the member screen's transfer-code field through the window's decor view,
 * then checks that the field received it and took focus, so nothing drawn over the field swallows
 * the tap.
 */
package jp.gartador.yakinikusakura;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.gartador.yakinikusakura.fragment.MemberFragment;

/** The theme's placeholder art leaves the screens' controls where a finger finds them. */
@RunWith(RobolectricTestRunner.class)
public class PlaceholderSizesTest extends AppRun {

	@Test
	public void aTapOnTheTransferCodeFieldReachesIt() throws Exception {
		launch(null);
		page(MemberFragment.class);
		View field = root.findViewById(R.id.member_move_text);
		boolean[] touched = {false};
		field.setOnTouchListener((v, e) -> {
			// Returning false leaves the event to the field's own handling, which is what gives it
			// focus.
			touched[0] = true;
			return false;
		});
		// a finger on the middle of the part of the field the window shows
		View window = root.getWindow().getDecorView();
		int[] at = new int[2];
		field.getLocationInWindow(at);
		// x is the middle of the part of the field that lies inside the window. A field at 100
		// with width 800 in a 720-wide window gives (100 + 720) / 2 = 410, which stays on screen
		// even though the field runs past the edge.
		float x = (at[0] + Math.min(at[0] + field.getWidth(), window.getWidth())) / 2f;
		float y = at[1] + field.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart make up one tap.
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		assertTrue(touched[0]);
		assertTrue(field.isFocused());
	}
}
