/*
 * Builds a share dialog whose look and prefilled message depend on the integer page value passed
 * as "PAGE_DIALOG", where 0, 1 and 2 line up with the LINE, TWITTER and FACEBOOK ordinals.
 * onCreate reads that value and makes a titleless full-screen Dialog with a transparent window. It
 * then inflates the layout and calls init_layout, which stacks a background bitmap, a title, an
 * editable message, a touch-locked link area shown only for the Facebook value, and cancel and
 * share image buttons on one FrameLayout. onCreateDialog hands back that prepared dialog, each
 * button calls the registered listener and then dismisses the fragment, and getSend_Text reads the
 * edited message. update_layout later re-targets the same views to another page value without
 * recreating them.
 */
package jp.gartador.yakinikusakura.fragment;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;
import jp.gartador.yakinikusakura.common.method.CommonMethod;
import jp.gartador.yakinikusakura.utils.ScreenPreference;

/**
 * 共有処理（FACEBOOK.TWITTER.LINE）
 *
 */
public class SNSDialogFragment extends DialogFragment {
    /**
     * Built once in onCreate and returned as is by onCreateDialog, so every view added by
     * init_layout lives inside this dialog.
     */
    private Dialog root_dlg;
    private RootActivityImpl root;
    private String TAG = "SNSDialogFragment";
    private TextView title;

    Resources resource;

    private FrameLayout frame;  //詳細項目
    private ImageView img_bg;   //背景画像
    private EditText send_text; //入力テキスト

    ImageButton btn_cancel; //戻る
    ImageButton btn_share;  //共有

    ScrollView scroll; //fb用

    /**
     * Page value read from the arguments in onCreate; getArguments() must be non-null, and a
     * missing key gives 0, the LINE layout. update_layout takes its own parameter of the same name
     * and leaves this field unchanged.
     */
    private int pdlg;
    TextView link_title;
    TextView link_url;
    
    //callbackリスナーの定義
    public interface OnSNSDialogCallbackListener {
        void cancel();
        void share();
    }

    /**
     * Only FACEBOOK is compared by ordinal; the other pages appear as the literal cases 0 and 1 in
     * the switch statements.
     */
    public enum PAGE_DIALOG {
        LINE,
        TWITTER,
        FACEBOOK
    }
    
    /**
     * The click handlers call this directly, so a listener must be registered before either button
     * can be tapped.
     */
    private OnSNSDialogCallbackListener _listener = null;

    public void setSNSDialogCallbackListener(OnSNSDialogCallbackListener listener)
    {
        _listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("dialog","onCreate");
        super.onCreate(savedInstanceState);
        // The host activity must be a RootActivityImpl, because its scale getters and static app
        // and user data drive all sizes and text below.
        root = (RootActivityImpl) getActivity();
        resource = getActivity().getResources();
        
        //pdlgを受け取る
          pdlg = getArguments().getInt("PAGE_DIALOG");
        
        root_dlg = new Dialog(getActivity());
        // requestFeature has to come before setContentView, which is why the window is configured
        // here first.
        root_dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        root_dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        // A ColorDrawable with value 0 is fully transparent, so only the shape of the background
        // bitmap shows around the controls.
        root_dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // レイアウトファイルの読み込み
        root_dlg.setContentView(R.layout.fragment_sns_dialog);
        // Runs after setContentView because it looks up sns_dialog_frame inside the dialog's
        // content.
        init_layout();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // DialogFragment calls onCreate before onCreateDialog, so the dialog built there is
        // already filled in when it is returned here.
        return root_dlg;
    }

    /**
     * Adds children in drawing order (background, title, text box, link area, cancel, share), so
     * later views draw over the background. Every offset is a design-pixel value multiplied by
     * pos_scale.
     */
    public void init_layout() {
        // Positions use both scales and font sizes use IMAGE_SCALE only; with WINDOW_SCALE 1.5 and
        // IMAGE_SCALE 2, pos_scale is 3 and the title's top margin of 19 becomes 57.
        float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
        // 3) FrameLayout:フレーム
        frame = (FrameLayout) root_dlg.findViewById(R.id.sns_dialog_frame);

        // 3.1) Image：背景画像
        Bitmap bmp = BitmapFactory.decodeFile(new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "/introduce/sns_dialog_frame.png").getAbsolutePath());
        //pdlg
        switch(pdlg){
        // The default frame was decoded just above; only page 2 swaps in the Facebook frame, while
        // pages 0 and 1 keep the default.
        case 0:
     	    break;
        case 1:
     	    break;
        case 2:
     	    bmp = BitmapFactory.decodeFile(new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "/introduce/sns_dialog_frame_fb.png").getAbsolutePath());
     	    break;
        }
        // Resizing is requested only when IMAGE_SCALE is not 1; a 600x400 frame at scale 1.5 is
        // asked to become 900x600, and that bitmap's size then sets the text box and link area
        // sizes.
        if (root.getIMAGE_SCALE() != 1) {
            bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
        }
        img_bg = new ImageView(getActivity());
        img_bg.setImageBitmap(bmp);
        FrameLayout.LayoutParams fl;
        // The background view takes the scaled bitmap's exact size and is centered in the frame,
        // while the other children are placed by margins from the top-left corner.
        fl = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
        fl.gravity = Gravity.CENTER;
        img_bg.setLayoutParams(fl);
        frame.addView(img_bg);

        //title
        title = new TextView(getActivity());
        title.setTextColor(Color.WHITE);
        // The cast truncates, so at IMAGE_SCALE 1.5 the size is 25, not 25.5.
        title.setTextSize((int)(17 * root.getIMAGE_SCALE()) );
        title.setTypeface(null, Typeface.BOLD);
        String dlg_title = null;
        // A page value outside 0 to 2 matches no case and leaves the title empty.
        switch(pdlg){
        case 0:
     	    dlg_title = resource.getString(R.string.dialog_introduce_line);
     	    title.setText(dlg_title);
     	    break;
        case 1:
     	    dlg_title = resource.getString(R.string.dialog_introduce_twitter);
     	    title.setText(dlg_title);
     	    break;
        case 2:
     	    dlg_title = resource.getString(R.string.dialog_introduce_facebook);
     	    title.setText(dlg_title);
     	    break;
         }
        fl = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        fl.topMargin = (int)(19 * pos_scale);
        fl.leftMargin = (int)(30 * pos_scale);
        title.setLayoutParams(fl);
        frame.addView(title);

        //入力系はEdit系でレイアウト
        // 3.2) 入力部:文章
    	    send_text = new EditText(getActivity());
        	send_text.setTextSize(( int)(14 * root.getIMAGE_SCALE()));
        	//テキストの色
            send_text.setTextColor(Color.BLACK);

    	    // Change Layout Bachground to Default
    	    if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
    	        // API levels below 16 lack setBackground, so this branch uses the older setter; in
    	        // both branches a null background removes the EditText's default frame so text
    	        // sits directly on the dialog image.
    	        send_text.setBackgroundDrawable(null);
    	    } else {
    	        send_text.setBackground(null);
    	    }
            String txt;
            String dlg_top =resource.getString(R.string.dialog_introduce_top);
            String dlg_center =resource.getString(R.string.dialog_introduce_center);
            String dlg_last =resource.getString(R.string.dialog_introduce_last);
            
            // Matches any locale string containing "ja", such as "ja_JP". Japanese text puts the
            // app name in front of dialog_introduce_top, while other locales pass the name as a
            // format argument to that string; both then append URL, center text, user ID and
            // closing text.
            if (Locale.getDefault().toString().contains("ja")) {
        		   txt = RootActivityImpl.app_data.getApp_Name() + dlg_top  + RootActivityImpl.app_data.getApp_Introduce_Url()+dlg_center +RootActivityImpl.user_data.getUser_ID()+ dlg_last;
        	}else {
        		String dlg_top_a = resource.getString(
            			R.string.dialog_introduce_top, RootActivityImpl.app_data
            			.getApp_Name());
        		   txt = dlg_top_a  + RootActivityImpl.app_data.getApp_Introduce_Url()+dlg_center +RootActivityImpl.user_data.getUser_ID()+ dlg_last;
        	}
            
            // The Facebook page starts with a single space instead of the message; the message
            // with the user ID is shown in link_title instead.
            if (pdlg == PAGE_DIALOG.FACEBOOK.ordinal()){
            	txt=" ";
           }
            
            send_text.setText(txt);
            send_text.setPadding(10, 10, 10, 10);
            send_text.setGravity(Gravity.TOP | Gravity.LEFT);
            // The text box is 89% of the background's width and 50% of its height, or 30% for
            // Facebook; a 900x600 background gives 801x300, or 801x180.
            fl = new FrameLayout.LayoutParams((int) (bmp.getWidth() * 0.89), (int) (bmp.getHeight() * 0.5));
            if (pdlg == PAGE_DIALOG.FACEBOOK.ordinal())
            	fl = new FrameLayout.LayoutParams((int) (bmp.getWidth() * 0.89), (int) (bmp.getHeight() * 0.30));
            
            fl.topMargin = (int)(200 * pos_scale);
            fl.leftMargin = (int)(35 * pos_scale);
            send_text.setLayoutParams(fl);

            frame.addView(send_text);
            
            //ScrollView
            scroll = new ScrollView(getActivity());
            // Vertical container inside the scroll area; link_title is the child added to it.
            LinearLayout linear = new LinearLayout(getActivity());
            linear.setOrientation(LinearLayout.VERTICAL);

            link_title = new TextView(getActivity());
            link_title.setTextColor(Color.BLACK);
            link_title.setTextSize((int)(15 * root.getIMAGE_SCALE()));
            link_title.setGravity(Gravity.TOP);
            link_title.setEnabled(false);
            
            String dlg_txt = resource.getString(R.string.dialog_introduce_txt);
            // Japanese text appends the user ID and a full-width closing parenthesis to
            // dialog_introduce_txt.
            if (Locale.getDefault().toString().contains("ja")) {
            	link_title.setText(dlg_txt + RootActivityImpl.user_data.getUser_ID()  +"）");
        	}else {
        		dlg_txt = resource.getString(R.string.facebook_share_mes);
        		// Other locales replace the literal placeholder "(0000000)" in facebook_share_mes;
        		// if the string lacks that exact text with ASCII parentheses, it is shown
        		// unchanged.
        		dlg_txt=dlg_txt.replace("(0000000)","("+ RootActivityImpl.user_data.getUser_ID() +"）");
        		link_title.setText(dlg_txt);
        	}

            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
            		LinearLayout.LayoutParams.MATCH_PARENT,
            		LinearLayout.LayoutParams.WRAP_CONTENT);
            // The left margin scales by IMAGE_SCALE alone while the top margin uses pos_scale.
            ll.setMargins(
                    (int) (13 * root.getIMAGE_SCALE()), (int) (65 * pos_scale), 0,
                    0);
            link_title.setLayoutParams(ll);
            linear.addView(link_title);

            link_url = new TextView(getActivity());
            link_url.setTextColor(Color.parseColor("#858585"));
            link_url.setTextSize((int)(12 * root.getIMAGE_SCALE()));
            link_url.setText(RootActivityImpl.app_data.getApp_Introduce_Url());
            link_url.setGravity(Gravity.CENTER_HORIZONTAL);
            ll = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            ll.setMargins(
                    (int) (10 * root.getIMAGE_SCALE()), (int) (10 * root.getIMAGE_SCALE()),
                    (int) (10 * root.getIMAGE_SCALE()), 0);
            link_url.setLayoutParams(ll);

            scroll.addView(linear);
            scroll.setVerticalScrollBarEnabled(false);
            scroll.setScrollBarStyle(3);

            // Height derives from the background's width, not its height: a 900-pixel-wide frame
            // gives a 301-pixel-tall area.
            fl = new FrameLayout.LayoutParams((int) (bmp.getWidth() * 0.89),
                    (int) (bmp.getWidth() * 0.335));
            fl.topMargin =(int)( 396 * pos_scale);
            fl.leftMargin = (int)(30 * pos_scale);
            scroll.setLayoutParams(fl);
            // タッチによるスクロールを無効にする
            scroll.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every touch, so the user cannot scroll and content
                    // taller than the area stays clipped.
                    return true;
                }
            });
            // INVISIBLE keeps the area in the layout for the non-Facebook pages, so update_layout
            // only has to toggle visibility.
            scroll.setVisibility(View.INVISIBLE);
            if (pdlg == PAGE_DIALOG.FACEBOOK.ordinal())
            	scroll.setVisibility(View.VISIBLE);
            frame.addView(scroll);

    	    //btn_cancel
    	    bmp = BitmapFactory.decodeFile(new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "/introduce/btn_share_cancel.png").getAbsolutePath());
    	    // From here bmp holds the cancel button image, so the button's view size follows that
    	    // bitmap rather than the background.
    	    if (root.getIMAGE_SCALE() != 1) {
    	        bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
    	    }
    	    btn_cancel = new ImageButton(getActivity());
    	    btn_cancel.setImageBitmap(bmp);
    	    // Change Layout Bachground to Default
    	    if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
    	      btn_cancel.setBackgroundDrawable(null);
    	    } else {
    	      btn_cancel.setBackground(null);
    	    }
    	    //btn_cancel OnClickListener
    	    btn_cancel.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    		  // The listener is notified before dismiss, so it runs while the fragment and
    		  // getSend_Text are still usable.
    		  _listener.cancel();
    		  SNSDialogFragment.this.dismiss();
    		}
    	    });

    	    fl = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
    	    
    		// Both buttons share one row; the Facebook page moves that row from 556 to 609 design
    		// pixels, and the share button below gets the same change.
    		fl.topMargin = (int)(556 * pos_scale);
    		fl.leftMargin =(int)(30 * pos_scale);
    		if (pdlg == PAGE_DIALOG.FACEBOOK.ordinal())
    			fl.topMargin = (int)(609 * pos_scale);

    	    btn_cancel.setLayoutParams(fl);
    	    frame.addView(btn_cancel);

    	    //btn_share
    	    bmp = BitmapFactory.decodeFile(new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "/introduce/btn_share_send.png").getAbsolutePath());
    	    if (root.getIMAGE_SCALE() != 1) {
    	        bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
    	    }
    	    btn_share = new ImageButton(getActivity());
    	    btn_share.setImageBitmap(bmp);
    	    // Change Layout Bachground to Default
    	    if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
    	      btn_share.setBackgroundDrawable(null);
    	    } else {
    	      btn_share.setBackground(null);
    	    }
    	    //btn_share OnClickListener
    	    btn_share.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    		  _listener.share();
    		  SNSDialogFragment.this.dismiss();
    		  
    		}
    	    });

    	    fl = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
    	    fl.topMargin = (int)(556 * pos_scale);
    		if (pdlg == PAGE_DIALOG.FACEBOOK.ordinal())
    			fl.topMargin = (int)(609 * pos_scale);
    	    // The share button sits on the cancel button's row, 307 design pixels from the left
    	    // instead of 30.
    	    fl.leftMargin = (int)(307 * pos_scale);
    	    btn_share.setLayoutParams(fl);
    	    frame.addView(btn_share);
      }
    
    /**
     * 打ち込んだ文字を取得します。
     */
    public String getSend_Text(){
    	// toString drops any spans and returns the current plain text, which for an untouched
    	// Facebook page is the single space set in init_layout.
    	SpannableStringBuilder sb = (SpannableStringBuilder)send_text.getText();  
    	  String str = sb.toString();  
    	return str;
    }
    
    //アップデート
    public void update_layout(int pdlg) {
        // Reuses the views built by init_layout, so it must run after onCreate. It uses its own
        // offsets: text top 170 instead of 200, padding 5 instead of 10, button rows 486/589
        // instead of 556/609, and share left 287 instead of 307.
        float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
    	switch(pdlg){
        case 0:
     	    String dlg_title = resource.getString(R.string.dialog_introduce_line);
     	    title.setText(dlg_title);
     	    break;
        case 1:
     	    dlg_title = resource.getString(R.string.dialog_introduce_twitter);
     	    title.setText(dlg_title);
     	    break;
        case 2:
     	    dlg_title = resource.getString(R.string.dialog_introduce_facebook);
     	    title.setText(dlg_title);
     	    break;
     }
    	title.invalidate();
    	// Hidden first and shown again only in case 2, so switching away from Facebook hides the
    	// link area.
    	scroll.setVisibility(View.INVISIBLE);
    	File bg= new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "/introduce/sns_dialog_frame.png");
		Bitmap bmp = BitmapFactory.decodeFile(bg.getAbsolutePath());
        //pdlg
        switch(pdlg){
        case 0:
     	    break;
        case 1:
     	    break;
        case 2:
        	    scroll.setVisibility(View.VISIBLE);
        	    File fb= new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "/introduce/sns_dialog_frame_fb.png");
     	    bmp = BitmapFactory.decodeFile(fb.getAbsolutePath());
     	    break;
        }
        if (root.getIMAGE_SCALE() != 1) {
            bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
        }
		// Only the image changes; img_bg keeps the layout size set in init_layout.
		img_bg.setImageBitmap(bmp);
		
		String txt;
            String dlg_top =resource.getString(R.string.dialog_introduce_top);
            String dlg_center =resource.getString(R.string.dialog_introduce_center);
            String dlg_last =resource.getString(R.string.dialog_introduce_last);
            // Unlike init_layout, this text starts with the shop name.
            if (Locale.getDefault().toString().contains("ja")) {
                txt = RootActivityImpl.info_list.getShop_Name() + dlg_top  + RootActivityImpl.app_data.getApp_Introduce_Url()+dlg_center +RootActivityImpl.user_data.getUser_ID()+ dlg_last;
            } else {
                String dlg_top_a = resource.getString(
                        R.string.dialog_introduce_top, RootActivityImpl.info_list.getShop_Name());
                txt = dlg_top_a  + RootActivityImpl.app_data.getApp_Introduce_Url()+dlg_center +RootActivityImpl.user_data.getUser_ID()+ dlg_last;
            }
            
            //Facebook
            
            switch(pdlg){
            case 0:
	          break;
            case 1:
  	          break;
            case 2:
            	// For Facebook the message becomes an empty string and link_title is rebuilt from
            	// two strings around the user ID, with no locale check.
            	dlg_top =resource.getString(R.string.dialog_introduce_txt_first);
            	dlg_last =resource.getString(R.string.dialog_introduce_txt_last);
            	txt="";
            	link_title.setText(dlg_top + RootActivityImpl.user_data.getUser_ID() + dlg_last);
            	break;
            }
            
            send_text.setText(txt);
            send_text.setPadding(5, 5, 5, 5);
            send_text.setGravity(Gravity.TOP | Gravity.LEFT);
            // The same ratios as init_layout, applied to the newly decoded and possibly resized
            // background.
            FrameLayout.LayoutParams fl =  new FrameLayout.LayoutParams((int) (bmp.getWidth() * 0.89), (int) (bmp.getHeight() * 0.5));
            if (pdlg == PAGE_DIALOG.FACEBOOK.ordinal())
            	fl = new FrameLayout.LayoutParams((int) (bmp.getWidth() * 0.89), (int) (bmp.getHeight() * 0.30));
            fl.topMargin = (int)(170 * pos_scale);
            fl.leftMargin = (int)(30 * pos_scale);
            send_text.setLayoutParams(fl);
    	    
    	  //btn-img_cancel
    		File btn= new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "/introduce/btn_share_cancel.png");
    		// No share image is decoded here, so both buttons' new layout sizes come from this
    		// cancel bitmap, and their images are left unchanged.
    		bmp = BitmapFactory.decodeFile(btn.getAbsolutePath());
    	    if (root.getIMAGE_SCALE() != 1) {
    	        bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
    	    }
    	    fl = new FrameLayout.LayoutParams( bmp.getWidth(), bmp.getHeight());
    	    fl.topMargin = (int)(486 * pos_scale);
    	    fl.leftMargin =(int)(30 * pos_scale);
    	    if (pdlg == PAGE_DIALOG.FACEBOOK.ordinal())
    	    	fl.topMargin = (int)(589 * pos_scale);
    	    btn_cancel.setLayoutParams(fl);

    	  //btn-img_send
    	    fl = new FrameLayout.LayoutParams( bmp.getWidth(), bmp.getHeight());
    	    // Same row rule as cancel: 486 by default, 589 for the Facebook page.
    	    fl.topMargin = (int)(486 * pos_scale);
    	    if (pdlg == PAGE_DIALOG.FACEBOOK.ordinal())
    	    	fl.topMargin = (int)(589 * pos_scale);
    	    fl.leftMargin = (int)(287 * pos_scale);
    	    btn_share.setLayoutParams(fl);
    	
    }

  }
