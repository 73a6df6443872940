/*
 * Builds and runs the top screen: a swipeable image pager with a page indicator and five image
 * buttons, all laid out in design units scaled to the device. onCreate and onResume reset shared
 * state on the hosting RootActivityImpl (guide flag, navigation sides, footer selection).
 * onCreateView inflates the layout once and caches it. It starts a worker thread whose run() only
 * posts do_layout back to the main thread, so the pager, indicator and buttons are built after
 * onCreateView returns. Each button plays one shared animation and, when it ends, asks the
 * inherited listener to move to another page.
 */
package jp.gartador.yakinikusakura.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;
import jp.gartador.yakinikusakura.common.fragment.AbstractCommonFragment;
import jp.gartador.yakinikusakura.common.method.CustomPagerAdapter;
import jp.gartador.yakinikusakura.common.method.PageControl;
import jp.gartador.yakinikusakura.data.AppData;
import jp.gartador.yakinikusakura.utils.ScreenPreference;

/**
 * Implements Runnable so that run() can be handed to the worker thread started in onCreateView.
 * Implements OnPageControlListener so that taps on the indicator can move the pager.
 */
public class TopFragment extends AbstractCommonFragment implements PageControl.OnPageControlListener, Runnable{
	private ViewPager _viewpager							= null;
	private CustomPagerAdapter _pagerAdapter;
	private PageControl control;
	/**
	 * A single animation instance shared by all five buttons. Each click replaces its listener, so
	 * the listener set by the most recent click is the one that fires.
	 */
	Animation animation;
	private Button btn_bottom_center;
	private Button btn_bottom_left;
	private Button btn_bottom_right;
	private Button btn_top_left;
	private Button btn_top_right;
	Resources resource;
	/**
	 * Inflated view cached across onCreateView calls, so a recreated view keeps its already built
	 * pager and buttons.
	 */
	RelativeLayout root_view; 			
	RootActivityImpl root;

	/**
	 * Keeps the PageControl indicator in step with the pager, both when a page is selected and
	 * when a drag settles.
	 */
	private ViewPager.OnPageChangeListener pageListener		=  new ViewPager.OnPageChangeListener(){
		
	@Override
      public void onPageSelected(int position){
		control.setSelectedControl(_viewpager.getCurrentItem());
	}
  
	@Override
      public void onPageScrolled(int arg0, float arg1, int arg2) {

    }
  
	@Override
    public void onPageScrollStateChanged(int state) {
		switch(state) {
			case ViewPager.SCROLL_STATE_IDLE:
				// Re-syncs once scrolling stops, in case the selected page changed during a drag
				// or settle.
				control.setSelectedControl(_viewpager.getCurrentItem());
				break;
			case ViewPager.SCROLL_STATE_DRAGGING:
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				break;
		}
	}			
};
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, "onAttach");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// TAG is assigned here, so the log line in onAttach, which runs earlier, uses whatever
		// value TAG held before.
		TAG = "TopFragment";
		
		// The cast requires the host activity to be a RootActivityImpl, otherwise a
		// ClassCastException is thrown.
		root 				= (RootActivityImpl)getActivity();
		resource 			= getActivity().getResources();
		// The same reset is repeated in onResume, so returning to this screen from another
		// restores the navigation and footer state.
		if (root!=null){
			root.isFirstGuide 		= false;
			root.move_end();
			root.pre_fragment 		= 0; 
			
			if (root.fragment_navigation!=null) {
				root.fragment_navigation.set_left(0);
				root.fragment_navigation.set_left_action(0);
				root.fragment_navigation.set_right(0);
				root.fragment_navigation.set_right_action(0);
			}
			
			if (root.fragment_footer!=null) {
				root.show_footer(true);
				root.fragment_footer.set_selected(0);
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		
		RelativeLayout layout = null;
		// Without a container the fragment shows no view and nothing is built.
		if(container == null) return null;
		// A view can have only one parent, so the cached view is detached from its old parent
		// before being returned; re-adding it otherwise throws IllegalStateException.
		if (root_view!=null){
			ViewGroup parent = (ViewGroup) root_view.getParent();
	        if (parent!=null){
	            parent.removeView(root_view);
	        }
	        layout = root_view;
		}else{
			// Inflation happens only without saved state. With saved state and no cached view,
			// layout stays null and no view is shown.
			if(savedInstanceState == null) {
				root_view = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.fragment_top, null);
				animation = AnimationUtils.loadAnimation(getActivity(), R.anim.top_btn_anim);
				// The thread's run() posts to the main looper, so do_layout runs after this method
				// has returned the inflated view.
				Thread thread = new Thread(this);
				thread.start();
			} 
			layout = root_view;
		}
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		if (root!=null){
			root.isFirstGuide 		= false;
			root.move_end();
			root.pre_fragment 		= 0; 
			
			if (root.fragment_navigation!=null) {
				root.fragment_navigation.set_left(0);
				root.fragment_navigation.set_left_action(0);
				root.fragment_navigation.set_right(0);
				root.fragment_navigation.set_right_action(0);
			}
			if (root.fragment_footer!=null) {
				root.show_footer(true);
				root.fragment_footer.set_selected(0);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(TAG, "onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static boot_app flag on RootActivityImpl when this fragment is destroyed.
		RootActivityImpl.boot_app 	= false;
		Log.d(TAG, "onDestroy");
	}

	@Override
	public void run() {
		try {
			// View work must happen on the UI thread, so the layout is posted to a Handler bound
			// to the main looper.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					// The spinner is hidden and the screen is reported only after the layout has
					// been built.
					do_layout();
					root.show_spinner(false);
					root.send_ga_screen(getActivity().getString(R.string.ga_top));
				}
			});
	} catch (Exception e) {
		e.printStackTrace();
	}
		
	}
	
	//------------------------------------------
	/*** レイアウトを行う	***/
	//------------------------------------------
	private void do_layout(){
		// Order matters: the pager must exist before the indicator, and the buttons must be
		// created before their actions and backgrounds are set. Views are added in this order, so
		// later ones draw above earlier ones in the frame.
		create_image_area();
		create_page_control();
		create_button_area();
		set_button_action();
		set_base_layout();
	}
	
	//------------------------------------------
	/*** 画像を表示させるViewPagerの設定を行う	***/
	//------------------------------------------
	private void create_image_area() {
		
		// Design coordinates are multiplied by this factor. For example, with a product of 0.5 the
		// pager's 580 design units become 290 px.
		float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
		ScrollView scroll 				= (ScrollView)root_view.findViewById(R.id.scrollView1);
		FrameLayout frame 	= (FrameLayout)scroll.findViewById(R.id.top_frame);
		_viewpager						= (ViewPager)frame.findViewById(R.id.viewPager);
		FrameLayout.LayoutParams fl		= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int)(580*pos_scale));
		_viewpager.setLayoutParams(fl);
		
		try{
			_pagerAdapter				= new CustomPagerAdapter(getActivity());
			
			for(AppData.TopImage image : RootActivityImpl.app_data.getTop_Images_Data()) {
				// Only entries with a positive image ID become pages; zero or negative IDs are
				// skipped.
				if(image.getTop_Image_ID() > 0) {
					_pagerAdapter.add(image.getTop_Image_ID());
				}
			}
			// The adapter is attached only after it has been filled, so the pager starts with
			// every page present.
			_viewpager.setAdapter(_pagerAdapter);
			_viewpager.setOnPageChangeListener(pageListener);
			_viewpager.setVisibility(View.VISIBLE);
			
		} catch (Exception e){
			// Any failure is only printed, which can leave the pager without an adapter or page
			// listener.
			e.printStackTrace();
		}
		
	}
	//------------------------------------------
	/*** ページコントロールの設定を行う	***/
	//------------------------------------------
	private void create_page_control() {
		float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
		ScrollView scroll 				= (ScrollView)root_view.findViewById(R.id.scrollView1);
		FrameLayout layout 	= (FrameLayout)scroll.findViewById(R.id.top_frame);
		control							= new PageControl(getActivity());
		control.setOnPageControlListener(this);
				
		// The indicator's count comes from the full list, including entries that create_image_area
		// skipped.
		int size = (int)RootActivityImpl.app_data.getTop_Images_Data().size();
		
		for(int i = 0; i < size; i++) {
			control.setPageControl();
		}

		FrameLayout.LayoutParams fl		= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		fl.gravity 						= Gravity.CENTER_HORIZONTAL|Gravity.TOP;
		// Places the dots at 591 design units, 11 units below the bottom of the 580-unit pager.
		fl.topMargin 					= (int)(591 * pos_scale);
		
		control.setLayoutParams(fl);

		layout.addView(control);
		
	}

	//------------------------------------------
	/*** ボタンの設定を行う	***/
	//------------------------------------------
	private void create_button_area() {
		float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
		// This local shadows the root field; both refer to the hosting activity.
		RootActivityImpl root			= (RootActivityImpl) getActivity();
		
		ScrollView scroll 				= (ScrollView)root_view.findViewById(R.id.scrollView1);
		FrameLayout layout 	= (FrameLayout)scroll.findViewById(R.id.top_frame);
		
		btn_top_left = new Button(getActivity());
		btn_top_right = new Button(getActivity());
		btn_bottom_left = new Button(getActivity());
		btn_bottom_center = new Button(getActivity());
		btn_bottom_right = new Button(getActivity());
		FrameLayout bgLayout 				= new FrameLayout(getActivity());

		//ボタンを追加する
		layout.addView(btn_top_left);
		// The buttons get no size or position here; set_base_layout assigns their layout params
		// afterwards.
		layout.addView(btn_top_right);
		layout.addView(btn_bottom_left);
		layout.addView(btn_bottom_center);
		layout.addView(btn_bottom_right);
	}
	
	//------------------------------------------
	/*** 背景画像の設定を行う	***/
	//------------------------------------------
	private void set_base_layout(){
		float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
		// Shadows the root field with the same activity, as in create_button_area.
		RootActivityImpl root			= (RootActivityImpl)getActivity();
		
		ScrollView scroll 				= (ScrollView)root_view.findViewById(R.id.scrollView1);
		FrameLayout layout 	= (FrameLayout)scroll.findViewById(R.id.top_frame);
		 
		// setBackground exists only from API 16, so older versions use the deprecated
		// setBackgroundDrawable.
		if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
			scroll.setBackgroundDrawable(null); 
			layout.setBackgroundDrawable(null); 
		}else{
			scroll.setBackground(null);
			layout.setBackground(null);
		}
		// The background image comes from the common template directory. BitmapFactory.decodeFile
		// returns null when the file is missing or can't be decoded.
		java.io.File home_bg	= new java.io.File(ScreenPreference.getInstance(root.getApplicationContext()).getURLTemplate_Common() + "home_bg.png");
		Bitmap bitmap				= BitmapFactory.decodeFile(home_bg.getAbsolutePath());
		Drawable d					= new BitmapDrawable(getResources(), bitmap);

		//背景画像を設定する
		root_view.setBackgroundDrawable(d);

		// Each button's image path is the theme template directory, plus the theme's name for that
		// slot, plus ".png".
		java.io.File top_btn_stamp	= new java.io.File(ScreenPreference.getInstance(root.getApplicationContext()).getURLTemplate() + RootActivityImpl.thema.BTN_TOP_LEFT_IMG_URL + ".png");
		Bitmap bitmap_stamp			= BitmapFactory.decodeFile(top_btn_stamp.getAbsolutePath());
		Drawable stamp_dr			= new BitmapDrawable(getResources(), bitmap_stamp);
		btn_top_left.setBackgroundDrawable(stamp_dr);

		java.io.File top_btn_summary	= new java.io.File(ScreenPreference.getInstance(root.getApplicationContext()).getURLTemplate() + RootActivityImpl.thema.BTN_TOP_RIGHT_IMG_URL + ".png");
		Bitmap bitmap_history			= BitmapFactory.decodeFile(top_btn_summary.getAbsolutePath());
		Drawable history_dr			= new BitmapDrawable(getResources(), bitmap_history);
		btn_top_right.setBackgroundDrawable(history_dr);

		java.io.File top_btn_news	= new java.io.File(ScreenPreference.getInstance(root.getApplicationContext()).getURLTemplate() + RootActivityImpl.thema.BTN_BOTTOM_LEFT_IMG_URL + ".png");
		Bitmap bitmap_new			= BitmapFactory.decodeFile(top_btn_news.getAbsolutePath());
		Drawable new_dr				= new BitmapDrawable(getResources(), bitmap_new);
		btn_bottom_left.setBackgroundDrawable(new_dr);

		java.io.File top_btn_course	= new java.io.File(ScreenPreference.getInstance(root.getApplicationContext()).getURLTemplate() + RootActivityImpl.thema.BTN_BOTTOM_CENTER_IMG_URL + ".png");
		Bitmap bitmap_reservation			= BitmapFactory.decodeFile(top_btn_course.getAbsolutePath());
		Drawable reservation_dr				= new BitmapDrawable(getResources(), bitmap_reservation);
		btn_bottom_center.setBackgroundDrawable(reservation_dr);

		java.io.File top_btn_menu	= new java.io.File(ScreenPreference.getInstance(root.getApplicationContext()).getURLTemplate() + RootActivityImpl.thema.BTN_BOTTOM_RIGHT_IMG_URL + ".png");
		Bitmap bitmap_friends			= BitmapFactory.decodeFile(top_btn_menu.getAbsolutePath());
		Drawable friends_dr				= new BitmapDrawable(getResources(), bitmap_friends);
		btn_bottom_right.setBackgroundDrawable(friends_dr);

		//上部、下部の余白について、端末サイズに関わらず指定した値とするために、DIPで計算する
		int dips						= (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.getActivity().getResources().getDisplayMetrics());
			
		//2段目の上下左右ボタンの高さと幅を端末毎に設定する
		FrameLayout.LayoutParams fl		= new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH() / 2.0f), (int)(root.getDEVICE_WIDTH() / 6.0f  * 2.0f));
		// The two upper buttons each take half the device width, with a height of width/6*2, which
		// is a third of the width. For example, a width of 1080 gives 540 x 360 px, placed 620
		// design units down.
		fl.gravity 						= Gravity.TOP;
		fl.topMargin 					= (int)(620 * pos_scale);
		// A fixed 10 dp converted to px, so the gap below the upper row has the same physical size
		// on every density.
		fl.bottomMargin 					= dips;
		btn_top_left.setLayoutParams(fl);

		fl								= new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH() / 2.0f), (int)(root.getDEVICE_WIDTH() / 6.0f * 2.0f));
		// Same size and top margin as the left button, aligned to the right edge so the two halves
		// meet in the middle.
		fl.gravity 						= Gravity.TOP|Gravity.RIGHT;
		fl.topMargin 					= (int)(620 * pos_scale);
		fl.bottomMargin 					= dips;
		btn_top_right.setLayoutParams(fl);

		//縦横で拡縮するが、必ず元画像のアスペクト比に合わせる
		//上記に合わせて上部の左右ボタン下端からの余白も調整
		int bottom_img_height = (int)((int)(root.getDEVICE_WIDTH() * 0.334) * 0.801);
		
		
                // The lower row has three buttons, each a third of the width. Worked example for
                // width 1080: the width is 360, and the height is (int)(1080*0.334) = 360, times
                // 0.801, giving 288. The image aspect ratio is kept.
                fl								= new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH() / 3.0f), bottom_img_height);
		fl.gravity 						= Gravity.TOP|Gravity.LEFT;
		// Starts at 850 design units plus a third of the 10 dp gap. For example, at density 3, 30
		// px / 3 adds 10 px.
		fl.topMargin 					= (int)(850*pos_scale) + dips/3;
		btn_bottom_left.setLayoutParams(fl);

		fl								= new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH() / 3.0f), bottom_img_height);
		fl.gravity 						= Gravity.TOP|Gravity.CENTER_HORIZONTAL;
		fl.topMargin 					= (int)(850*pos_scale) + dips/3;
		btn_bottom_center.setLayoutParams(fl);

                fl								= new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH() / 3.0f), bottom_img_height);
		fl.gravity 						= Gravity.TOP|Gravity.RIGHT;
		fl.topMargin 					= (int)(850*pos_scale) + dips/3;
		// Only the last button carries a bottom margin, which leaves 110 design units of space
		// below the lower row inside the scroll view.
		fl.bottomMargin 				= (int)(110 * pos_scale);
		btn_bottom_right.setLayoutParams(fl);
	}
	
	//------------------------------------------
	/*** 各ボタンのアクションを設定する	***/
	//------------------------------------------
	private void set_button_action(){
		// Every button follows the same pattern: it sets a fresh end listener on the shared
		// animation and then starts the animation on the clicked view. Navigation therefore waits
		// for the animation to finish.
		btn_top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						// Asks the listener to show the page keyed "move_stamp", passing -1 as the
						// argument.
						listener.move_page(TAG, "move_stamp", -1);
					}
				});
				v.startAnimation(animation);
			}
		});

		btn_top_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						listener.move_page(TAG, "move_history", -1);
					}
				});
				v.startAnimation(animation);
			}
		});

		btn_bottom_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
			animation.setAnimationListener(new Animation.AnimationListener() {
					@Override public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
							listener.move_page(TAG, "move_news", -1);
					}
			});
			v.startAnimation(animation);
			}
		});

		btn_bottom_center.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						// When w2s_flg is set, the web page is opened with a null argument and the
						// branching below is bypassed.
						if(root.w2s_flg) {
							listener.move_page(TAG, "move_web", null);
						} else {
							root.send_ga_screen(getActivity().getString(R.string.ga_homepage));
							String url						= "";
							String btn_bottom_thema_name   	= RootActivityImpl.base_data.getButton_Thema_Name(RootActivityImpl.app_data.getTop_BottomCenter_ID());
							// Enabling payment forces the theme name to "Payment", so the payment
							// branch below takes precedence over every other option.
							if(RootActivityImpl.app_data.getApp_Payment_Use()) {
								btn_bottom_thema_name		= "Payment"; 
							}
							if(btn_bottom_thema_name.equals("Payment") || RootActivityImpl.app_data.getApp_Payment_Use()) {
								url							= RootActivityImpl.app_data.getApp_Payment_Url();	
							} else if(RootActivityImpl.app_data.getAPP_BIZZ_PALETTE_STORE()) {
								Bundle bundle = new Bundle();
								String urlStore			= RootActivityImpl.app_data.getApp_Resrve_Url() + "?members=" + RootActivityImpl.user_data.getUser_ID();//ユーザーIDを引数に渡す
								bundle.putString("MOVE_URL",urlStore );
								bundle.putString("ACCESS", "1");
								listener.move_page(TAG, "move_web", bundle);
								return;
							} else if(RootActivityImpl.app_data.getApp_Reserve_Use()) {
								// A non-empty reserve phone number takes priority over the reserve
								// URL and triggers the CALL_RESERVE event instead of a web page.
								// If both are null or empty, control falls through to the shared
								// move_web call below with url at its initial value.
								if(RootActivityImpl.app_data.getApp_Resrve_Tel()!= null && !RootActivityImpl.app_data.getApp_Resrve_Tel().equals("")) {
									listener.send_event(TAG, "CALL_RESERVE", null);
									return;
								} else if(RootActivityImpl.app_data.getApp_Resrve_Url()!= null && !RootActivityImpl.app_data.getApp_Resrve_Url().equals("")) {
									url			= RootActivityImpl.app_data.getApp_Resrve_Url() + "?members=" + RootActivityImpl.user_data.getUser_ID();//ユーザーIDを引数に渡す
									Bundle bundle = new Bundle();
									bundle.putString("MOVE_URL",url );
									bundle.putString("ACCESS", "1");
									listener.move_page(TAG, "move_web", bundle);
									return;
								}
							} else if (RootActivityImpl.app_data.getAPP_CATEGORY_SHOP()) {
								// Shop category apps prefer the homepage link and fall back to the
								// shop image target when that link is null or empty.
								url			= RootActivityImpl.app_data.getAPP_LINK_HOMEPAGE();

								if (url == null || url.equals("")) {
									url = RootActivityImpl.info_list.getShop_Image_Target();
								}
							} else {
								url				= RootActivityImpl.info_list.getShop_Image_Target();
								
							}
							// Shared exit for the payment, shop and default branches. Unlike the
							// reserve branches, no ACCESS flag is set.
							Bundle bundle = new Bundle();
							bundle.putString("MOVE_URL",url );
							listener.move_page(TAG, "move_web", bundle);
						}
					}
				});
				v.startAnimation(animation);
			}
		});

		btn_bottom_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						
						// Asks the listener to show the page keyed "move_introduce", passing -1 as
						// the argument.
						listener.move_page(TAG, "move_introduce", -1);
					}
				});
				v.startAnimation(animation);
			}
		});
		
	}
	
	@Override
	public void page_selected(int tag) {
		// The indicator's tag is one-based while pager items are zero-based. For example, tag 1
		// selects item 0.
		_viewpager.setCurrentItem(tag-1);
	}
}
