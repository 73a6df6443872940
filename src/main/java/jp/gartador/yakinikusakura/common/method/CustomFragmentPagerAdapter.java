/*
 * Keeps the image paths that the pager shows as pages. getItem builds a fresh page for a position,
 * and destroyAllItem clears both the list and the fragments the FragmentManager still holds for
 * this pager. Because getItemPosition returns POSITION_NONE, notifyDataSetChanged makes the pager
 * drop and re-create every page.
 */
package jp.gartador.yakinikusakura.common.method;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

import jp.gartador.yakinikusakura.common.fragment.CustomPageFragment;

/**
 * Pages of image files, each shown by a CustomPageFragment given the path as "filename".
 */
public class CustomFragmentPagerAdapter extends FragmentPagerAdapter {

	private final FragmentManager fm;
	private final ArrayList<String> paths = new ArrayList<String>();
	private int pagerId;

	public CustomFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
		this.fm = fm;
	}

	/** The id of the ViewPager; FragmentPagerAdapter tags its pages with it. */
	public void setPagerId(int viewPagerId) {
		pagerId = viewPagerId;
	}

	public void add(String imageFilePath) {
		paths.add(imageFilePath);
	}

	/**
	 * Removes the page fragments an earlier pager left in the FragmentManager and empties the
	 * list, so that the next pages are created anew.
	 */
	public void destroyAllItem(ViewPager pager) {
		FragmentTransaction ft = fm.beginTransaction();
		for (Fragment f : fm.getFragments()) {
			// This is the tag prefix FragmentPagerAdapter gives its pages, so setPagerId must be
			// called first. Otherwise nothing matches, and the pager would reattach the old
			// fragments instead of calling getItem.
			if (f != null && f.getTag() != null && f.getTag().startsWith("android:switcher:" + pagerId + ":")) {
				ft.remove(f);
			}
		}
		// commitAllowingStateLoss lets this run even after the activity has saved its state.
		ft.commitAllowingStateLoss();
		paths.clear();
	}

	@Override
	public Fragment getItem(int position) {
		CustomPageFragment page = new CustomPageFragment();
		Bundle args = new Bundle();
		args.putString("filename", paths.get(position));
		page.setArguments(args);
		return page;
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
