/*
 * Draws the five-tab footer and reports taps to the activity. Each button's click sends its tab
 * index to RootActivityImpl.footer_action. The highlighted tab is kept in selected and pushed to
 * the buttons' selected state by update, both after inflation and whenever set_selected changes
 * it.
 */
package jp.gartador.yakinikusakura.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;

/**
 * The tab bar at the bottom: 0 Top, 1 Coupon, 2 Shop/Access, 3 Menu, 4 Setting. Screens mark
 * their tab with set_selected or clear it with reset_state; the activity shows or hides the bar.
 */
public class FooterFragment extends Fragment {
	/**
	 * The array position is the tab number handed to footer_action and compared with selected.
	 */
	private static final int[] TABS = {R.id.footer_top, R.id.footer_coupon, R.id.footer_shop, R.id.footer_menu, R.id.footer_setting};

	public RootActivityImpl root;
	private View view;
	/**
	 * -1 matches no array index, so no tab is highlighted.
	 */
	private int selected = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = (RootActivityImpl)getActivity();
		view = inflater.inflate(R.layout.fragment_footer_bar, container, false);
		for (int i = 0; i < TABS.length; i++) {
			// A final copy of the loop index is taken so that each listener keeps its own tab
			// number.
			final int tab = i;
			view.findViewById(TABS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					root.footer_action(tab);
				}
			});
		}
		// Applies any selection made before the view existed.
		update();
		return view;
	}

	public void set_selected(int tab) {
		selected = tab;
		update();
	}

	public void reset_state() {
		set_selected(-1);
	}

	private void update() {
		// Before onCreateView, set_selected only stores the tab; the highlight is drawn once the
		// view is inflated.
		if (view == null) return;
		for (int i = 0; i < TABS.length; i++) {
			view.findViewById(TABS[i]).setSelected(i == selected);
		}
	}
}
