/*
 * Replaces the stock Spinner popup with a DialogFragment that lists the spinner's own adapter
 * items, and reports a selection to a listener even when the same item is picked again.
 * performClick builds the fragment, hands it this spinner and the cancelable flag, and shows it; a
 * tap in the list calls setSelection on the spinner, which fires the listener, and then closes the
 * dialog. Title and cancelable changes take effect on the next click.
 */
package jp.gartador.yakinikusakura.common.custom_layout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;
import jp.gartador.yakinikusakura.fragment.SNSDialogFragment;

public class CustomSpinner extends Spinner {
	
	/**
	 * Shown as the dialog message; defaults to the menu_settings string.
	 */
	private String title_txt = null;
	private Context ctx;
	private boolean cancelable = false;
	SpinnerDialogFragment dialog; 
	    
	public CustomSpinner(Context context) {
		super(context);
		// コンテキスト設定
		ctx = context;
		title_txt = ctx.getString(R.string.menu_settings);
	}
	
	/**
	 * Called from every setSelection call, not only on a change of item.
	 */
	OnItemSelectedListener listener;

	@Override
	public void setSelection(int position) {
		super.setSelection(position);
		if (null != listener) {
			// Parent and view are passed as null and the id as 0, so the listener can rely only on
			// position.
			listener.onItemSelected(null, null, position, 0);
		}
	}

	public void setOnItemSelectedEvenIfUnchangedListener(
			OnItemSelectedListener listener) {
		this.listener = listener;

	}

	@Override
	public boolean performClick() {
		dialog = new SpinnerDialogFragment();
		dialog.spinner = this;
		dialog.setCancelable(cancelable);
	    // The context given to the constructor must be a FragmentActivity, or this cast throws.
	    dialog.show(((FragmentActivity)ctx).getSupportFragmentManager(), "spinner");
		return true;
	}
	
	public void set_title(String param){
		title_txt = param;
	}
	
	public void set_cancelable(boolean param){
		cancelable = param;
	}

    /**
     * 
     * スピナーの選択肢を一覧表示するダイアログです。
     */
    public static class SpinnerDialogFragment extends DialogFragment {
    	
    	/** The spinner that opened the list; none in a copy that the system rebuilds after a restart. */
    	CustomSpinner spinner;
    	private RootActivityImpl root;
    	private EditText send_text;
    	private LinearLayout frame;
    	private String TAG = "SpinnerDialogFragment";
    	Resources resource;
    	private TextView title;
    	private Dialog root_dlg;
    	private SNSDialogFragment.OnSNSDialogCallbackListener _listener=null;
    	public void setSNSDialogCallbackListener(SNSDialogFragment.OnSNSDialogCallbackListener listener){
    		_listener = listener;
    	}
    	
    	@Override
    	public void onCreate(Bundle savedInstanceState) {
    		Log.d("dialog",  "onCreate");
    		super.onCreate(savedInstanceState);
    		
    		// The hosting activity must be a RootActivityImpl, or this cast throws.
    		this.root = (RootActivityImpl)this.getActivity();
    		resource = this.getActivity().getResources();
    		// The rebuilt copy has no spinner to show or answer, so it closes before any dialog is made.
    		if( spinner == null ) {
    			// Turning off showsDialog first keeps the fragment from building a dialog, which
    			// would need the spinner.
    			setShowsDialog(false);
    			dismiss();
    		}
         }
    	
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        // 各ビューを Builder で設定します。
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
	    	LayoutInflater factory = (LayoutInflater)this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
			View content = (View)factory.inflate(R.layout.fragment_custom_spinner_dialog,null) ;
			
			ListView list = (ListView)content.findViewById(R.id.listView1);
			
			// The list uses the same adapter object as the spinner, so its items and views match.
			list.setAdapter((ListAdapter) spinner.getAdapter());
			
			list.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Log.d(TAG,  "onItemSelected");
					// setSelection also fires the spinner's listener; the dialog then closes
					// whatever cancelable is set to.
					spinner.setSelection(arg2);
					SpinnerDialogFragment.this.dismiss();
				}
			});
	    	
	    	builder.setView(content) ;
			builder.setMessage(spinner.title_txt) ;
			
	        return builder.create();
	    }
	    
    }
}
