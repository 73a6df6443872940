/*
 * Drives the two header buttons from small integer codes. The label a button shows (its mode) and
 * what a tap does (its action) are stored separately, so a screen can show one label and send a
 * different code. Taps forward the stored action to RootActivityImpl.navigation_action, with true
 * for the left button. update maps each mode through the text tables and hides a button whose
 * entry is 0.
 */
package jp.gartador.yakinikusakura.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;

/**
 * The header bar every screen sets up in onResume. set_left/set_right pick what a button shows,
 * set_left_action/set_right_action what a tap does; the activity performs the action.
 * Left: 0 member card, 1 back, 2 cancel, 3 none. Right: 0 none, 1 add (History), 2 home,
 * 3 save (TimelineEdit), 4 none.
 */
public class NavigationFragment extends Fragment {
	/**
	 * Each code indexes these tables; an entry of 0 means no label, and the button is hidden.
	 */
	private static final int[] LEFT_TEXT = {R.string.nav_member, R.string.nav_back, R.string.nav_cancel, 0};
	private static final int[] RIGHT_TEXT = {0, R.string.nav_add, R.string.nav_home, R.string.nav_save, 0};

	private Button left;
	private Button right;
	/**
	 * The defaults point at the "none" entries, so both buttons start hidden and send the none
	 * codes.
	 */
	private int left_mode = 3;
	private int right_mode = 4;
	private int left_action = 3;
	private int right_action = 4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_navigation_bar, container, false);
		left = (Button)view.findViewById(R.id.nav_left);
		right = (Button)view.findViewById(R.id.nav_right);
		left.setOnClickListener(new View.OnClickListener() {
			// The action is read when the tap happens, so a set_left_action made after inflation
			// still takes effect.
			@Override
			public void onClick(View v) {
				((RootActivityImpl)getActivity()).navigation_action(true, left_action);
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((RootActivityImpl)getActivity()).navigation_action(false, right_action);
			}
		});
		update();
		return view;
	}

	public void set_left(int mode) {
		left_mode = mode;
		update();
	}

	/**
	 * Changes only the tap result; the label stays until set_left is called.
	 */
	public void set_left_action(int mode) {
		left_action = mode;
	}

	public void set_right(int mode) {
		right_mode = mode;
		update();
	}

	public void set_right_action(int mode) {
		right_action = mode;
	}

	private void update() {
		if (left == null) return;
		// A mode past the end of a table is treated like 0 and hides the button; right mode 4
		// reads RIGHT_TEXT[4], which is 0, and also hides it.
		show(left, left_mode < LEFT_TEXT.length ? LEFT_TEXT[left_mode] : 0);
		show(right, right_mode < RIGHT_TEXT.length ? RIGHT_TEXT[right_mode] : 0);
	}

	private void show(Button button, int text) {
		// INVISIBLE rather than GONE keeps the button's space, so the header layout does not
		// shift.
		button.setVisibility(text == 0 ? View.INVISIBLE : View.VISIBLE);
		if (text != 0) button.setText(text);
	}
}
