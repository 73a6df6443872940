/*
 * Shows one or two instruction images in a scrolling frame, chosen by the "SETTING_ID" argument.
 * Value 0 shows the reserve image and any other value the timeline image, and value 1 stacks a
 * second timeline image below the first. onCreateView inflates the layout, calls root.move_end and
 * builds the images; onResume reapplies navigation and footer states on each return; onDestroy
 * clears the views.
 */
package jp.gartador.yakinikusakura.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;

import java.io.File;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;
import jp.gartador.yakinikusakura.common.fragment.AbstractCommonFragment;
import jp.gartador.yakinikusakura.common.method.CommonMethod;
import jp.gartador.yakinikusakura.network.accessor.PalletImageData;
import jp.gartador.yakinikusakura.utils.ScreenPreference;

public class SettingDetailFragment extends AbstractCommonFragment {

    RootActivityImpl root;
    RelativeLayout root_view;
    Resources resource;
    
    TableLayout table;
    ImageView header_img;
    
    PalletImageData img_get;
    
    ImageView map;

    boolean isBranch = false;
    
    /**
     * Read in onCreate; a missing key gives 0, which selects the reserve image.
     */
    int setting_id = 0;
    
    int shift_top = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	TAG = "SettingDetailFragment";
    	
    	setting_id = getArguments().getInt("SETTING_ID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    	    Bundle savedInstanceState) {
        // NullPoPointer対策
    	if ( savedInstanceState != null ) {
    		// When restoring state, the current root_view is returned without building anything;
    		// on a new instance this field is still null, so no view is created.
    		return root_view;
    	}
    	 
        root_view =  (RelativeLayout) getActivity().getLayoutInflater().inflate(
                R.layout.fragment_setting_detail, null);
        root_view.setBackgroundColor(Color.parseColor("#f3f0ea"));
        // root is assigned only here, so onResume does nothing until this method has run.
        root = (RootActivityImpl) getActivity();
        root.move_end();
        resource = getActivity().getResources();

	    do_layout();
	    
        return root_view;
    }
    
    @Override
	public void onResume(){
		super.onResume();
    	Log.d(TAG, "onResume");
    	if ( root != null ) {
    		root.move_end();
			if ( root.fragment_navigation != null ) {
				root.fragment_navigation.set_left( 1 );
				root.fragment_navigation.set_left_action( 1 );
				root.fragment_navigation.set_right( 2 );
				root.fragment_navigation.set_right_action( 2 );
			}
			// The footer selection is set and then the footer is hidden, each only when the
			// activity has created it.
			if ( root.fragment_footer != null ) {
				root.fragment_footer.set_selected( 2 );
				root.show_footer( false );
			}
    	}
	}
    
    @Override
    public void onDestroy() {
	    // Removes the image views and drops the reference before the superclass runs.
	    if ( root_view != null) {
	    	root_view.removeAllViews();
	    	root_view = null;
	    }

    	super.onDestroy();
    }

	private void do_layout() {
		ScrollView scrollView = (ScrollView) root_view.findViewById(R.id.scrollView1);
	    FrameLayout layout = (FrameLayout) scrollView.findViewById(R.id.setting_detail_frame);
	    
	    File f;

	    File timeline_howto = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "setting/howto_timeline.png");
	    
	    // Only 0 picks the reserve image; 1, 2 or any other value picks the timeline image.
	    if ( setting_id == 0 ) {
	    	f = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "setting/howto_reserve.png");
	    }
	    else {
	    	f = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "setting/howto_timeline.png");
	    }

	    Bitmap bmp = BitmapFactory.decodeFile(f.getAbsolutePath());
	    // decodeFile returns null when the file is missing or unreadable, and the frame is then
	    // left empty.
	    if ( bmp == null ) {
	    	return;
	    }

        if ( root.getIMAGE_SCALE() != 1 ) {
        	bmp = CommonMethod.img_resize( bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
        }

	    ImageView image = new ImageView(getActivity());
	    image.setImageBitmap(bmp);
	    image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

	    FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
	    image.setLayoutParams(ll);
	    
	    layout.addView(image);
	    
	    // Height after any resize, used as the second image's top offset; a first image 1200
	    // pixels tall puts the second one at 1200.
	    int img_height = bmp.getHeight();
	    
	    // Only value 1 adds the second image; other non-zero values show just the first.
	    if ( setting_id == 1 ) {
	    	File f2 = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "setting/howto_timeline2.png");
	    
		    bmp = BitmapFactory.decodeFile(f2.getAbsolutePath());
		    if ( bmp == null ) {
		    	// If the second image cannot be decoded, the first stays on screen alone.
		    	return;
		    }
	
	        if ( root.getIMAGE_SCALE() != 1 ) {
	        	bmp = CommonMethod.img_resize( bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
	        }
	    
		    ImageView image2 = new ImageView(getActivity());
		    image2.setImageBitmap(bmp);
	    
		    // 1枚目の画像の下に配置する
		    FrameLayout.LayoutParams ll2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
	                FrameLayout.LayoutParams.WRAP_CONTENT);
		    ll2.topMargin = img_height;
		    image2.setLayoutParams(ll2);
		    
		    layout.addView(image2);
	    }
	}
}
