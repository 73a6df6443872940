/*
 * Builds an introduction screen from image files on local storage and sends a chosen text to LINE,
 * Twitter or Facebook. onCreateView inflates the layout and starts a background thread that waits
 * briefly, then posts do_layout to the main thread, which adds the picture, three share buttons
 * and an explanation. A tap sets isTap, stores the target in sns and opens one reused SNS dialog.
 * The dialog's share callback copies its text into SEND_MES and dispatches on sns. The cancel,
 * error, callback and close handlers clear isTap so another tap is accepted.
 */
package jp.gartador.yakinikusakura.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;
import jp.gartador.yakinikusakura.common.fragment.AbstractCommonFragment;
import jp.gartador.yakinikusakura.common.method.CommonMethod;
import jp.gartador.yakinikusakura.network.sns.PalletFacebookSender;
import jp.gartador.yakinikusakura.network.sns.PalletTwitterSender;
import jp.gartador.yakinikusakura.utils.ScreenPreference;

/**
 * Acts as the listener for both senders and for the SNS dialog; as a Runnable it is the delayed
 * layout job that onCreateView starts on its own thread.
 */
public class IntroduceFragment extends AbstractCommonFragment
            implements PalletFacebookSender.OnFacebookCallbackListener,
                    PalletTwitterSender.OnTwitterCallbackListener, SNSDialogFragment.OnSNSDialogCallbackListener, Runnable {

	RelativeLayout root_view;
	RootActivityImpl root;
	
	PalletFacebookSender fb = null;
	PalletTwitterSender tw = null;
	
	private SNSDialogFragment sns_dialog = null;
	
	/**
	 * SEND_MES is filled from the dialog in share() and passed to whichever sender runs; ICON_URL
	 * is read from resources in onCreate and given only to the Facebook sender.
	 */
	private String SEND_MES = "";
	private String ICON_URL = "";
	
	/**
	 * Holds "LINE", "TW" or "FB" from open_dialog; share() dispatches on it, and send_line sets it
	 * to null.
	 */
	private String sns		= "";
	/**
	 * Double-tap guard: button handlers act only while it is false and set it true; dialog, alert
	 * and sender callbacks set it back to false.
	 */
	public boolean isTap = false;

	Resources resource;
	public IntroduceFragment(){}
	
	@Override
	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);
        this.TAG = "IntroduceFragment";
        root = ((RootActivityImpl)this.getActivity());
        resource = getActivity().getResources();
        
        ICON_URL = resource.getString(R.string.icon_url);
        
        // The spinner stays visible until the posted layout job in run() turns it off.
        root.show_spinner(true);
	}
	@Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

		// The view is built and the layout thread started only when there is no saved state;
		// otherwise root_view is returned as it stands.
		if(savedInstanceState == null)
		{
			root_view = (RelativeLayout)this.getActivity()
					.getLayoutInflater().inflate(R.layout.fragment_introduce,null);

			// The background image is decoded from a file under the common path that
			// ScreenPreference supplies, not from app resources.
			File calendar_arrow_right = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "common/bg_wood.png");
			Bitmap bmp = BitmapFactory.decodeFile(calendar_arrow_right.getAbsolutePath());
			Drawable d = new BitmapDrawable(getResources(), bmp);

			// setBackground exists only from API 16, so older devices fall back to
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < 16)
                root_view.setBackgroundDrawable(d);
			else
				root_view.setBackground(d);

			Thread thread = new Thread(this);
			thread.start();
		}
        return root_view;
    }
	@Override
	public void onResume()
	{
		super.onResume();
		if(root != null)
		{
	        root.move_end();
	        // Stores this screen's code, 6, in the activity; the numbers passed to the navigation
	        // bar select its left and right buttons and actions.
	        root.pre_fragment = 6;
	        if(root.fragment_navigation != null){

                root.fragment_navigation.set_left(0);
                root.fragment_navigation.set_left_action(0);
				root.fragment_navigation.set_right(2);
				root.fragment_navigation.set_right_action(2);
	        }
			if(root.fragment_footer != null){
				root.fragment_footer.reset_state();
				root.show_footer(true);
			}
		}
	}

	@Override
	public void onDestroy()
	{
		// Clears the child views and drops the reference, so a layout job that runs later finds
		// root_view null and does nothing.
		if(root_view != null)
		{
			root_view.removeAllViews();
			root_view = null;
		}

		super.onDestroy();
	}

    @Override
    public void run()
    {
        try
        {
            // Waits 400 ms, then posts the layout to the main looper, because views may only be
            // touched on the UI thread; if the sleep throws, the trace is printed and nothing is
            // posted.
            Thread.sleep(400);
            Handler 	mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    do_layout();
                    root.show_spinner(false);
                    // getActivity() can be null if the fragment has detached by the time the
                    // posted job runs, so the screen name is sent only while attached.
                    if(getActivity() != null)
                        root.send_ga_screen(getActivity().getString(R.string.ga_introduce));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



	private void do_layout()
    {
        // Skipped when onDestroy has already cleared root_view.
        if(root_view != null)
        {
        	File recommended_pic 		= null;
            
            ScrollView scroll_view      = (ScrollView)root_view.findViewById(R.id.scrollView1);
            FrameLayout layout 			= (FrameLayout)scroll_view.findViewById(R.id.introduce_frame);
            
            recommended_pic				= new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "/introduce/recommended_pic.png");

        	Bitmap bmp = BitmapFactory.decodeFile(recommended_pic.getAbsolutePath());

        	// Each bitmap is resized by the image scale when it is not 1; for example a 400×300
        	// image at scale 1.5 becomes 600×450.
        	if(root.getIMAGE_SCALE() != 1.0f)
        		bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());

        	// Margins are written in base units and multiplied by this factor; with window scale
        	// 2.0 and image scale 1.5 the factor is 3.0, so a top margin of 430 becomes 1290
        	// pixels, with the cast truncating any fraction.
        	float pos_scale =root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
        	
        	FrameLayout.LayoutParams fl;
            ImageView image 		= new ImageView(getActivity());
            image.setImageBitmap(bmp);
            
            // Layout size equals the bitmap's pixel size, so the picture is shown unstretched at
            // the top of the frame.
            fl = new FrameLayout.LayoutParams(bmp.getWidth(),bmp.getHeight());
            fl.gravity = Gravity.TOP;
        	image.setLayoutParams(fl);
            layout.addView(image);

            File introduce_sns_line 		= new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "introduce/introduce_sns_line.png");
    	    bmp 				= BitmapFactory.decodeFile(introduce_sns_line.getAbsolutePath());
        	if(root.getIMAGE_SCALE() != 1.0f)
        		bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
        	
        	ImageButton button = new ImageButton(getActivity());
    	    button.setImageBitmap(bmp);
    	    
    	    // Removing the background leaves only the image visible, with no default button frame.
    	    if(Build.VERSION.SDK_INT < 16)
                button.setBackgroundDrawable(null);
    	    else
    	    	button.setBackground(null);
    	    
    	    button.setOnClickListener(new View.OnClickListener()
    		{
    			@Override
    			public void onClick(View v)
    			{
    				// Ignores taps while another share flow is in progress.
    				if(!isTap)
    				{
    					isTap = true;
    					// When no LINE launcher entry is found, an alert is shown instead of the
    					// dialog; only its close button clears isTap.
    					if(check_install_line() == false)
    					{
    						String title 	= resource.getString(R.string.dialog_confirm_title);
    						String mes 		= resource.getString(R.string.dialog_install_line);
    						String button	= resource.getString(R.string.dialog_button_close);
    		    			AlertDialog alert;
    		        		alert = new AlertDialog.Builder(getActivity())
    		        		.setTitle(title)
    		        		.setMessage(mes)
    		        		.setPositiveButton(button,new DialogInterface.OnClickListener()
    		    			{
    		        			public void onClick(DialogInterface dialog,int id)
    		        			{
    		        				isTap = false;
    		        			}
    		        		}).show();
    		    			// Made non-cancelable after show(), so the alert can only be closed
    		    			// with its button, the one path that resets isTap.
    		    			alert.setCancelable(false);
    					}
    					else
    					{
    						// Index 0 maps to "LINE" in open_dialog.
    						open_dialog(0);
	    					root.send_ga_screen(getActivity().getString(R.string.ga_line));
    					}
    				}
    			}
    		});

            fl = new FrameLayout.LayoutParams(bmp.getWidth(),bmp.getHeight());
            fl.gravity = Gravity.TOP;
            // The three buttons sit 12 base units from the left at tops of 430, 607 and 784 base
            // units, all scaled by pos_scale.
            fl.topMargin 	= (int)(430.0 * pos_scale);
            fl.leftMargin = (int)(12.0 * pos_scale);
        	button.setLayoutParams(fl);
            layout.addView(button);

            File introduce_sns_twitter 			= new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "introduce/introduce_sns_twitter.png");
    	    bmp = BitmapFactory.decodeFile(introduce_sns_twitter.getAbsolutePath());
        	if(root.getIMAGE_SCALE() != 1.0f)
        		bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());

        	button = new ImageButton(getActivity());
    	    button.setImageBitmap(bmp);

            if(Build.VERSION.SDK_INT < 16)
                button.setBackgroundDrawable(null);
            else
            	button.setBackground(null);
            
            button.setOnClickListener(new View.OnClickListener()
    		{
    			@Override
    			public void onClick(View v)
    			{
    				if(!isTap)
    				{
    					isTap = true;
						// Index 1 maps to "TW" in open_dialog.
						open_dialog(1);
						root.send_ga_screen(getActivity().getString(R.string.ga_twitter));
    				}
    			}
    		});

            fl = new FrameLayout.LayoutParams(bmp.getWidth(),bmp.getHeight());
            fl.gravity = Gravity.TOP;
            fl.topMargin 	= (int)(607.0 * pos_scale);
            fl.leftMargin = (int)(12.0 * pos_scale);
        	button.setLayoutParams(fl);
            layout.addView(button);

            File introduce_sns_facebook 		= new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "introduce/introduce_sns_facebook.png");
    	    bmp = BitmapFactory.decodeFile(introduce_sns_facebook.getAbsolutePath());
        	if(root.getIMAGE_SCALE() != 1.0f)
        		bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
        	
        	button = new ImageButton(getActivity());
    	    button.setImageBitmap(bmp);

            if(Build.VERSION.SDK_INT < 16)
                button.setBackgroundDrawable(null);
            else
            	button.setBackground(null);
            
            button.setOnClickListener(new View.OnClickListener()
    		{
    			@Override
    			public void onClick(View v)
    			{
    				if(!isTap)
    				{
    					isTap = true;
						// Index 2 maps to "FB" in open_dialog.
						open_dialog(2);
	    				root.send_ga_screen(getActivity().getString(R.string.ga_facebook));
    				}
    			}
    		});
            
            fl = new FrameLayout.LayoutParams(bmp.getWidth(),bmp.getHeight());
            fl.gravity = Gravity.TOP;
            fl.topMargin 	= (int)(784.0 * pos_scale);
            fl.leftMargin = (int)(12.0 * pos_scale);
        	button.setLayoutParams(fl);
            layout.addView(button);

            TextView explain = new TextView(getActivity());
            // setTextSize takes scaled pixels by default, so the base size of 10 grows with the
            // image scale, e.g. 15 at scale 1.5.
            explain.setTextSize(10 * root.getIMAGE_SCALE());
            explain.setTextColor(Color.DKGRAY);
            explain.setGravity(Gravity.LEFT);
            explain.setPadding((int)(30.0 * pos_scale), 0, (int)(30.0 * pos_scale), 0);
            String explain_txt = resource.getString(R.string.introduce_expline);
            explain.setText(explain_txt);

            // The text fills the width, and its height is taken from the last decoded bitmap, the
            // Facebook button image.
            fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,bmp.getHeight());
            fl.gravity = Gravity.TOP;
            fl.topMargin 	= (int)(954.0 * pos_scale);
            explain.setLayoutParams(fl);
            
            layout.addView(explain);
        }
    }
	
	/**
	 * Maps the index to sns, leaving sns unchanged for any other value, then shows a single dialog
	 * instance. The first call creates it; later calls pass the index to update_layout and reuse
	 * it. The index is also passed as the PAGE_DIALOG argument on every call.
	 */
	private void open_dialog(int idx)
    {
		switch(idx){
			case 0 :
				sns		= "LINE";
				break;
			case 1 :
				sns		= "TW";
				break;
			case 2 :
				sns		= "FB";
				break;
		}
		
		if(sns_dialog==null){
			sns_dialog = new SNSDialogFragment();
	    	sns_dialog.setSNSDialogCallbackListener(this);
		}else{
			sns_dialog.update_layout(idx);
		}
		
    	sns_dialog.setCancelable(false);
    	sns_dialog.setSNSDialogCallbackListener(this);
		Bundle bundle = new Bundle();
		bundle.putInt("PAGE_DIALOG", idx);
		sns_dialog.setArguments(bundle);
    	// Shown in the activity's support fragment manager under the tag "recover".
    	sns_dialog.show(this.getActivity().getSupportFragmentManager(), "recover");
    }
	// Looks for a launcher activity labelled as the LINE app
	private boolean check_install_line()
    {
        // Queries every activity that handles MAIN with the LAUNCHER category and returns true at
        // the first whose label equals either string; it returns false when the query gives null
        // or nothing matches.
        boolean isFound = false;
        String appId = "jp.naver.line.android";
        PackageManager pm = this.getActivity().getPackageManager();
        
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        
        if (resolveInfos != null) {
            for (ResolveInfo resolveInfo : resolveInfos) {
            
                if (resolveInfo.loadLabel(pm).toString().equals(appId) || resolveInfo.loadLabel(pm).toString().equals("LINE")) {
                    isFound = true;
                    break;
                }
            }
        }
        return isFound;
    }
	
	/**
	 * Builds an alert from the TITLE and ALERT_MES arguments. When the title equals the error
	 * title it shows one OK button that clears isTap; otherwise it is a non-cancelable yes/no
	 * prompt where the yes button does nothing and the no button, set as the positive button,
	 * clears isTap. As an inner class it reads the outer fragment's resource and isTap.
	 */
	public class AlertDialogFragment extends DialogFragment
	{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			String title	= null;
			String mes		= null;
			
			Bundle bundle 	= getArguments();
			title			= bundle.getString("TITLE");
			mes 			= bundle.getString("ALERT_MES");

    		String error_title 	= resource.getString(R.string.dialog_error_title);
    		String button	 	= resource.getString(R.string.dialog_button_ok);
    		String button_yes 	= resource.getString(R.string.dialog_button_yes);
    		String button_no 	= resource.getString(R.string.dialog_button_no);
    		Dialog dialog;
			if(title.equals(error_title))
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(title);
				builder.setMessage(mes)
		    	.setNegativeButton(button,	new DialogInterface.OnClickListener(){
		    		public void onClick(DialogInterface dialog,int id)
		    		{
		    			isTap = false;
		    		}
		    	});
				
				dialog = builder.create();
			}else
			{
		    	AlertDialog.Builder alert_confirm = new AlertDialog.Builder(getActivity());
		    	alert_confirm.setTitle(title);
		    	alert_confirm.setMessage(mes).setNegativeButton(button_yes,	new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) 
	            	{
	        		}
	            })
		    	.setPositiveButton(button_no, new DialogInterface.OnClickListener() {
	            	public void onClick(DialogInterface dialog, int id) 
	            	{
	            		isTap = false;
	            	}
	            });
		    	alert_confirm.setCancelable(false);
		    	
		    	dialog = alert_confirm.create();
			}
			
			return dialog; 
		}	
	}
	
	/**
	 * The Facebook sender is built once with this fragment's arguments and the message; later
	 * calls only update its text and icon, then check_login with the activity continues the flow.
	 */
	private void send_publish()
	{
		if(fb == null)
		{
			fb 		= new PalletFacebookSender(this.getArguments(),SEND_MES);
			fb.set_icon(ICON_URL);

			fb.setOnFacebookCallbackListener(this);
		}else
		{
			fb.set_send(SEND_MES);
			fb.set_icon(ICON_URL);
		}
 
		fb.check_login(root);
	}
	@Override
	public void facebook_error()
	{
		isTap = false;
	}

	/**
	 * A new Twitter sender is made on every call. The stored token pair is read from private
	 * preferences named by two string resources joined with "_".
	 */
	private void send_tweet()
	{
		tw = new PalletTwitterSender(this.getActivity(),SEND_MES);
		tw.setOnTwitterCallbackListener(this);
		
		String key = resource.getString(R.string.pref_key) + "_" + resource.getString(R.string.pallet_app_id);
		SharedPreferences pref = getActivity().getSharedPreferences(key, Context.MODE_PRIVATE);
		String token 		= pref.getString("OAUTH_TOKEN", null);
		String secret 		= pref.getString("OAUTH_TOKEN_SECRET", null);
		
		if((token != null)&&(secret != null))
		{
			// The limit is measured in Java chars; for example a 150-char message shows the error
			// with its count 150 and clears isTap, and nothing is sent.
			if(SEND_MES.length() > 140)
			{
				String title = resource.getString(R.string.dialog_confirm_title);
	    		String mes = resource.getString(R.string.twitter_share_error);
	    		
	    		mes += "\n"+resource.getString(R.string.number_of_characters)+":"+String.valueOf(SEND_MES.length());
	 
	    		String button	= resource.getString(R.string.dialog_button_close);
				AlertDialog alert;
	    		alert = new AlertDialog.Builder(getActivity())
	    		.setTitle(title)
	    		.setMessage(mes)
	    		.setPositiveButton(button,new DialogInterface.OnClickListener(){
	    			public void onClick(DialogInterface dialog,int id)
					{
	    				dialog.cancel();
	    				isTap = false;
	        		}
	    		}).show();
				alert.setCancelable(false);
			}
			else
			{
				tw.send_tweet();
			}
		}else
		{
			// Without both token and secret, the login flow runs first; its request-token URL
			// comes back through get_request_token.
			tw.tweet_login();
		}
	}
	/**
	 * Passes the PIN to the sender from the last send_tweet and requests the access token; tw must
	 * already be set.
	 */
	public void get_tw_token(String str)
	{
    	tw.set_PIN_CODE(str);
		tw.get_access_token();
	}

	@Override
	public void get_request_token(String url)
	{
		Log.d(TAG,url);
		// Forwards the request-token URL to the fragment's listener, whose get_tw_token handles
		// it.
		listener.get_tw_token(url);
	}
	@Override
	public void tweet_error()
	{
		isTap = false;
	}

	private void send_line()
    {
    	// The flow ends here, so sns and isTap are cleared before control leaves for the LINE app.
    	sns 	= null;
    	this.isTap		= false;
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("line://msg/text/" + Uri.encode(SEND_MES)));
		startActivity(intent);
    }
	@Override
	public void callback_tw() {
		isTap = false;
	}
	@Override
	public void callback_fb() {
		isTap = false;
		
	}
	@Override
	public void share() {
		// Reads the dialog's current text, then picks the sender from the target that open_dialog
		// stored.
		SEND_MES = sns_dialog.getSend_Text();

		if(sns.equals("FB"))
			send_publish();
		else if(sns.equals("TW"))
			send_tweet();
		else if(sns.equals("LINE"))
			send_line();
		else
			isTap =false;
	}
	@Override
	public void cancel() {
		// Dialog cancelled: nothing is sent, and the tap guard is released.
		isTap =false;
	}
}
