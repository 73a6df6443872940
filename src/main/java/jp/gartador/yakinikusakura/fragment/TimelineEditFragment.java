/*
 * Builds a screen for adding or editing one timeline entry: four photo slots, a dated comment box
 * and, for an existing entry, a delete button, all placed by scaled absolute margins inside a
 * scrolling frame. onCreate reads the entry's date, ID and date flag from the arguments and finds
 * the entry in the shared timeline list. onCreateView lays out the views, then fills in the
 * comment and requests the entry's stored images, which return through img_callback. Tapping a
 * slot asks the host for a picture through send_event, and the host hands it back through
 * setImage. check_regist, update_uri and set_regist step through picked pictures in one fixed slot
 * order, while getUpdate, getUpdateParam and getRemoveParam build request strings from the slot
 * IDs, the comment and the default locale's date order.
 */
package jp.gartador.yakinikusakura.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;
import jp.gartador.yakinikusakura.common.fragment.AbstractCommonFragment;
import jp.gartador.yakinikusakura.common.method.CommonMethod;
import jp.gartador.yakinikusakura.data.TimeLineDataList;
import jp.gartador.yakinikusakura.network.accessor.PalletImageData;
import jp.gartador.yakinikusakura.utils.ScreenPreference;

public class TimelineEditFragment extends AbstractCommonFragment implements
			PalletImageData.OnPalletImageDataCallbackListener {

	/**
	 * Host activity, cast from getActivity(); it supplies the scale factors, device size,
	 * navigation fragment and footer control used below.
	 */
	RootActivityImpl root;
	Resources resource;
	/**
	 * Inflated layout root; onDestroy empties it and sets it back to null.
	 */
	RelativeLayout root_view;
		
	//TimeLine Obj
	TimeLineDataList.TimeLineData timeline = null;
	/**
	 * Date flag from TIMELINE_DATE_DETAIL; getRemoveParam parses and pads timeline_date only when
	 * this is 0.
	 */
	int timeline_detail = 0;
	/**
	 * Date text split on "/", with fields in locale order: year/month/day under ja or zh_TW,
	 * day/month/year under th or vi, month/day/year otherwise.
	 */
	String	timeline_date;
	/**
	 * Entry ID from the arguments. -1 means a new entry: no list lookup, no delete button and no
	 * id parameter in the request strings.
	 */
	int	timeline_id;
	
	/**
	 * Image loader. set_timeline passes each image ID as the tag that img_callback receives back
	 * as info.
	 */
	PalletImageData img_get;
	/**
	 * Guard flag. While it is true, slot taps are ignored. getUpdate sets it, and both a rejected
	 * comment in getUpdateParam and the delete button clear it.
	 */
	boolean isAdd = false;
	/**
	 * Slot waiting for a picked picture: 1 top left, 2 top right, 3 bottom left, 4 bottom right, 0
	 * none. setImage reads it and then resets it to 0.
	 */
	int update_img = 0;
	
	//Update Image
	ImageView img_top_left;
	/**
	 * Each slot has a base view showing the camera icon and an inset overlay (the "1" view). The
	 * overlay stays hidden until a chosen or loaded picture is shown in it.
	 */
	ImageView img_top_left1;
	ImageView img_top_right;
	ImageView img_top_right1;
	ImageView img_bottom_left;
	ImageView img_bottom_left1;
	ImageView img_bottom_right;
	ImageView img_bottom_right1;
	/**
	 * Per-slot image ID: -1 for none, the stored ID when loaded from the entry, 0 while a newly
	 * picked picture waits for an ID, then the value given to set_regist. Only values above 0
	 * reach getUpdateParam.
	 */
	int update_top_left = -1;
	int update_top_right = -1;
	int update_bottom_left = -1;
	int update_bottom_right = -1;

	/**
	 * Content URIs of picked pictures; update_uri returns one while that slot's flag is set.
	 */
	Uri uri_top_left;
	Uri uri_top_right;
	Uri uri_bottom_left;
	Uri uri_bottom_right;	
	
	//Update Image Check
	boolean is_top_left = false;
	/**
	 * Slot flags: setImage sets them and set_regist clears them one at a time. A set flag marks a
	 * picture that has been picked but has no ID yet.
	 */
	boolean is_top_right = false;
	boolean is_bottom_left = false;
	boolean is_bottom_right = false;
	/**
	 * Size of the scaled camera icon, recorded in do_layout and read back in setImage.
	 */
	int height_image = 0;
	int width_image = 0;
	
	//Update Comment
	EditText comment;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     				
		//This Fragment TAG
		TAG = "TimelineEditFragment";
		
		// A new fragment starts with slot taps enabled.
		isAdd = false;
		
		//Image request
		img_get = new PalletImageData(getActivity());
		// Registers this fragment so image results come back to img_callback.
		img_get.setOnPalletImageDataCallbackListener(this);
		
		//Set Timeline data
		Bundle bundle = getArguments();
    	timeline_date = bundle.getString("TIMELINE_DATE");
    	timeline_id = bundle.getInt("TIMELINE_ID");
    	timeline_detail = bundle.getInt("TIMELINE_DATE_DETAIL");
    	Log.d(TAG,String.valueOf(timeline_id));
    	
		root = (RootActivityImpl)getActivity();
		resource = getActivity().getResources();
		
		// Entries whose comment equals this string are passed over. A matching ID with that
		// comment leaves timeline null, so set_timeline loads nothing.
		String txt = resource.getString(R.string.timeline_install_txt);
		TimeLineDataList.TimeLineData tmp = null;
		// The search runs only for an existing entry. The first entry with the same ID and a
		// different comment is taken, and the break stops the search there.
		if ( timeline_id != -1 ) {
			//TimeLine Edit
    		for (Iterator<TimeLineDataList.TimeLineData> i = RootActivityImpl.timeline_list.getTimeline_Data().iterator(); i.hasNext(); ) {
    			tmp = i.next();
    			if ( tmp.getTimeLine_ID() == timeline_id ) {
    				if ( !tmp.getTimeLine_Comment().equals(txt) ) {
    					timeline = tmp;
        				break;
    				}
    			}
    		}
		}
    }
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
        // Views are built only when there is no saved state. Otherwise the current root_view field
        // is returned unchanged.
        if (savedInstanceState == null) {
			LayoutInflater _inflater = getActivity().getLayoutInflater();			
			root_view = (RelativeLayout)_inflater.inflate(R.layout.fragment_timeline_edit, null);
						
			root = (RootActivityImpl)getActivity();
			resource = getActivity().getResources();
			
			//Get BG Image File Path
			String path = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "common/bg_wood.png";
			File file = new File(path);
			Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
			
			Drawable d = new BitmapDrawable(getResources(), bmp);
			// View.setBackground exists only from API level 16, so older versions use
			// setBackgroundDrawable. Every slot in do_layout repeats this check.
			if ( Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16 )
				root_view.setBackgroundDrawable(d);
			else
				root_view.setBackground(d);
						
			//UI Set
			do_layout();
			
			//Set Timeline
			set_timeline();
        }
		return root_view;
	}
			
    @Override
    public void onResume(){
		super.onResume();
		// Each resume sets the navigation bar's left and right items and actions to fixed codes
		// and hides the footer, but only when those parts exist.
		if ( root != null ) {
			root.move_end();
			if ( root.fragment_navigation != null ) {
				root.fragment_navigation.set_left(2);
				root.fragment_navigation.set_left_action(2);
				root.fragment_navigation.set_right(3);
				root.fragment_navigation.set_right_action(3);
	   		}
			if ( root.fragment_footer != null )
				root.show_footer(false);
		}
	}
	
    @Override
    public void onDestroy() {

    	// Drops the child views and the layout reference so the destroyed fragment no longer holds
    	// them.
    	if ( root_view != null ) {
    		root_view.removeAllViews();
    		root_view = null;
    	}
    	super.onDestroy();    
    }
  
    
	private void do_layout() {
				
		ScrollView scroll = (ScrollView)root_view.findViewById(R.id.scrollView1);
		FrameLayout layout = (FrameLayout)scroll.findViewById(R.id.timeline_edit_frame);
		
		// Positions are design units multiplied by WINDOW_SCALE × IMAGE_SCALE. For example, with
		// both at 0.5 a top margin of 80 becomes 80 × 0.25 = 20 px.
		float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
		
		//Title
		String dlg_title = resource.getString(R.string.timeline_edit_title);
		TextView title = new TextView(getActivity());
        title.setTextSize(16.0f * root.getIMAGE_SCALE());
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setTextColor(Color.BLACK);
        title.setText(dlg_title);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		FrameLayout.LayoutParams base_fl = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		fl.gravity = Gravity.TOP;
		fl.topMargin =(int)(18 * pos_scale);
		title.setLayoutParams(fl);
		layout.addView(title);
				
		// 6 dp converted to pixels; on a screen with density 2.0 this is 12 px. Each overlay is
		// made that much narrower and shorter than its icon.
		int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getActivity().getResources().getDisplayMetrics());

		//Image add Area
		String path = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "history/add_history_icon_camera.png";
		File file = new File(path);
		Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());		
		// The icon is resized only when IMAGE_SCALE differs from 1, which keeps it the same size
		// as the scaled margins.
		if (root.getIMAGE_SCALE() != 1.0f)
			bmp = CommonMethod.img_resize(bmp,(bmp.getWidth() * root.getIMAGE_SCALE()),(bmp.getHeight() * root.getIMAGE_SCALE()));
		// Stored for setImage; all four slots use the same icon, so one size covers them all.
		height_image = bmp.getHeight();
		width_image = bmp.getWidth();

		img_top_left = new ImageView(getActivity());
		img_top_left.setScaleType(ImageView.ScaleType.CENTER_CROP);
		img_top_left1 = new ImageView(getActivity());
		img_top_left1.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// For each slot, one drawable instance is used as the background of both the base view and
		// its overlay.
		Drawable dw = new BitmapDrawable(getResources(), bmp);
		if ( Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16 ) {
			img_top_left.setBackgroundDrawable(dw);
		} else {
			img_top_left.setBackground(dw);
		}
		if ( Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16 ) {
			img_top_left1.setBackgroundDrawable(dw);
		} else {
			img_top_left1.setBackground(dw);
		}				
		// A tap records the slot number so setImage knows where the returned picture goes, then
		// asks the host for a picture. Taps are ignored while isAdd is true.
		img_top_left.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				if (! isAdd) {
					update_img = 1;
					//Activity Get
					listener.send_event(TAG, "timeline_edit_get", null);
				}
			}			
		});		
		
		// Top-left base view at (16, 80) design units, sized to the icon. Its overlay is placed 6
		// units further right and down, at (22, 86).
		fl = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
		fl.gravity = Gravity.TOP;
        fl.topMargin = (int)(80 * pos_scale);
        fl.leftMargin = (int)(16 * pos_scale);
        img_top_left.setLayoutParams(fl);
        
        fl = new FrameLayout.LayoutParams((bmp.getWidth()-padding), (bmp.getHeight()-padding));
		fl.gravity = Gravity.TOP;
        fl.topMargin = (int)(86 * pos_scale);
        fl.leftMargin = (int)(22 * pos_scale);
        img_top_left1.setLayoutParams(fl);
        // Overlays start hidden; setImage or img_callback makes them visible.
        img_top_left1.setVisibility(View.GONE);

        layout.addView(img_top_left);
        layout.addView(img_top_left1);

        // Each slot decodes and scales its own copy of the icon.
        path = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "history/add_history_icon_camera.png";
		file = new File(path);
		bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
		
		if (root.getIMAGE_SCALE() != 1.0f)
			bmp = CommonMethod.img_resize(bmp,(bmp.getWidth() * root.getIMAGE_SCALE()),(bmp.getHeight() * root.getIMAGE_SCALE()));

		img_top_right = new ImageView(getActivity());
		img_top_right.setScaleType(ImageView.ScaleType.CENTER_CROP);
		dw = new BitmapDrawable(getResources(), bmp);
		img_top_right1 = new ImageView(getActivity());
		img_top_right1.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		if ( Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16 ) {
			img_top_right.setBackgroundDrawable(dw);
		} else {
			img_top_right.setBackground(dw);
		}
		if ( Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16 ) {
			img_top_right1.setBackgroundDrawable(dw);
		} else {
			img_top_right1.setBackground(dw);
		}
				
		img_top_right.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				if (! isAdd) {
					update_img = 2;
					//Activity Get
					listener.send_event(TAG, "timeline_edit_get", null);
				}
			}			
		});		
				
		FrameLayout.LayoutParams fl1 = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
		fl1.gravity = Gravity.TOP;
        fl1.topMargin = (int)(80 * pos_scale);
        // The right column starts at 359 units, and its overlay at 365.
        fl1.leftMargin = (int)(359 * pos_scale);
        img_top_right.setLayoutParams(fl1);       
        
        fl = new FrameLayout.LayoutParams((bmp.getWidth()-padding), (bmp.getHeight()-padding));
		fl.gravity = Gravity.TOP;
        fl.topMargin = (int)(86 * pos_scale);
        fl.leftMargin = (int)(365 * pos_scale);
        img_top_right1.setLayoutParams(fl);
        img_top_right1.setVisibility(View.GONE);
        
        
        layout.addView(img_top_right);
        layout.addView(img_top_right1);
                
        path = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "history/add_history_icon_camera.png";
		file = new File(path);
		bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
		
		if (root.getIMAGE_SCALE() != 1.0f)
			bmp = CommonMethod.img_resize(bmp,(bmp.getWidth() * root.getIMAGE_SCALE()),(bmp.getHeight() * root.getIMAGE_SCALE()));

		img_bottom_left = new ImageView(getActivity());
		img_bottom_left.setScaleType(ImageView.ScaleType.CENTER_CROP);
		dw = new BitmapDrawable(getResources(), bmp);
			
		img_bottom_left1 = new ImageView(getActivity());
		img_bottom_left1.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		if ( Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16 ) {
			img_bottom_left.setBackgroundDrawable(dw);
		} else {
			img_bottom_left.setBackground(dw);
		}
		if ( Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16 ) {
			img_bottom_left1.setBackgroundDrawable(dw);
		} else {
			img_bottom_left1.setBackground(dw);
		}				
		img_bottom_left.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				if (! isAdd) {
					update_img = 3;
					//Activity Get
					listener.send_event(TAG, "timeline_edit_get", null);
				}
			}			
		});		
	
		fl1 = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
		fl1.gravity = Gravity.TOP;
        // The bottom row starts at 420 units, and its overlays at 426.
        fl1.topMargin = (int)(420 * pos_scale);
        fl1.leftMargin = (int)(16 * pos_scale);
        img_bottom_left.setLayoutParams(fl1);  
                
        fl = new FrameLayout.LayoutParams((bmp.getWidth()-padding), (bmp.getHeight()-padding));
		fl.gravity = Gravity.TOP;
        fl.topMargin = (int)(426 * pos_scale);
        fl.leftMargin = (int)(22 * pos_scale);
        img_bottom_left1.setLayoutParams(fl);
        img_bottom_left1.setVisibility(View.GONE);
        
        layout.addView(img_bottom_left);
        layout.addView(img_bottom_left1);
		
        path = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "history/add_history_icon_camera.png";
		file = new File(path);
		bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
		
		if (root.getIMAGE_SCALE() != 1.0f)
			bmp = CommonMethod.img_resize(bmp,(bmp.getWidth() * root.getIMAGE_SCALE()),(bmp.getHeight() * root.getIMAGE_SCALE()));

		img_bottom_right = new ImageView(getActivity());
		img_bottom_right.setScaleType(ImageView.ScaleType.CENTER_CROP);
		dw = new BitmapDrawable(getResources(), bmp);
		
		img_bottom_right1 = new ImageView(getActivity());
		img_bottom_right1.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		if ( Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16 ) {
			img_bottom_right.setBackgroundDrawable(dw);
		} else {
			img_bottom_right.setBackground(dw);
		}
		if ( Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16 ) {
			img_bottom_right1.setBackgroundDrawable(dw);
		} else {
			img_bottom_right1.setBackground(dw);
		}				
		img_bottom_right.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				if (! isAdd) {
					update_img = 4;
					//Activity Get
					listener.send_event(TAG, "timeline_edit_get", null);
				}
			}			
		});		
		
		fl1 = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
		fl1.gravity = Gravity.TOP;
        fl1.topMargin = (int)(420 * pos_scale);
        fl1.leftMargin = (int)(359 * pos_scale);
        img_bottom_right.setLayoutParams(fl1);   

        fl = new FrameLayout.LayoutParams((bmp.getWidth()-padding), (bmp.getHeight()-padding));
		fl.gravity = Gravity.TOP;
        fl.topMargin = (int)(426 * pos_scale);
        fl.leftMargin = (int)(365 * pos_scale);
        img_bottom_right1.setLayoutParams(fl);
        img_bottom_right1.setVisibility(View.GONE);

        layout.addView(img_bottom_right);
        layout.addView(img_bottom_right1);
		
		//Comment 
		path = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "history/history_comment.png";
		file = new File(path);
		bmp = BitmapFactory.decodeFile(file.getAbsolutePath());	
		
		if (root.getIMAGE_SCALE() != 1.0f)
			bmp = CommonMethod.img_resize(bmp,(bmp.getWidth() * root.getIMAGE_SCALE()),(bmp.getHeight() * root.getIMAGE_SCALE()));

		// Frame image drawn behind the date and the comment box.
		ImageView comment_frame = new ImageView(getActivity());
		comment_frame.setImageBitmap(bmp);
		
		fl = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
		fl.gravity = Gravity.TOP;
        fl.topMargin = (int)(795 * pos_scale);
        fl.leftMargin = (int)(14 * pos_scale);
        comment_frame.setLayoutParams(fl);
        layout.addView(comment_frame);
	
        //Timeline Date
        TextView title1 = new TextView(getActivity());
        title1.setTextSize(15.0f * root.getIMAGE_SCALE());
        title1.setGravity(Gravity.CENTER_HORIZONTAL);
        title1.setTextColor(Color.LTGRAY);
        
        // Shows the date as given: the calendar and the timeline write it in the locale's order.
        title1.setText(timeline_date);
                
		fl = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		fl.gravity = Gravity.TOP;
		fl.topMargin =(int)(823 * pos_scale);
		fl.leftMargin =(int)(465 * pos_scale);
		title1.setLayoutParams(fl);
		layout.addView(title1);
		
		//Comment User Text 
		String dlg_hint = resource.getString(R.string.timeline_edit_hint);
		String dlg_hint2 = resource.getString(R.string.timeline_edit_hint_2);
		
		comment = new EditText(getActivity());
		comment.setHintTextColor(Color.parseColor("#CBCBCB"));
		// fromHtml renders the combined hint inside a small tag, so it shows smaller than typed
		// text.
		comment.setHint(Html.fromHtml("<small>"+dlg_hint+" "+dlg_hint2+"</small>"));
		comment.setGravity(Gravity.TOP);
		comment.setPadding(0, 0, 0, 0);
		comment.setBackgroundColor(Color.TRANSPARENT);
		comment.setLayerType(View.LAYER_TYPE_SOFTWARE, null); 
		// The listener returns false, so the touch is not consumed and the EditText still handles
		// focus and typing itself.
		comment.setOnTouchListener(new OnTouchListener(){
			
			public boolean onTouch(View v, MotionEvent event) { return false; } });
		
		// The box size comes from the device width. For example, a width of 1080 px gives 939 ×
		// 170 px.
		fl = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH() * 0.87),(int)(root.getDEVICE_WIDTH() * 0.158));
		fl.gravity = Gravity.TOP;
		fl.topMargin =(int)(906 * pos_scale);
		fl.leftMargin = (int)(50 * pos_scale);
		comment.setLayoutParams(fl);
		layout.addView(comment);		

		//Timeline Edit
		if ( timeline_id != -1 ) {
			//Remove Button
			path = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "history/timeline_edit_delete.png";
			file = new File(path);
			bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
			
			if (root.getIMAGE_SCALE() != 1.0f)
				bmp = CommonMethod.img_resize(bmp,(bmp.getWidth() * root.getIMAGE_SCALE()),(bmp.getHeight() * root.getIMAGE_SCALE()));

			ImageButton btn_delete = new ImageButton(getActivity());
			btn_delete.setImageBitmap(bmp);
			btn_delete.setOnClickListener(new OnClickListener(){

				public void onClick(View v) {
					isAdd = false;
	
					//Activity Remove
					listener.send_event(TAG, "timeline_edit_remove", null);
				}
				
			});
				
			fl = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
			// Centred horizontally, 1083 units down, below the comment box.
			fl.gravity = Gravity.CENTER_HORIZONTAL;
	     	fl.topMargin = (int)(1083 * pos_scale);
	     	btn_delete.setLayoutParams(fl);
			
			layout.addView(btn_delete);
			
		} else {
			// For a new entry, the comment box is given the same size and position as above.
			fl = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH() * 0.87),(int)(root.getDEVICE_WIDTH() * 0.158));
		fl.gravity = Gravity.TOP;
		fl.topMargin =(int)(906 * pos_scale);
		fl.leftMargin = (int)(50 * pos_scale);
		comment.setLayoutParams(fl);
		}
			
	}
    
    private void set_timeline() {
  	  
    	// Must run after do_layout, because it writes into comment and its requests later fill the
    	// overlay views. A comment of a single space counts as no comment, which is the content
    	// getRemoveParam sends.
    	if ( timeline != null ) {
       		if ( !timeline.getTimeLine_Comment().equals(" ")) {
				comment.setText(timeline.getTimeLine_Comment());
			}
    		
       		// Each positive image ID is stored in its slot and requested as "id=<ID>", with the ID
       		// as the tag. img_callback uses that tag to find the slot.
       		if ( timeline.getTimeLine_Image00_ID() > 0 ) {
   				update_top_left = timeline.getTimeLine_Image00_ID();
   				String idx = String.valueOf(update_top_left);
   				img_get.request_data(getActivity(),"id=" + idx,idx);
   			}
       		if ( timeline.getTimeLine_Image01_ID() > 0 ) {
   				update_top_right = timeline.getTimeLine_Image01_ID();
   				String idx = String.valueOf(update_top_right);
   				img_get.request_data(getActivity(),"id=" + idx,idx);
   			}
       		if ( timeline.getTimeLine_Image02_ID() > 0 ) {
   				update_bottom_left = timeline.getTimeLine_Image02_ID();
   				String idx = String.valueOf(update_bottom_left);
   				img_get.request_data(getActivity(),"id=" + idx,idx);
   			}
       		if ( timeline.getTimeLine_Image03_ID() > 0 ) {
   				update_bottom_right = timeline.getTimeLine_Image03_ID();
   				String idx = String.valueOf(update_bottom_right);
   				img_get.request_data(getActivity(),"id=" + idx,idx);
   			}
    	}
    }
	
	public void setImage(Bitmap bmp,Uri uri) {
		
		//Image Resize
		if ( bmp.getWidth() > root.getDEVICE_WIDTH() ) {
			float scale = root.getDEVICE_WIDTH() / bmp.getWidth();
			bmp = CommonMethod.img_resize(bmp,(bmp.getWidth() * scale),(bmp.getHeight() * scale));
		}
		if ( bmp.getHeight() > root.getDEVICE_HEIGHT() ) {
			float scale = root.getDEVICE_HEIGHT() / bmp.getHeight();
			bmp = CommonMethod.img_resize(bmp,(bmp.getWidth() * scale),(bmp.getHeight() * scale));
		}
				
		int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getActivity().getResources().getDisplayMetrics());
		float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
		FrameLayout.LayoutParams fll = new FrameLayout.LayoutParams((int)(width_image - (padding * pos_scale)), (int)(height_image - (padding * pos_scale)));
		// The picked picture goes into the waiting slot's overlay, the slot's flag is set and its
		// URI is kept. The slot's ID becomes 0, so getUpdateParam leaves the slot out until
		// set_regist supplies an ID. If update_img is 0 or out of range, the bitmap is dropped.
		switch ( update_img ) {
		case 1:
			update_top_left = 0;
			is_top_left = true;
			img_top_left1.setImageBitmap(bmp);
			img_top_left1.setVisibility(View.VISIBLE);
			
			uri_top_left = uri;
			
			break;
		case 2:
			update_top_right = 0;
			is_top_right = true;
			img_top_right1.setImageBitmap(bmp);
			img_top_right1.setVisibility(View.VISIBLE);
			
			uri_top_right = uri;
			
			break;
		case 3:
			update_bottom_left = 0;
			is_bottom_left = true;
			img_bottom_left1.setImageBitmap(bmp);
			img_bottom_left1.setVisibility(View.VISIBLE);

			uri_bottom_left = uri;
			
			break;
		case 4:
			update_bottom_right = 0;
			is_bottom_right = true;
			img_bottom_right1.setImageBitmap(bmp);
			img_bottom_right1.setVisibility(View.VISIBLE);
			
			uri_bottom_right = uri;
			
			break;
		}
		// The request is used up, so a later setImage without a new tap changes no slot.
		update_img = 0;
	}
	
	public boolean check_regist() {
		
		// True while at least one picked picture has no ID yet.
		return ( is_top_left || is_top_right || is_bottom_left || is_bottom_right );
	}

	public void set_regist(int idx) {
				
		// Gives idx to the first flagged slot, checked in the order top left, top right, bottom
		// left, bottom right, and clears that flag. With no flag set it does nothing. For example,
		// with top right and bottom left picked, the first call fills top right and the second
		// fills bottom left.
		if ( is_top_left ) {
			update_top_left = idx;
			is_top_left = false;
		} else if ( is_top_right ) {
			update_top_right = idx;
			is_top_right = false;
		} else if ( is_bottom_left) {
			update_bottom_left = idx;
			is_bottom_left = false;
		} else if ( is_bottom_right  ) {
			update_bottom_right = idx;
			is_bottom_right = false;
		}
	}

	public Uri update_uri() {
		// Uses the same slot order as set_regist, so the URI returned belongs to the slot that the
		// next set_regist call fills. Returns null when no flag is set.
		return ( is_top_left ) ? uri_top_left : (( is_top_right ) ? uri_top_right : (( is_bottom_left ) ? uri_bottom_left : ( is_bottom_right ) ? uri_bottom_right : null) );
	}
	//Get Interface
	public boolean getUpdate() { 
	 
		// Returns the previous value and leaves the flag set. The first call returns false and
		// later calls return true until the flag is cleared again.
		boolean update = isAdd;
		if ( ! isAdd )
			isAdd =true;
		return update;
	}
	
	public String getUpdateParam() {

		String param = "";
		
		// The date fields come straight from timeline_date, in the order shown by the locale.
		String[] date = timeline_date.split("/");
		
		if ( timeline_id != -1 ) {
			param += "id=" + String.valueOf(timeline_id);
		}
		

		
		//User ID
		param += "&users_id="+RootActivityImpl.user_data.getUser_ID();

		//Date
		if ( Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW") ) {
			// Locale.toString() gives forms such as "ja_JP", so "ja" matches any Japanese locale.
			// For example, "2015/07/03" becomes year=2015, month=07, date=03.
			param += "&year=";
			param = param + date[0];
			
			param += "&month=";
			param = param + date[1];
			        	
        	param += "&date=";
        	param = param + date[2];
        }else if ( Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi") ) {
        	        	
			// Day first: "03/07/2015" becomes year=2015, month=07, date=03.
			param += "&year=";
			param += date[2];
        	
			param += "&month=";
        	param += date[1];
        	
        	param += "&date=";
        	param += date[0];
    	}else {
        	        	
			// Month first: "07/03/2015" becomes year=2015, month=07, date=03.
			param += "&year=";
			param += date[2];
        	
			param += "&month=";
    		param += date[0];
        	
        	param += "&date=";
        	param += date[1];
        	
    	}
		
		
		
		//Comment
		SpannableStringBuilder sb = (SpannableStringBuilder)comment.getText();
		// The trimmed text must be 1 to 100 characters long. Otherwise the guard is cleared and an
		// empty string is returned; for example, 101 characters gives "". Accepted text is
		// percent-encoded, so a space becomes %20.
		String str = sb.toString().trim();
			
		if (str.isEmpty() || str.length()==0 || str.length() > 100){
			Log.d(TAG,"content empty");
			isAdd = false;			
			return "";
		}else{
			param += "&content="+Uri.encode(str);
		}

		//Timeline Image
		if ( update_top_left > 0 ) {
			param += "&image1_id="+String.valueOf(update_top_left);
		}
		if ( update_top_right > 0 ) {
			param += "&image2_id="+String.valueOf(update_top_right);
		}
		if ( update_bottom_left > 0 ) {
			param += "&image3_id="+String.valueOf(update_bottom_left);
		}
		if ( update_bottom_right > 0 ) {
			param += "&image4_id="+String.valueOf(update_bottom_right);
		}
		
		return param;
	} 

	public String getRemoveParam() {
		
		String param = "";
		String[] date;
		// With timeline_detail 0, timeline_date comes unpadded from the calendar in the locale's
		// order; it is parsed and written again in that order, padded. For example, 7/3/2015
		// becomes 07/03/2015 under th.
		if ( timeline_detail == 0 ) {

		    Date dt = null;
		    SimpleDateFormat sdf1 = null;
		    if ( Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW") ) {
		        	sdf1 = new SimpleDateFormat("yyyy/MM/dd");
		    }else if ( Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi") ) {
		        	sdf1 = new SimpleDateFormat("dd/MM/yyyy");
		    } else {
		        	sdf1 = new SimpleDateFormat("MM/dd/yyyy");
		    }
		    try {
		        dt = sdf1.parse(timeline_date);
		    } catch (ParseException e) {
		        e.printStackTrace();
		    }
		    // Formatting back with the same pattern pads single digits, so the split below always
		    // yields two-digit day and month fields.
		    String str = sdf1.format(dt);
		    date = str.split("/");
			
		} else {
			date = timeline_date.split("/");
		}
		
		// The date parameters below follow the same locale rules as getUpdateParam.
		if ( timeline_id != -1 ) {
			param += "id=" + String.valueOf(timeline_id);
		}
		
		//User ID
		param += "&users_id="+RootActivityImpl.user_data.getUser_ID();

		//Date
		if ( Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW") ) {
			param += "&year=";
			param = param + date[0];
			
			param += "&month=";
			param = param + date[1];
			        	
        	param += "&date=";
        	param = param + date[2];
        }else if ( Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi") ) {
        	        	
			param += "&year=";
			param += date[2];
        	
			param += "&month=";
        	param += date[1];
        	
        	param += "&date=";
        	param += date[0];
    	}else {
        	        	
			param += "&year=";
			param += date[2];
        	
			param += "&month=";
    		param += date[0];
        	
        	param += "&date=";
        	param += date[1];
        	
    	}
						
		// Fixed values that ignore the current slots and text. The single-space content matches
		// the blank comment that set_timeline skips.
		param = param + "&content= ";
		
		//Remove Image
		param = param + "&image1_id=-1";
		param = param + "&image2_id=0";
		param = param + "&image3_id=0";
		param = param + "&image4_id=0";

		return param;
	} 

	//Callback
	public void img_callback(Bitmap bmp,final String info) {

		// The "maintenance" result is forwarded as an event on the calling thread. Any other info
		// is an image ID tag, and it is handled on the main thread because views must be changed
		// there.
		if ( info.equals("maintenance") ) {
	     
			listener.send_event(TAG, "maintenance", null);
		
		} else {
			Handler handler = new Handler(Looper.getMainLooper());
		    handler.post(new Runnable() {
					
		    public void run() {
						
				// The bitmap goes to the first slot whose ID equals the tag. If two slots share an
				// ID, only the first is filled. A slot reset to 0 by setImage no longer matches,
				// so a late result does not replace a picture the user has just picked.
				int idx = Integer.valueOf(info);
				if ( update_top_left == idx ) {
					img_top_left1.setImageBitmap(bmp);
					img_top_left1.setVisibility(View.VISIBLE);
					img_top_left1.invalidate();
				}else if ( update_top_right == idx ) {
					img_top_right1.setImageBitmap(bmp);
					img_top_right1.setVisibility(View.VISIBLE);
					img_top_right1.invalidate();
				}else if ( update_bottom_left == idx ) {
					img_bottom_left1.setImageBitmap(bmp);
					img_bottom_left1.setVisibility(View.VISIBLE);
					img_bottom_left1.invalidate();
				}else if ( update_bottom_right == idx ) {
					img_bottom_right1.setImageBitmap(bmp);
					img_bottom_right1.setVisibility(View.VISIBLE);
					img_bottom_right1.invalidate();
				}
		     }
		});
		}
	}
}
