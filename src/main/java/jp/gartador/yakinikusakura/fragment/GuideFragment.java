/*
 * Shows a four-page image tutorial whose pictures are read from files under the common path in
 * ScreenPreference, with a page indicator and a skip/start button. onCreate keeps the activity,
 * shows its spinner and reads GUIDE_ID. onCreateView inflates the layout and starts a thread that
 * waits, then posts set_layout to the main thread. set_layout builds the pager, then the
 * indicator, then the button and its click action. Swipes and indicator taps keep the pager, the
 * indicator and the button's selected state in step, and onResume sets the activity's navigation
 * and footer and refills an empty adapter.
 */
package jp.gartador.yakinikusakura.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.io.File;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;
import jp.gartador.yakinikusakura.common.custom_layout.FavoriteChangeFrame;
import jp.gartador.yakinikusakura.common.fragment.AbstractCommonFragment;
import jp.gartador.yakinikusakura.common.method.CommonMethod;
import jp.gartador.yakinikusakura.common.method.CustomFragmentPagerAdapter;
import jp.gartador.yakinikusakura.common.method.PageControlGuid;
import jp.gartador.yakinikusakura.utils.ScreenPreference;

public class GuideFragment extends AbstractCommonFragment implements
		PageControlGuid.OnPageControlGuidListener, Runnable, FavoriteChangeFrame.OnFavoriteChangeFrameCallbackListener{


	Animation animation;


	/**
	 * Number of tutorial pages, matching the four adapter.add calls. The last page is pager index
	 * PAGE_SIZE - 1 but indicator tag PAGE_SIZE.
	 */
	private final int PAGE_SIZE = 4;
	Resources resource;
	/**
	 * Read from the GUIDE_ID argument. Value 1 picks navigation set 1/2 and any other value picks
	 * 3/4; 0 makes the button go home.
	 */
	int guide_id;
	RootActivityImpl root;
	RelativeLayout root_layout;
	/**
	 * Size of the first tutorial image after scaling. image_height sets the pager height and the
	 * offsets of the indicator and button.
	 */
	private int image_width = 0;
	private int image_height = 0;
	private ViewPager _viewpager = null;
	private PageControlGuid control;
	private ImageButton button;
	private CustomFragmentPagerAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = "GuideFragment";

		// These fields are assigned only on a fresh start, so root stays null otherwise and
		// onResume skips its activity setup.
		if(savedInstanceState == null){
			root = (RootActivityImpl) this.getActivity();
			resource = getActivity().getResources();

			// The spinner stays visible until the task posted from run() hides it.
			root.show_spinner(true);

			guide_id = this.getArguments().getInt("GUIDE_ID");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if(savedInstanceState == null){
			root_layout = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.fragment_guide, null);
			root_layout.setBackgroundColor(Color.rgb( 241, 240, 235 ));

			// The thread executes this fragment's run(), so layout building begins only when no
			// saved state exists.
			Thread thread = new Thread(this);
			thread.start();
		}

		return root_layout;
	}



	@Override
	public void onResume() {
		super.onResume();

		if(root != null){
			root.move_end();

			root.pre_fragment = 1;

			if(root.fragment_navigation != null){
				if( guide_id == 1 ){
					root.fragment_navigation.set_left( 1 );
					root.fragment_navigation.set_left_action( 1 );
					root.fragment_navigation.set_right( 2 );
					root.fragment_navigation.set_right_action( 2 );
				}else{
					root.fragment_navigation.set_left( 3 );
					root.fragment_navigation.set_left_action( 3 );
					root.fragment_navigation.set_right( 4 );
					root.fragment_navigation.set_right_action( 4 );
				}
			}

			if(root.fragment_footer != null){
				root.fragment_footer.reset_state();
				root.show_footer(false);
			}

		}


		// adapter is null until the delayed set_layout has run, so an early onResume skips this.
		// An empty adapter is cleared and refilled with the same four paths used in
		// create_image_area.
		if (adapter != null){
			if ( adapter.getCount() == 0 ){

				adapter.destroyAllItem(_viewpager);

				adapter.add(ScreenPreference.getInstance(
						root.getApplicationContext()).getURLCommon()
						+ "guide/tutorial_01.png");

				adapter.add(ScreenPreference.getInstance(
						root.getApplicationContext()).getURLCommon()
						+ "guide/tutorial_02.png");

				adapter.add(ScreenPreference.getInstance(
						root.getApplicationContext()).getURLCommon()
						+ "guide/tutorial_03.png");

				adapter.add(ScreenPreference.getInstance(
						root.getApplicationContext()).getURLCommon()
						+ "guide/tutorial_04.png");

				adapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {

		if(root_layout != null){

			root_layout.removeAllViews();
			root_layout = null;

		}

		super.onDestroy();
	}

	@Override
	public void run() {
		try {
			// Waits off the main thread. If the sleep throws, nothing is posted, so the layout is
			// never built and the spinner stays shown.
			Thread.sleep(400);

			// Views may only be created on the UI thread, hence the main-looper Handler.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {

				@Override
				public void run() {

					set_layout();

					// Runs even if set_layout failed, because set_layout catches its own
					// exceptions.
					root.show_spinner(false);

				} //run
			});
		} catch (Exception e ){
			e.printStackTrace();
		}

	}

	public void set_layout(){

		try{

			// Only the first image is decoded, and its size is used for every page.
			File file = new File(
					ScreenPreference.getInstance(root.getApplicationContext())
					.getURLCommon() + "guide/tutorial_01.png");

			Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());

			//画像サイズ変更
			if( root.getIMAGE_SCALE() != 1.0f ){
				bmp = CommonMethod.img_resize(bmp, (float) bmp.getWidth() * root.getIMAGE_SCALE(),(float) bmp.getHeight() * root.getIMAGE_SCALE() );

				image_height = bmp.getHeight();
			}

			// If decodeFile returns null, this throws, the catch below runs, and none of the four
			// build steps happen.
			image_width = bmp.getWidth();
			image_height = bmp.getHeight();

			// Order matters: the indicator and button offsets use image_height, and
			// set_button_action needs the button made by create_button_area.
			create_image_area();

			create_page_control();

			create_button_area();

			set_button_action();

		}catch (Exception e){
			e.printStackTrace();
		}

	}

	private void create_image_area() {

		// Re-reads root and resource, which create_button_area later uses to build its
		// BitmapDrawables.
		root = (RootActivityImpl) this.getActivity();
		resource = getActivity().getResources();

		ScrollView scroll = (ScrollView) root_layout
				.findViewById(R.id.scrollView1);

		FrameLayout layout = (FrameLayout) scroll
				.findViewById(R.id.guide_frame);

		_viewpager = (ViewPager) layout.findViewById(R.id.viewPager);


		// Fixes the pager height to the scaled image height; the width fills the frame.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, image_height);
		_viewpager.setLayoutParams(params);

		_viewpager.setOnPageChangeListener(pageListener);

		adapter = new CustomFragmentPagerAdapter(
				getActivity().getSupportFragmentManager());

		adapter.setPagerId(_viewpager.getId());

		adapter.add(ScreenPreference.getInstance(root.getApplicationContext())
				.getURLCommon() + "guide/tutorial_01.png");

		adapter.add(ScreenPreference.getInstance(root.getApplicationContext())
				.getURLCommon() + "guide/tutorial_02.png");

		adapter.add(ScreenPreference.getInstance(root.getApplicationContext())
				.getURLCommon() + "guide/tutorial_03.png");

		adapter.add(ScreenPreference.getInstance(root.getApplicationContext())
				.getURLCommon() + "guide/tutorial_04.png");

		_viewpager.setAdapter(adapter);

	}

	private void create_page_control() {

		// Example: window scale 2.0 times image scale 1.5 gives 3.0, so the 15 gap becomes 45 px.
		float pos_scale = root.getWINDOW_SCALE()  *  root.getIMAGE_SCALE() ;

		ScrollView scroll = (ScrollView) root_layout
				.findViewById(R.id.scrollView1);

		FrameLayout layout = (FrameLayout) scroll
				.findViewById(R.id.guide_frame);


		control = new PageControlGuid(getActivity());

		control.setOnPageControlGuidListener(this);

		control.setPageControlSelectedColor(Color.rgb(192, 21, 66));
		control.setPageControlColor(Color.rgb(204, 204, 204));

		// One setPageControl call per page, so four indicator marks.
		for (int i = 0; i < PAGE_SIZE; i++) {
			control.setPageControl(10, 5);
		}

		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		fl.gravity = Gravity.CENTER | Gravity.TOP;

		// Puts the indicator just below the pager, at image_height + 15 * pos_scale.
		fl.topMargin = (int)(image_height + ( 15 *  pos_scale ));

		control.setLayoutParams(fl);

		layout.addView(control);

	}

	private void create_button_area() {

		float pos_scale = root.getWINDOW_SCALE()  *  root.getIMAGE_SCALE() ;

		ScrollView scroll = (ScrollView) root_layout
				.findViewById(R.id.scrollView1);

		FrameLayout layout = (FrameLayout) scroll
				.findViewById(R.id.guide_frame);

		button = new ImageButton(getActivity());
		// Starts selected so the skip image shows; the last page deselects it to show the start
		// image.
		button.setSelected(true);

		File file = new File(
				ScreenPreference.getInstance(root.getApplicationContext())
				.getURLCommon() + "guide/tutorial_btn_skip.png");
		Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
		// アクティブ状態
		Drawable active = new BitmapDrawable(resource, bmp);

		file = new File(
				ScreenPreference.getInstance(root.getApplicationContext())
				.getURLCommon() + "guide/tutorial_btn_start.png");
		bmp = BitmapFactory.decodeFile(file.getAbsolutePath());

		// 非アクティブ状態
		Drawable inactive = new BitmapDrawable(resource, bmp);

		// 背景はstateListDrawable
		StateListDrawable background = new StateListDrawable();
		// Selected state uses the skip bitmap and unselected uses the start bitmap.
		background.addState(new int[] { android.R.attr.state_selected }, active);
		background.addState(new int[] { -android.R.attr.state_selected }, inactive);


		// setBackground exists only from API 16, so older devices use setBackgroundDrawable.
		if(Integer.valueOf(Build.VERSION.SDK_INT) < 16) {
			button.setBackgroundDrawable(background);
		}else{
			button.setBackground(background);
		}


		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		fl.gravity = Gravity.CENTER | Gravity.TOP;

		// Places the button below the indicator. With image_height 600 and pos_scale 3.0,
		// topMargin is 600 + 183 = 783.
		fl.topMargin = (int)( image_height + ( 61 * pos_scale ));
		fl.bottomMargin = (int)( 20 * pos_scale );

		button.setLayoutParams(fl);

		layout.addView(button);

	}

	private void set_button_action() {
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// On guide_id 0 the tap goes home, clears isFirstGuide and runs check_first_ad.
				// Setting guide_id to 1 first sends later taps to the page_back branch.
				if (guide_id == 0){

					guide_id = 1;

					move_page("move_home");

					if( root != null ){
						root.isFirstGuide = false;
						root.check_first_ad();
					}


				}else{

					send_event(TAG, "page_back", null);

				}


			}

		});
	}

	// /////////////////////////////////////////////////////////////////
	// Getter
	// /////////////////////////////////////////////////////////////////
	public int getGuideId() {
		return guide_id;
	}

	@Override
	public void change_favorite(Bundle extras) {

	};


	// /////////////////////////////////////////////////////////////////
	// PageControl(Jump)
	// /////////////////////////////////////////////////////////////////
	@Override
	public void page_selected(int tag) {

		// Indicator tags start at 1 while pager items start at 0; for example, tag 3 selects item
		// 2.
		_viewpager.setCurrentItem(tag - 1);

		if (button != null) {
			// Only tag PAGE_SIZE (4), the last page, shows the start image.
			if (tag == PAGE_SIZE) {
				button.setSelected(false);
			} else {
				button.setSelected(true);
			}
		}

	}


	// /////////////////////////////////////////////////////////////////
	// PagerAdapter
	// /////////////////////////////////////////////////////////////////

	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {

			switch (state) {
			case ViewPager.SCROLL_STATE_IDLE:


				// Checked only when scrolling stops, so the button image changes once a swipe has
				// settled on index 3.
				if (_viewpager.getCurrentItem() == PAGE_SIZE - 1) {
					// 最後のページであれば＞非アクティブ状態
					button.setSelected(false);
				} else {
					// それ以外はアクティブ状態
					button.setSelected(true);

				}

				// PageControl
				control.setSelectedControl(_viewpager.getCurrentItem());
				break;

			case ViewPager.SCROLL_STATE_DRAGGING:
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				break;

			} // switch
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		// Moves the indicator as soon as a page is chosen; the idle state then sets it again.
		@Override
		public void onPageSelected(int arg0) {

			// PageControl
			control.setSelectedControl(_viewpager.getCurrentItem());
		}
	};


}
