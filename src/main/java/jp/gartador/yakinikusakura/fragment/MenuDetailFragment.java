/*
 * Shows the detail page for one shop menu item. onCreate reads MENU_ID and CATEGORY_ID from the
 * arguments and looks up the matching entry in the activity's menu list. onCreateView then
 * inflates the layout, sets a wood background decoded from a local file, creates the
 * PalletImageData requester and calls do_layout. do_layout builds a white card holding a title,
 * rule images, an image placeholder, the detail text and an optional target text, and asks for the
 * item picture. img_callback later scales that picture into menu_img, while URL taps in either
 * text reach onUrlClick and are forwarded to the listener as a move_web page change.
 */
package jp.gartador.yakinikusakura.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;
import jp.gartador.yakinikusakura.common.fragment.AbstractCommonFragment;
import jp.gartador.yakinikusakura.common.method.CommonMethod;
import jp.gartador.yakinikusakura.common.method.EnhancedLinkMovementMethod;
import jp.gartador.yakinikusakura.data.ShopMenuDataList;
import jp.gartador.yakinikusakura.network.accessor.PalletImageData;
import jp.gartador.yakinikusakura.utils.ScreenPreference;

public class MenuDetailFragment  extends AbstractCommonFragment implements
	PalletImageData.OnPalletImageDataCallbackListener, EnhancedLinkMovementMethod.OnUrlClickListener {
		  
	  /* private variable */
	  RootActivityImpl 		root;
	  /**
	   * Wraps the decoded background bitmap into a BitmapDrawable so it gets the activity's
	   * display density.
	   */
	  Resources  			resource; 
	  RelativeLayout 		root_view;

	  int 					menu_id;
	  int 					category_id;
	  /**
	   * Set only by the lookup in onCreate; while it stays null, do_layout returns early and the
	   * card is never built.
	   */
	  ShopMenuDataList.ShopMenuData 			menu = null;

	  ImageView 			menu_img;
	  PalletImageData 		img_get;
	  /**
	   * Pixel height of the image slot, set by do_layout before the image is requested;
	   * img_callback uses it as the height bound when scaling.
	   */
	  int 					img_height; 

	  TextView 				date_text;
	  EditText 				title_txt;
	  Date 					update_start = null;
	  Date 					update_end = null;

	  /* Extended class */
	  private class LinkSpan extends URLSpan {
			private LinkSpan(String url){
				super(url);  
		    }  
			
			/**
			 * Replaces URLSpan's default click handling with a log line, so a click on this span
			 * opens nothing.
			 */
			@Override
			public void onClick(View view) {
				String url = getURL();
				Log.v(TAG,"url "+url);
			}
	  }
	  
	  /* Override method */
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		// TAG is assigned before any log call and is passed to the listener as the sender name.
		TAG = "MenuDetailFragment";
	    root = (RootActivityImpl) getActivity();
	    resource = getActivity().getResources();  
	    root.fragment_navigation.set_left(1);  
	
	    Bundle bundle = getArguments();
	    // Arguments must be present; a missing key reads as 0, not as the -1 that the checks below
	    // treat as "none".
	    menu_id = bundle.getInt("MENU_ID");
	    category_id = bundle.getInt("CATEGORY_ID");
	    
	    // menu stays null unless the category index is in range and one of its entries carries
	    // menu_id; do_layout builds no content when menu is null.
	    ArrayList<ShopMenuDataList.ShopMenuData> arr = null;
	    // The index must fall inside the category list, e.g. with 3 categories an id of 2 is
	    // looked up and an id of 3 is skipped.
	    if( category_id!=-1 
	    		&& root.menu_list.getShopMenuCategoryList().size()>category_id ){
	    	Log.d(TAG,"GetCategory");
	    	arr = root.menu_list.getShopMenuDataList(category_id);
	    }
	    
	    if( menu_id!=-1 && arr!=null ){
		    // Linear search through the category's items; if several share menu_id, the first one
		    // wins.
		    for( ShopMenuDataList.ShopMenuData _menu : arr ){
		    	if( _menu.getMenu_ID() != menu_id )
		    		continue;
		    	Log.d(TAG,"GetMENU");
		    	menu = _menu;
		    	break;
		    }	    	
	    }
	  }

	  @Override
	  public void onResume() {
	    super.onResume();

	    root.pre_fragment = 5;
		if( root!=null ){
			root.move_end();
			if( root.fragment_navigation!=null ){
				root.fragment_navigation.set_left(1); 
				root.fragment_navigation.set_left_action(1); 
				root.fragment_navigation.set_right(2);
				root.fragment_navigation.set_right_action(2);
			}
			if( root.fragment_footer!=null ){
				root.fragment_footer.set_selected(3);
				// The footer entry is marked selected but the footer itself is hidden on this
				// page.
				root.show_footer(false);				
			}					
		}
	  }
		
	  @Override
	  public void onDestroy() {
		  if( menu_img!=null ){

		      // setBackground exists only from API 16; older devices need the deprecated
		      // setBackgroundDrawable.
		      if( Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16 ){
		    	  menu_img.setBackgroundDrawable(null);
		    }
		    else
		    {
		    	menu_img.setBackground(null);
		    }
		  
			  // The reference is dropped after its background drawable is cleared; img_callback
			  // checks for null, so a late image is ignored.
			  menu_img = null;
		  }
		  if( root_view!=null ){
			  root_view.removeAllViews();
			  root_view = null;
		  }
		  super.onDestroy();		  
	  }
	  
	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // Views are built only when there is no saved state; otherwise whatever root_view holds is
	    // returned unchanged.
	    if( savedInstanceState == null ){
	    	root_view = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_news_detail, null);
			File bg_wood = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common()+"common/bg_wood.png");
			// decodeFile returns null when the file can't be read or decoded.
			Bitmap bmp = BitmapFactory.decodeFile(bg_wood.getAbsolutePath());
			Drawable d = new BitmapDrawable(resource,bmp);
		      if( Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16 ){
		    	  root_view.setBackgroundDrawable(d);
		      }
		      else
		      {
		    	  root_view.setBackground(d);
		      }
			
			img_get = new PalletImageData(getActivity());
			// The callback is registered before do_layout issues the image request, so the result
			// has a receiver.
			img_get.setOnPalletImageDataCallbackListener(this);
			
			do_layout(); 
	    }
	    return root_view;
	  }
	
	  /* Select layout */
	  private void do_layout(){
		  if( menu == null )
			  return;
		  ScrollView scroll = (ScrollView)root_view.findViewById(R.id.scrollView1); 
		  FrameLayout layout = (FrameLayout) scroll.findViewById(R.id.news_detail_frame);
		  
			// Combined scale used for vertical spacing, e.g. window scale 1.5 and image scale 2
			// give 3, so a 10 margin becomes 30 px.
			float pos_scale = root.getWINDOW_SCALE()*root.getIMAGE_SCALE();
			LinearLayout content;
		  	int text_margin,margin;
			
		    content = new LinearLayout(getActivity());
		    content.setBackgroundColor(Color.WHITE);
			content.setBackgroundResource(R.drawable.frame_border);
			content.setOrientation(LinearLayout.VERTICAL);
		  	      
			// Converts dip to pixels: at density 2.0, 5 dip becomes 10 px, 200 becomes 400 and 15
			// becomes 30.
			margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getActivity().getResources().getDisplayMetrics());
			img_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getActivity().getResources().getDisplayMetrics());
			
			text_margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getActivity().getResources().getDisplayMetrics());
		  	
		  	/* Title */
		  	TextView text;
		  	int text_size;
			
			// Body text size is truncated to an int, e.g. image scale 1.5 gives 18, and the title
			// gets 17 × 1.5 = 25.5, stored as 25.
			text_size = (int)(12*root.getIMAGE_SCALE());			
		    text = new TextView(getActivity());
		  	text.setTextSize((int)( 17*root.getIMAGE_SCALE() ));
		  	text.setTypeface(null, Typeface.BOLD);
		  	text.setTextColor(Color.rgb(68, 68, 68));
		  	text.setText(menu.getMenu_Detail_Title());
			LinearLayout.LayoutParams lparams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lparams3.setMargins(text_margin, text_margin,  
					text_margin, 0);
		  	text.setLayoutParams(lparams3);
		  	content.addView(text);
		  	
		    /* Line image */
		    ImageView line_image;
			String filename;

   			filename = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common()+"common/common_line.png";
		  	File line = new File(filename);
	  		Bitmap bmp = BitmapFactory.decodeFile(line.getAbsolutePath());
			// The rule bitmap is resized only when the image scale differs from 1; its width
			// becomes the device width and its height is scaled, e.g. 2 px at scale 1.5 becomes 3.
			if( root.getIMAGE_SCALE() != 1 ){
				bmp = CommonMethod.img_resize(bmp, root.getDEVICE_WIDTH(), (bmp.getHeight()*root.getIMAGE_SCALE()));
			}
		  	line_image = new ImageView(getActivity()); 
		  	line_image.setImageBitmap(bmp);
			line_image.setScaleType(ImageView.ScaleType.FIT_CENTER);		
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					1);
			lparams.topMargin=(int)(10*pos_scale);
			lparams.bottomMargin=(int)(10*pos_scale);
			line_image.setLayoutParams(lparams);
			content.addView(line_image);
			
			/* Show image */
			menu_img = new ImageView(getActivity());
			menu_img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			menu_img.setBackgroundColor(Color.rgb(220, 217, 212));
			
			int shop_img_margin = (int)(15*root.getIMAGE_SCALE()); 
			
			// A picture is fetched only for a positive id, with "id=N" as the query and N as the
			// other argument; the bitmap comes back through img_callback, and menu_img already
			// exists by then.
			if( menu.getMenu_Detail_Img_Id() > 0 ){
				String idx = String.valueOf(menu.getMenu_Detail_Img_Id());
				img_get.request_data(getActivity(),"id=" + idx, idx);
			}
			LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					img_height);
			lparams2.gravity = Gravity.CENTER_HORIZONTAL; 
			lparams2.setMargins(text_margin, text_margin,  
					text_margin, text_margin);
			menu_img.setLayoutParams(lparams2);
			content.addView(menu_img);
			
		    /* Dot line image */
		    ImageView dot_image;
   			filename = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common()+"common/common_dot_line.png";
		  	File dot_line = new File(filename);
	  		bmp = BitmapFactory.decodeFile(dot_line.getAbsolutePath());
			if( root.getIMAGE_SCALE() != 1 ){
				bmp = CommonMethod.img_resize(bmp, root.getDEVICE_WIDTH(), (bmp.getHeight()*root.getIMAGE_SCALE()));
			}
		  	dot_image = new ImageView(getActivity()); 
		  	dot_image.setImageBitmap(bmp);
			dot_image.setScaleType(ImageView.ScaleType.FIT_CENTER);		
			LinearLayout.LayoutParams lparams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					bmp.getHeight());
			lparams4.topMargin=(int)(10*pos_scale);
			lparams4.bottomMargin=(int)(10*pos_scale);
			dot_image.setLayoutParams(lparams4);
			content.addView(dot_image);
			
		  	/* Detail text   */
		  	TextView detail_text;
		  	
		    detail_text = new TextView(getActivity());
		    detail_text.setTextSize(text_size);
		    // Unlimited lines and no ellipsis, so long text is shown in full; the auto-link mask
		    // turns web URLs into clickable spans when the text is set.
		    detail_text.setMaxLines(Integer.MAX_VALUE);
		    detail_text.setEllipsize(null); 
		    detail_text.setLineSpacing((float) 1.3, (float) 1.3);
		    detail_text.setTextColor(Color.rgb(91, 91, 91));
		    detail_text.setAutoLinkMask(Linkify.WEB_URLS);
		    // The subtext and the main text are separated by one blank line.
		    detail_text.setText(menu.getMenu_Detail_SubText()+"\n\n"+menu.getMenu_Detail_Text());
			LinearLayout.LayoutParams lparams5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lparams5.setMargins(text_margin, text_margin/2,  
					text_margin, 0);
			detail_text.setLayoutParams(lparams5);
			content.addView(detail_text);
	        EnhancedLinkMovementMethod movement = (EnhancedLinkMovementMethod) EnhancedLinkMovementMethod.getInstance();  
	        movement.setOnUrlClickListener(this);  
			// Taps on the linked URLs are routed through the movement method to onUrlClick.
			detail_text.setMovementMethod(movement);
			
		  	/* Target text   */
		  	TextView target_text;
		  	
		    target_text = new TextView(getActivity());
		    target_text.setTextSize(text_size);
		    target_text.setMaxLines(Integer.MAX_VALUE);
		    target_text.setEllipsize(null); 
		    target_text.setLineSpacing((float) 1.3, (float) 1.3);
		    target_text.setTextColor(Color.rgb(91, 91, 91));
		    target_text.setAutoLinkMask(Linkify.WEB_URLS);

			// With a target and a URL the text is "target\nurl", with only one of them it is that
			// one alone, and with neither it stays empty and the view is not added.
			String txt = "";
			if( !menu.getMenu_Target().equals("") )
				txt =  menu.getMenu_Target();
			if( !menu.getMenu_Target_Url().equals("")&& !menu.getMenu_Target().equals("") )
				txt +=  "\n"+menu.getMenu_Target_Url();
			else if( !menu.getMenu_Target_Url().equals("") && menu.getMenu_Target().equals("") )
				txt +=  menu.getMenu_Target_Url();
			if( !txt.equals("") ){
			    target_text.setText(txt);	
				LinearLayout.LayoutParams lparams6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lparams6.setMargins(text_margin, text_margin*2,  
						text_margin, text_margin*2);
				target_text.setLayoutParams(lparams6);
				content.addView(target_text);
			}			
	        EnhancedLinkMovementMethod target_movement = (EnhancedLinkMovementMethod) EnhancedLinkMovementMethod.getInstance();  
	        target_movement.setOnUrlClickListener(this);  
			target_text.setMovementMethod(target_movement);

		    // The card's bottom padding comes from CommonMethod.px2dip applied to 60.
		    int px = CommonMethod.px2dip(getActivity(), 60); 
		    content.setPadding(0, 0, 0, px);
			// The card is 95% of the device width, e.g. 1080 px gives 1026, centred in the frame.
			FrameLayout.LayoutParams flparams = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH()*0.95), 
					FrameLayout.LayoutParams.WRAP_CONTENT);
			// フレームに対する配置を設定 
		    flparams.gravity = Gravity.CENTER_HORIZONTAL;  
			flparams.topMargin=(int)(23*pos_scale);
			
			/*frame padding */
			flparams.leftMargin=margin;
			flparams.rightMargin=margin;
			flparams.bottomMargin=(int)(23*pos_scale);
			
			content.setLayoutParams(flparams);
			
			layout.addView(content);
	  }
	  
	  /* set Menu image */
	  @Override
	  public void img_callback(Bitmap bmp, String info) {
			// The "maintenance" info string is forwarded to the listener as an event and no image
			// is shown.
			if(info.equals("maintenance")){ 
				listener.send_event(TAG,"maintenance", null);
			}else{
		  		if( bmp != null){
		  			/* image resizing */
					int max_width = (int)(root.getDEVICE_WIDTH()*0.86);
					float img_width_per = (float)max_width/bmp.getWidth();
					float img_height_per = (float)img_height/bmp.getHeight();
					float min_size = Math.min(img_width_per, img_height_per); 
					// The ratio is 0 only when max_width or img_height is 0, and the bitmap is
					// then used at its own size.
					if (min_size != 0)
						bmp = CommonMethod.img_resize(bmp,bmp.getWidth()*min_size,bmp.getHeight()*min_size);
					
			  		if( menu_img != null )
			  			menu_img.setImageBitmap(bmp);
		  		}
		  	}
	  }
	  
	  /* link click button */
	  @Override
	  public void onUrlClick(TextView widget, Uri uri) {
			// The listener receives the full URI string under MOVE_URL, plus ACCESS set to "1".
			Bundle bundle = new Bundle();  
			bundle.putString("MOVE_URL",uri.toString());
			bundle.putString("ACCESS","1");
			listener.move_page(TAG,"move_web",bundle);
	        return;  
	    }  
	  
}
