/*
 * Shows the loaded coupons as a paged list, four per page, taken from root.coupon_list.
 * onCreateView inflates the layout once and starts a thread that waits 400 ms and then posts
 * do_layout and update_coupon_list to the UI thread. do_layout creates the table, the footer
 * image, the page label and the back and next buttons. The page_idx field is shared by back_page,
 * next_page, update_coupon_list and update_move_button. Each row is a CouponTableRow that picks an
 * icon by coupon type, computes a remaining-days label, lays out the title and date range, and
 * opens the coupon detail page when tapped.
 */
package jp.gartador.yakinikusakura.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;
import jp.gartador.yakinikusakura.common.fragment.AbstractCommonFragment;
import jp.gartador.yakinikusakura.common.method.CommonMethod;
import jp.gartador.yakinikusakura.common.method.EnhancedLinkMovementMethod;
import jp.gartador.yakinikusakura.data.CouponDataList;
import jp.gartador.yakinikusakura.network.accessor.PalletImageData;
import jp.gartador.yakinikusakura.utils.ScreenPreference;

public class CouponFragment extends AbstractCommonFragment
		implements Runnable,EnhancedLinkMovementMethod.OnUrlClickListener
{
	private final int WC = -1;
	/**
	 * FP is the match-parent size constant, used for most widths and heights built in code below.
	 */
	private final int FP = ViewGroup.LayoutParams.FILL_PARENT;
	
	RootActivityImpl root;
	Resources resource;
	
    RelativeLayout root_view;
    TextView page_txt;
    
    ImageButton coupon_back;
    ImageButton coupon_next;
    TableLayout table;
    
    /**
     * Zero-based page number. Page k covers 1-based coupon positions k*4+1 to k*4+4, so page 1
     * shows positions 5 to 8.
     */
    int page_idx = 0;
    /**
     * Written by each CouponTableRow.create_table_row call. It is reset to false at the start of a
     * row and set to true for birthday coupons, then read later in the same call.
     */
    boolean isbirtday;
    /**
     * Current device time shifted onto the server clock, stored by the remaining-days calculation
     * in create_table_row.
     */
    long time_abc;
  
    public CouponFragment() {
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	this.TAG = "CouponFragment";
    	// The activity and its resources are cached here because every later layout step reads
    	// scales, asset paths and coupon_list from them.
    	root = (RootActivityImpl)this.getActivity();
    	resource = this.getActivity().getResources();
    	// The spinner stays visible until the task posted from run() has built the list.
    	root.show_spinner(true);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{  
		// root_view survives view recreation. When it already exists it is only detached from its
		// old parent and returned, so the list is not rebuilt and the loading thread is not
		// started again.
		if(root_view!=null)
		{
			// Reuse the existing view after detaching it from its old parent
			ViewGroup parent = (ViewGroup)root_view.getParent();
			if(parent!=null)
				parent.removeView(root_view);
		}else
		{
			// Inflation and the loading thread happen only on a fresh creation. With a saved state
			// and no cached view, root_view stays null.
			if (savedInstanceState == null) {
				root_view = (RelativeLayout) getActivity().getLayoutInflater()
						.inflate(R.layout.fragment_news, null);
				
				root_view.setBackgroundColor(0xffffffff);
				Log.d(TAG,"onCreateView");
	
				// The thread runs this fragment's run(), which delays and then hands the layout
				// work back to the main thread.
				Thread thread = new Thread(this);
				thread.start();
			}
		}
		return root_view;
	}
	
    @Override
    public void onStart(){
        super.onStart();
        Log.d(TAG,"onStart");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        
        Log.d(TAG,"onResume");
        
		if(root!=null)
		{
			root.move_end();
			root.pre_fragment=9;
			if(root.fragment_navigation!=null)
			{
				root.fragment_navigation.set_left(0);
				root.fragment_navigation.set_left_action(0);
				root.fragment_navigation.set_right(2);
				root.fragment_navigation.set_right_action(2);
			}
			if(root.fragment_footer!=null)
			{
				root.fragment_footer.reset_state();
				root.fragment_footer.set_selected(1);
				root.show_footer(false);
			}
			// Refresh the list only when it has already been built
			if(table != null && table.getChildCount()!=0){
				update_coupon_list();
			}
		    
		}
    }
    
	@Override
	public void onDestroy()
	{
		if(root_view!=null)
		{
			// Clearing root_view to null also makes the task posted from run() return early if the
			// fragment is destroyed before it fires.
			root_view.removeAllViews();
			root_view = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void run() {
		try
		{
			// Runs on the background thread. The catch below also covers an interrupted sleep.
			Thread.sleep(400);
			Handler handler = new Handler(Looper.getMainLooper());
			// Build the layout on the UI thread
			handler.post(new Runnable()
			{
				@Override
				public void run() 
				{
					// The posted task can run after onDestroy or after the fragment is detached,
					// so it stops when there is no view or activity.
					if (root_view == null || getActivity() == null)
						return;
					// Order matters: do_layout creates table, page_txt and both buttons, which
					// update_coupon_list and update_move_button use.
					do_layout();
					update_coupon_list();
					root.show_spinner(false);
					root.send_ga_screen(CouponFragment.this.getActivity().getString(R.string.ga_coupon));
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void do_layout()
	{
		ScrollView scroll = (ScrollView)root_view.findViewById(R.id.scrollView1);
		FrameLayout layout = (FrameLayout)scroll.findViewById(R.id.news_frame);
		// Combined window and image scale, used here only for the page label's bottom margin.
		float pos_scale = root.getWINDOW_SCALE()*root.getIMAGE_SCALE();
		
		Bitmap bmp;
		
		table = new TableLayout(getActivity());
		
	    int min = page_idx*4+1;
	    int max = page_idx*4+4;
	    
	    int size = root.coupon_list.getCoupon_Data_List().size();
	    
	    if (max > size)
	    	max = size;
		
		// Asset images are read as files from the common asset directory. Each one is rescaled
		// only when the image scale differs from 1.0.
		File news_footer_bg = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common()+ 
				"news/news_footer_bg.png");
		bmp = BitmapFactory.decodeFile(news_footer_bg.getAbsolutePath());				 
		if(root.getIMAGE_SCALE()!=1.0f)
			bmp = CommonMethod.img_resize(bmp, (bmp.getWidth()*root.getIMAGE_SCALE()), (bmp.getHeight()*root.getIMAGE_SCALE()));
		
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FP,FP);
		// The table leaves space at the bottom equal to the footer bitmap's height, because the
		// footer image is pinned to the bottom of root_view over the list area.
		fl.bottomMargin = bmp.getHeight();
		table.setLayoutParams(fl);
		layout.addView(table);
		
		ImageView image = new ImageView(getActivity());
		image.setImageBitmap(bmp);
		
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				FP, ViewGroup.LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		image.setLayoutParams(rl);
		root_view.addView(image);

		// Previous page button
		File menu_controll_back = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common()+ 
				"menu/menu_controll_back.png");
		bmp = BitmapFactory.decodeFile(menu_controll_back.getAbsolutePath());				 
		if(root.getIMAGE_SCALE()!=1.0f)
			bmp = CommonMethod.img_resize(bmp, (bmp.getWidth()*root.getIMAGE_SCALE()), (bmp.getHeight()*root.getIMAGE_SCALE()));
		
		
		coupon_back = new ImageButton(getActivity());
		
		// setBackground exists only from API level 16, so older devices use setBackgroundDrawable.
		// A null background leaves only the bitmap visible.
		if( Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16 ) {
			coupon_back.setBackgroundDrawable(null);
		} else {
			coupon_back.setBackground(null);
		}
		
		coupon_back.setImageBitmap(bmp);
		

		coupon_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back_page();
			}
		});
		RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rl1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rl1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		coupon_back.setLayoutParams(rl1);
		
		root_view.addView(coupon_back);
		
		// Page indicator text
		page_txt = new TextView(getActivity());
	
		if( Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16 ) {
			page_txt.setBackgroundDrawable(null);
		} else {
			page_txt.setBackground(null);
		}
		
		page_txt.setTextColor(Color.BLACK);
		// The size is truncated to an int after scaling. For example, a scale of 1.5 gives 22.
		page_txt.setTextSize((int)(15*root.getIMAGE_SCALE()));
		page_txt.setGravity(Gravity.CENTER);
		// Placeholder text; update_move_button replaces it at the end of do_layout.
		page_txt.setText("text");

		RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(
				FP, ViewGroup.LayoutParams.WRAP_CONTENT);
		rl2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The label spans the full width with centered text. It is raised 30 scaled pixels so it
		// sits between the two bottom-aligned buttons.
		rl2.setMargins(0, 0, 0, (int)(30*pos_scale));
		page_txt.setLayoutParams(rl2);
		root_view.addView(page_txt);
		
		// Next page button
		File menu_controll_next_disabled = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common()+ 
				"menu/menu_controll_next_disabled.png");
		// The next button starts with its disabled image. update_move_button sets the real image
		// and enabled state right after.
		bmp = BitmapFactory.decodeFile(menu_controll_next_disabled.getAbsolutePath());				 
		if(root.getIMAGE_SCALE()!=1.0f)
			bmp = CommonMethod.img_resize(bmp, (bmp.getWidth()*root.getIMAGE_SCALE()), (bmp.getHeight()*root.getIMAGE_SCALE()));
		
		coupon_next = new ImageButton(getActivity());
		
		if( Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16 ) {
			coupon_next.setBackgroundDrawable(null);
		} else {
			coupon_next.setBackground(null);
		}
		
		
		coupon_next.setImageBitmap(bmp);

		coupon_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				next_page();
			}
		});
		
		RelativeLayout.LayoutParams rl3 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rl3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rl3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		coupon_next.setLayoutParams(rl3);
		root_view.addView(coupon_next);
		
		// Sets the page label and both button states for the initial page_idx.
		update_move_button();
		
	}
	
	
	private void back_page(){
		// Stays at zero on the first page, but the list and buttons are still refreshed.
		if (page_idx > 0)
		    	page_idx--;
		
		update_coupon_list();
		update_move_button();
	    
	}
	
	private void next_page(){
		// min is the 1-based position of the first coupon on the current page.
		int min = page_idx*4+1;
	    
	    int size = root.coupon_list.getCoupon_Data_List().size();
	    
	    // Advances only if the next page's first position, min+4, exists. With 9 coupons, page 0
	    // (min 1) and page 1 (min 5) can advance, while page 2 (min 9, 13 > 9) cannot.
	    if (min + 4 <= size) {
	    	if (min < size)
	    		page_idx++;
	    	update_coupon_list();
	    	update_move_button();
	    }
	    
	}
	

	private void update_coupon_list(){
		
		table.removeAllViews();
		// Asks the VM to collect garbage after dropping the old rows and their bitmaps.
		System.gc();
		
		int min = page_idx*4+1;
	    int max = page_idx*4+4;
	    int size = root.coupon_list.getCoupon_Data_List().size();
	    
	    if (max > size)
	    	max = size;
	    // With no coupons, max is clamped to 0 and min is pulled down to match, so min and max are
	    // both 0.
	    if (min > max )
	    	min = max;
	    
	    int temp_loop = max - min;
	    int loop;
	    
	    // loop becomes the number of rows on the page, then page_idx*4 is added to turn it into
	    // the exclusive zero-based end index. With 10 coupons on page 2, min=9 and max=10, so
	    // loop=2+8=10 and the loop covers indices 8 and 9.
	    if(max == min){
	    	if (min != 0)
	    		loop = 1;
	    	else
	    		loop = 0;
	    }else{
	    	if (min != 0)
	    		loop = temp_loop + 1;
	    	else
	    		loop = temp_loop;
	    }
	    
	    loop += page_idx * 4;

	    Log.d(TAG,"min " + String.valueOf(min-1) + " loop " + String.valueOf(loop));
	 
	    for (int i = min-1; i < loop; i++) {
	    	// When the list is empty, i starts at -1 and loop is 0, so this guard skips the only
	    	// pass and no rows are added.
	    	if (i >= 0) {
	    		Log.d(TAG, String.valueOf(i));
	    		// A new row object is built for every index on every refresh; rows are not reused.
	    		CouponTableRow coupon = new CouponTableRow(getActivity());
	    		table.addView(coupon.create_table_row(i), createParam(FP, FP));
	    	}
	    }
	    
	    table.invalidate();
	    
	}
	
	private void update_move_button(){
		
		Bitmap bmp;
		String img_path;
		
		int min = page_idx*4+1;
	    int max = page_idx*4+4;
	    int size = root.coupon_list.getCoupon_Data_List().size();
	    
	    if (max > size)
	    	max = size;
	    // Uses the same clamping as update_coupon_list, so the label and the rows agree, including
	    // 0 to 0 for an empty list.
	    if (min > max )
	    	min = max;
	    
	    String all = resource.getString(R.string.table_unit_before);
	    String unit = resource.getString(R.string.table_unit_after);
	    // Builds the label from full-width tilde and parenthesis characters around the two
	    // resource strings. With 6 coupons on page 1 it shows 5, the tilde, 6, and then the total
	    // 6 between the unit strings.
	    String txt = String.valueOf(min) + "\uff5e" + String.valueOf(max) + "\uff08" + all + String.valueOf(size) + unit + "\uff09";
	    page_txt.setText(txt);
	    
	    
	    // The back button is disabled only on the first page. Both button images are reloaded from
	    // file and rescaled on every call.
	    if (page_idx == 0){
	    	img_path = ScreenPreference.getInstance(root.getApplicationContext())
			.getURLCommon_Common()
			+ "menu/menu_controll_back_disabled.png";
		
	    	coupon_back.setEnabled(false);

	    }else{
	    	img_path = ScreenPreference.getInstance(root.getApplicationContext())
			.getURLCommon_Common()
			+ "menu/menu_controll_back.png";
		
	    	coupon_back.setEnabled(true);
		    
	    }
	    
		File next_image = new File(img_path);

		bmp = BitmapFactory.decodeFile(next_image.getAbsolutePath());
		if (root.getIMAGE_SCALE() != 1.0f)
			bmp = CommonMethod.img_resize(bmp,
					(bmp.getWidth() * root.getIMAGE_SCALE()),
					(bmp.getHeight() * root.getIMAGE_SCALE()));

		coupon_back.setImageBitmap(bmp);
	    
    	// Disable the next button on the last page
	    if (max == size) {
			img_path = ScreenPreference.getInstance(
					root.getApplicationContext()).getURLCommon_Common()
					+ "menu/menu_controll_next_disabled.png";
	
			coupon_next.setEnabled(false);
		} else {
			img_path = ScreenPreference.getInstance(
					root.getApplicationContext()).getURLCommon_Common()
					+ "menu/menu_controll_next.png";
	
			coupon_next.setEnabled(true);
	
		}
	    
		next_image = new File(img_path);

		bmp = BitmapFactory.decodeFile(next_image.getAbsolutePath());
		if (root.getIMAGE_SCALE() != 1.0f)
			bmp = CommonMethod.img_resize(bmp,
					(bmp.getWidth() * root.getIMAGE_SCALE()),
					(bmp.getHeight() * root.getIMAGE_SCALE()));

		coupon_next.setImageBitmap(bmp);
	}
	
	 /**
	  * Match-parent width and height for table rows, the same sizes that update_coupon_list passes
	  * in.
	  */
	 private TableLayout.LayoutParams createParam(int w, int h) {
         TableLayout.LayoutParams params = new TableLayout.LayoutParams(FP, FP);

         return params;
     }
	 
	 /**
	  * One table row per coupon index. It also receives PalletImageData callbacks, which replace
	  * its icon with a downloaded bitmap.
	  */
	 private class CouponTableRow extends TableRow
	 	implements PalletImageData.OnPalletImageDataCallbackListener
	 {
		 ImageView image;
		 CouponDataList.CouponData coupon;
		 CouponDataList.CouponBase base = null;
		 PalletImageData img_get;
		 
		 public CouponTableRow(Context context) {
			 super(context);
			 // Each row owns its own PalletImageData, bound to the activity, and registers itself
			 // to receive the image callback.
			 img_get = new PalletImageData(getActivity());
			 img_get.setOnPalletImageDataCallbackListener(this);
		 }
		 
		 /**
		  * index must be a valid position in coupon_list's coupon data list. Returns this row,
		  * which stays empty and cannot be tapped when no base is found.
		  */
		 private TableRow create_table_row(int index){
			
			 float pos_scale = root.getWINDOW_SCALE()*root.getIMAGE_SCALE();
		     coupon = root.coupon_list.getCoupon_Data_List().get(index);
		     
		     base = coupon.getCoupon_Base();
		     
		     // Look up the base by id when the coupon has none attached
		     if (base == null){
		    	 // The id lookup takes the first base in the base list with a matching coupon id.
		    	 for (CouponDataList.CouponBase _base : root.coupon_list.getCoupon_Base_List()){
		    		 if (_base.getCoupon_ID() == coupon.getCoupon_Base_Id()) {
		    			 base = _base;
		    			 break;
		    		 }
		    	 }
		     }
		     
		     if (base != null){
			    
			     
			     int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getActivity().getResources()
                         .getDisplayMetrics());
			     
			     int unit_100dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getActivity().getResources()
                         .getDisplayMetrics());
			     
			     // The square icon cell is 28.1% of the device width, so a width of 1080 gives
			     // 303.
			     int img_size = (int)(root.getDEVICE_WIDTH()*0.281);
			     
			     FrameLayout coupon_frame = new FrameLayout(getActivity());
			     
			     image = new ImageView(getActivity());
			     image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	
			     
			     File icon_file = null;
				 boolean isTerm = false;
				 isbirtday = false;
				 // Picks the icon by type. Birthday, stamp and install coupons set isTerm, so
				 // their period comes from the coupon's own dates rather than the base's.
				 // Promotion coupons show one of two scratch icons depending on getCoupon_Scratch.
				 if (base.getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_NORMAL){
			    		 icon_file = new File(ScreenPreference.getInstance(root.getApplicationContext())
												.getURLCommon_Common()+ "coupon/coupon_listIcon_nomal.png");
			    	 }else if (base.getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_BIRTH){
			    		 isTerm = true;
			    		 isbirtday = true;
			    		 icon_file = new File(ScreenPreference.getInstance(root.getApplicationContext())
												.getURLCommon_Common()+ "coupon/coupon_listIcon_present.png");
			    	 }else if (base.getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_PROMOTION){
			    			 if (!coupon.getCoupon_Scratch()){
			    				 icon_file = new File(ScreenPreference.getInstance(root.getApplicationContext())
			    				 									.getURLCommon_Common()+ "coupon/coupon_listIcon_scratch_new.png");		 
			    			 }else{
			    				 icon_file = new File(ScreenPreference.getInstance(root.getApplicationContext())
			    				 									.getURLCommon_Common()+ "coupon/coupon_listIcon_scratch_get.png");		 
			    			 }
			    			 
			    			 
			    		 }else if (base.getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_STAMP){
			    		 isTerm = true;
				    	 icon_file =    new File(ScreenPreference.getInstance(root.getApplicationContext())
									.getURLCommon_Common()+ "coupon/coupon_listIcon_complete.png");
					 }
			     
					 else if(base.getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_INSTALL)
					 {
						 isTerm = true;
						 icon_file = new File(ScreenPreference.getInstance(root.getApplicationContext())
									.getURLCommon_Common()+ "coupon/coupon_listIcon_install.png");
					 }
			     
			     Bitmap bmp = null;
			     
			     if(icon_file != null){			    	
						 bmp = BitmapFactory.decodeFile(icon_file
								.getAbsolutePath());
	
						if (root.getIMAGE_SCALE() != 1.0f)
							bmp = CommonMethod.img_resize(bmp,
									(bmp.getWidth() * root.getIMAGE_SCALE()),
									(bmp.getHeight() * root.getIMAGE_SCALE()));
						image.setImageBitmap(bmp);
					 
					int imageWidth = bmp.getWidth();
					
			     }
			     
			     coupon_frame.addView(image);
			     
			     TextView term = new TextView(getActivity());
			     // Gravity value 1 is Gravity.CENTER_HORIZONTAL.
			     term.setGravity(1);
			     term.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
			     term.setTextColor(Color.parseColor("#686866"));
			     term.setPadding(10,0, 10, 0);
			     term.setEllipsize(TextUtils.TruncateAt.END);
			     term.setSingleLine(true);
			     
			     // All comparisons below use the server time recorded with the coupon, not the
			     // device clock. today stays 0 until the coupon has started, and comp stays 0 when
			     // there is no end.
			     Date date = coupon.getCoupon_Date_Sever();
			     
			     long start = 0;
			     long today = 0;
			     long comp = 0;
			     
			     // Base-dated coupons: today is set only when the base start is earlier than the
			     // server time, and comp is the base end date or 0 when there is none.
			     if (!isTerm)
			     {
			    	 start = base.getCoupon_Start_Date().getTime();
				    	 
				     if(start<date.getTime()){
				    	 today = date.getTime();
				     }
				     
				     if (base.getCoupon_End_Date() != null)
				    	comp =  base.getCoupon_End_Date().getTime();
	
			     }
			     
			     else if (isTerm)
			     {
			    	 // Coupon-dated types with no end date keep today and comp at 0, so they show
			    	 // the not-yet-started text.
			    	 if (coupon.getCoupon_End_Date() != null)
			    	 {
					     start = coupon.getCoupon_Start_Date().getTime();
					     comp = coupon.getCoupon_End_Date().getTime();
					     
					     if(start<date.getTime()) {
					    	 today = date.getTime();
					     }
					     
					     // For birthday coupons, start becomes the creation time, and today is set
					     // whenever the end is still after the server time.
					     if (isbirtday){
						     start = coupon.getCoupon_Created().getTime();
						     comp = coupon.getCoupon_End_Date().getTime();
						     if (comp>date.getTime()){
							     today = date.getTime();
	
						     }
					     }
					     
					     if (coupon.getCoupon_End_Date() == null)
							    comp = 0;
							 else{
								    comp =  coupon.getCoupon_End_Date().getTime();
								    // An end equal to start is treated as no end, which produces
								    // the no-limit text.
								    if (comp == start)
								    	comp = 0;
							 }
			    	 }
			    	
			     }
			     
			     // Label choice: today of 0 gives the not-yet-started text, comp of 0 gives the
			     // no-limit text, and anything else gives a day count.
			     if (today == 0) {
			    	 String coupon_term = resource.getString(R.string.coupon_limit_before);
						term.setText(coupon_term);
			     }
			     
			     else if (comp == 0){
			    	 String coupon_term = resource.getString(R.string.coupon_limit_without);
						term.setText(coupon_term);
			     }
			     else{
			    	 String term_unit_before = resource.getString(R.string.term_unit_before);
					 String term_unit_after = resource.getString(R.string.term_unit_after);
					 
					 long start_1 = date.getTime();
					 
					 date = coupon.getCoupon_Date_Sever();
					 long time_current = date.getTime();
					 long time_current1 = coupon.getCoupon_Date_Sever().getTime();
					 // Offset between the app clock and the server time
					 long time_x = ScreenPreference.
							getInstance(root.getApplicationContext()).getTimeApp() - time_current1;
					 
					 date = new Date();
					 // time_abc is the device's current time shifted by the offset between the
					 // stored app time and the coupon's server time. If the app time is 1000
					 // seconds ahead, the current time is moved back 1000 seconds.
					 time_abc = date.getTime() - time_x;
					 
					 long end = comp - time_abc;
					 // Integer division truncates toward zero. An end 2.5 days away (216,000,000
					 // ms) shows 2, and any end less than a day away shows 0.
					 int day = (int) ( end/1000/86400);
					 String txt  = term_unit_before + String.valueOf(day) + term_unit_after;
					 term.setText(txt);
				 }

			     FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FP,ViewGroup.LayoutParams.WRAP_CONTENT);
			     // Places the label at 76% of the icon bitmap's height, over the icon's lower
			     // part. A 200 px icon puts it 152 px down.
			     fl.topMargin = (int)(bmp.getHeight()*0.760);
			     term.setLayoutParams(fl);
			     coupon_frame.addView(term);
			     
			     LinearLayout frame = create_text_cell(index);
			     // The icon cell gets a full padding on the left, top and bottom and half on the
			     // right. The text cell then takes 64% of the device width with half paddings
			     // toward the icon.
			     TableRow.LayoutParams tr = new TableRow.LayoutParams((img_size),(img_size));  
			     tr.setMargins(padding, padding, padding/2, padding);
			     this.addView(coupon_frame, tr);
			     tr = new TableRow.LayoutParams((int)(0.64*root.getDEVICE_WIDTH()),FP);  
			     tr.setMargins(padding/2,padding/2,padding,padding/2);
			     this.addView(frame,tr);
	
			     
			     File bg_image = null;
					
					// Rows alternate backgrounds by index: even indices are white and odd are
					// gray. These bitmaps are not rescaled.
					if(index%2==0){
						bg_image =new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common()+ 
								"news/news_list_bg_white.png");
						
					    bmp = BitmapFactory.decodeFile(bg_image.getAbsolutePath());		
						Drawable d = new BitmapDrawable(resource,bmp);
						if( Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16 ) {
							this.setBackgroundDrawable(d);
						} else {
							this.setBackground(d);
						}
						
					}else{
						bg_image =new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common()+ 
								"news/news_list_bg_gray.png");
						
						Bitmap bmp1 = BitmapFactory.decodeFile(bg_image.getAbsolutePath());				 
						Drawable d = new BitmapDrawable(resource,bmp1);
						if( Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16 ) {
							this.setBackgroundDrawable(d);
						} else {
							this.setBackground(d);
						}
					}
					
					this.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
	
							Bundle bundle = new Bundle();
							// The tapped coupon's id goes to the detail page through the listener
							// inherited from the base fragment.
							bundle.putInt("COUPON_ID", coupon.getCoupon_Id());
							CouponFragment.this.listener.move_page(CouponFragment.this.TAG, "move_coupon_detail", bundle);
						}
					});
			     
		     }
		     return this;
		 }
		 
		 
		  /**
		   * Builds the vertical text column: the bold title, the start and end date lines, and a
		   * bottom-right link text with an arrow icon.
		   */
		  private LinearLayout create_text_cell(int index)
	        {
	             int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, getActivity().getResources()
	                     .getDisplayMetrics());
	             
				float pos_scale = root.getWINDOW_SCALE()
						* root.getIMAGE_SCALE();
	             LinearLayout frame = new LinearLayout(getActivity());
	             // Orientation value 1 is LinearLayout.VERTICAL.
	             frame.setOrientation(1);
	             
	             File bg_image = null;
	             
	             bg_image =new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common()+ 
							"news/news_list_bg_white.png");
				 Bitmap bmp = BitmapFactory.decodeFile(bg_image.getAbsolutePath());		
				 
		    	if(root.getIMAGE_SCALE()!=1.0f)
					CommonMethod.img_resize(bmp, (bmp.getWidth()*root.getIMAGE_SCALE()), (bmp.getHeight()*root.getIMAGE_SCALE()));
		    	
	             
		    	final TextView text = new TextView(getActivity());
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
	            text.setTypeface(null, Typeface.BOLD);
	            text.setEllipsize(TextUtils.TruncateAt.END);
	            text.setTextColor(Color.parseColor("#646464"));
	            
	            // Limit the title to three lines once it has been laid out
	            text.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
	            @Override
	            public void onGlobalLayout() {
	                // The listener removes itself on the first layout pass, so the three-line
	                // ellipsizing runs once, after the text has a measured width.
	                text.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	                CommonMethod.setMultilineEllipsize(text, 3 , TextUtils.TruncateAt.END);
	                }
	            });
	            
	            
	            text.setText(base.getCoupon_Title());
	            
	            LinearLayout.LayoutParams fl = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	            fl.topMargin = (int)(10*pos_scale);
	            frame.addView(text);
	            text.invalidate();
		            
	             TextView text2 = new TextView(getActivity());
	             text2.setTextSize((int)(11*root.getIMAGE_SCALE()));
	             text2.setEllipsize(TextUtils.TruncateAt.END);
	             text2.setTextColor(Color.parseColor("#9b9b9b"));
	             // Date lines use a scaled integer text size and are capped at two lines.
	             text2.setMaxLines(2);
	             
	             String start = "";
	        	 String end = "";
	        	 
	             
	             try{
	            	 if (base.getCoupon_Start_Date() == null){
	            		 Log.d(TAG, "start time null");
	            	 }
	            	 else{
	            		Log.d(TAG, base.getCoupon_Start_Date().toString());
	            	 }

				
					// Base-dated types format the base's dates; birthday, stamp and install format
					// the coupon's own dates, matching the period logic in create_table_row.
					if(base.getCoupon_Type() != CouponDataList.COUPON_TYPE.COUPON_BIRTH &&
							base.getCoupon_Type() != CouponDataList.COUPON_TYPE.COUPON_STAMP && 
							base.getCoupon_Type() != CouponDataList.COUPON_TYPE.COUPON_INSTALL)
					 {
							
						String year = resource.getString(R.string.date_year);
						String month = resource.getString(R.string.date_month);
						String day = resource.getString(R.string.date_day);
						String hour = resource.getString(R.string.date_hour);
						String minute = resource.getString(R.string.date_minute);
									
						SimpleDateFormat sdf;

						// Locale.toString() gives strings such as ja_JP. Any locale containing ja,
						// or exactly zh_TW, puts the localized unit strings after each field; th
						// and vi use day first; all others use month first.
						if (Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW") )
						{
							String format_string = "yyyy"+year+"MM"+month+"dd"+day+"HH"+hour+"mm"+minute;
							sdf = new SimpleDateFormat(format_string);
						}else if(Locale.getDefault().toString().contains("th") ||  Locale.getDefault().toString().contains("vi"))
						{
							sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
						}else{
							sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
						}
	
						// A null start date makes format throw. The catch below then leaves both
						// strings empty, so no date line is shown.
						start = sdf.format(base.getCoupon_Start_Date());
	
						if (base.getCoupon_End_Date()!= null)
						end = sdf.format(base.getCoupon_End_Date());
					} 
					else{
						
						String year = resource.getString(R.string.date_year);
						String month = resource.getString(R.string.date_month);
						String day = resource.getString(R.string.date_day);
						String hour = resource.getString(R.string.date_hour);
						String minute = resource.getString(R.string.date_minute);
									
						SimpleDateFormat sdf;

						if (Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW") )
						{
							String format_string = "yyyy"+year+"MM"+month+"dd"+day+"HH"+hour+"mm"+minute;
							sdf = new SimpleDateFormat(format_string);
						}else if(Locale.getDefault().toString().contains("th") ||  Locale.getDefault().toString().contains("vi"))
						{
							sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
						}else{
							sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
						}
						start = sdf.format(coupon.getCoupon_Start_Date());
	
						if (coupon.getCoupon_End_Date()!= null){
							// For coupon-dated types, the end is shown only when it differs from
							// the start.
							if (coupon.getCoupon_Start_Date().compareTo(coupon.getCoupon_End_Date())!=0)
			        			    end = sdf.format(coupon.getCoupon_End_Date());
			        	}
	
					}
	        	 }catch (Exception e) {
	        		 e.printStackTrace();
	        	 }
	        	 
	        	 // Shows start and end on two lines when an end exists, only the start otherwise,
	        	 // and leaves text2 empty when neither was formatted.
	        	 if (!end.isEmpty() && !end.equals("")){
	        		String start_unit = resource.getString(R.string.coupon_limit_start);
	        		String end_unit = resource.getString(R.string.coupon_limit_end);
	        		text2.setText(start_unit + ":" + start + "\n" +end_unit +":" + end);
	        	 }else if (!start.isEmpty() && !start.equals("")){
	        		String start_unit = resource.getString(R.string.coupon_limit_start);
	        		text2.setText(start_unit + ":" + start);
	        		 
	        	 }
	             fl = new LinearLayout.LayoutParams((int)(root.getDEVICE_WIDTH()*0.67),ViewGroup.LayoutParams.WRAP_CONTENT);
	             fl.topMargin = (int)(10*pos_scale);
	             text2.setLayoutParams(fl);
	             frame.addView(text2);
	        		
	            FrameLayout text_frame = new FrameLayout(getActivity());
	            // This frame is 63% of the device width and holds the link text and the arrow
	            // icon, both anchored bottom-right.
	            LinearLayout.LayoutParams fl2 = new LinearLayout.LayoutParams((int)(root.getDEVICE_WIDTH()*0.63),FP);
	            text_frame.setLayoutParams(fl2);
	            
	            
	            TextView text3 = new TextView(getActivity());
	            text3.setTextColor(Color.parseColor("#fa3c3e"));
	            text3.setGravity(Gravity.RIGHT|Gravity.BOTTOM);
	            String coupon_move = resource.getString(R.string.coupon_page_move);
	            text3.setText(coupon_move);
	            
	            FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(FP,ViewGroup.LayoutParams.WRAP_CONTENT);
	            l.gravity = Gravity.RIGHT|Gravity.BOTTOM;
	            l.bottomMargin = (int)(root.getDEVICE_WIDTH()*0.01);
	            // The right margin leaves room for the arrow icon: 24 scaled pixels plus 1% of the
	            // device width.
	            l.rightMargin = (int)(24*pos_scale+root.getDEVICE_WIDTH()*0.01);
	            text3.setLayoutParams(l);
	            text_frame.addView(text3);
	            
	            		
						bg_image =new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common()+ 
								"coupon/coupon_listIcon_arrow.png");
					 
					 
				      bmp = BitmapFactory.decodeFile(bg_image.getAbsolutePath());				 
						
						if(root.getIMAGE_SCALE()!=1.0f)
							bmp = CommonMethod.img_resize(bmp, (bmp.getWidth()*root.getIMAGE_SCALE()), (bmp.getHeight()*root.getIMAGE_SCALE()));
			
			            ImageView image = new ImageView(getActivity());
			            image.setImageBitmap(bmp);
			            // The arrow is sized to its own bitmap, sits at bottom-right, and is
			            // raised by half of the 13 dp padding.
			            FrameLayout.LayoutParams l1 = new FrameLayout.LayoutParams(bmp.getWidth(),bmp.getHeight());
	            l1.gravity = Gravity.RIGHT|Gravity.BOTTOM;
	            l1.bottomMargin = padding/2;
	            l1.rightMargin = (int)(root.getDEVICE_WIDTH()*0.001);
	            image.setLayoutParams(l1);
	            text_frame.addView(image);
	            
	            frame.addView(text_frame);
	             
	             return frame;	        	
	        }

		 	@Override
			public void img_callback(Bitmap bmp, String info) {
				Bitmap bitmap = null;
				
				if(root.getIMAGE_SCALE()!=1.0f)
					bitmap = CommonMethod.img_resize(bmp, (int)(175*root.getIMAGE_SCALE()), (int)(175*root.getIMAGE_SCALE()));
				else
					bitmap=bmp;
				
				image.setImageBitmap(bitmap);
			}
	 }
		
		@Override
		public void onUrlClick(TextView widget, Uri uri)
		{
			Bundle bundle = new Bundle();
			
			bundle.putString("MOVE_URL", uri.toString());
			bundle.putString("ACCESS", "1");
			
			listener.move_page(TAG, "move_web", bundle);
		} 
		
		/**
		 * A URLSpan whose click only logs its URL, replacing URLSpan's default behavior of opening
		 * the link.
		 */
		private class LinkSpan extends URLSpan {
			private LinkSpan(String url) {
				super(url);
			}

			@Override
		    public void onClick(View view) {
				String url = this.getURL();
		        Log.v(TAG,"url "+url);
		    }
		}
}
