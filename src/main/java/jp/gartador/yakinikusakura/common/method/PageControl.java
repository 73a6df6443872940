/*
 * Builds a horizontal row of page-indicator buttons whose backgrounds switch between two images
 * loaded from the common template folder. Each setPageControl call appends one button numbered one
 * past the current count, so ids run 1..n, and selected_index holds that 1-based id. A click or
 * setSelectedControl changes the selection, and update_color repaints every button. A click also
 * reports the id to the listener, which must be set before any button is tapped.
 */
package jp.gartador.yakinikusakura.common.method;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;

import jp.gartador.yakinikusakura.utils.ScreenPreference;

public class PageControl extends LinearLayout{

	private Context context;
	private ArrayList<Button> controller = new ArrayList<Button>();
	private int color = Color.WHITE;
	private int selected_color = Color.DKGRAY;
	/**
	 * 1-based, matching the button ids; setSelectedControl converts from a 0-based index.
	 */
	private int selected_index = 1;
	private OnPageControlListener _listener;
	private Bitmap bimap_off;
	private Drawable dr_off;
	private Bitmap bimap_on;
	private Drawable dr_on;


	public PageControl(Context context) {
		super(context);

		this.context = context;
		setOrientation(LinearLayout.HORIZONTAL);

		File slide_pager_off = new File(ScreenPreference.getInstance(context).getURLTemplate_Common() + "slide_pager_off.png");
		bimap_off = BitmapFactory.decodeFile(slide_pager_off.getAbsolutePath());
		dr_off = new BitmapDrawable(context.getResources(),bimap_off);

		File slide_pager_on = new File(ScreenPreference.getInstance(context).getURLTemplate_Common() + "slide_pager_on.png");
		bimap_on = BitmapFactory.decodeFile(slide_pager_on.getAbsolutePath());
		dr_on = new BitmapDrawable(context.getResources(),bimap_on);


	}

	public interface OnPageControlListener {
        public void page_selected(int index);
    }

	public void setOnPageControlListener(OnPageControlListener listener) {
       _listener = listener;
    }

	public void setPageControl(){
		setPageControl(8,6);
	}

	/**
	 * Both sides of each button equal the off image's width, so that image must decode before
	 * buttons are added. The margin is _padding in dp converted to pixels: the default 6 dp at
	 * density 2.0 gives 12 px on every side.
	 */
	public void setPageControl(int _dps,int _padding){

		Button button = new Button(context);
		button.setId(controller.size()+1);
		button.setTag(controller.size()+1);

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Button button = (Button)v;
				selected_index = button.getId();
				update_color();
				_listener.page_selected(selected_index);
			}
		});




		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _padding, context.getResources().getDisplayMetrics());
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(bimap_off.getWidth(), bimap_off.getWidth());
		ll.gravity = Gravity.CENTER_HORIZONTAL;
		ll.setMargins(padding, padding, padding, padding);
		button.setLayoutParams(ll);

		controller.add(button);
		addView(button);
		update_color();


	}



	public void setSelectedControl(int index){


		// Index 0 selects the button with id 1.
		selected_index = index+1;
		update_color();

	}

	public void setPageControlSelectedColor(int color){
		selected_color = color;
		update_color();
	}

	public void setPageControlColor(int color){
		this.color = color;
		update_color();
	}

	@SuppressWarnings("deprecation")
	private void update_color(){
		try {
			for (Button button : controller) {
				// With a single button, it is always drawn as selected, whatever selected_index
				// holds.
				if(button.getId()==selected_index || controller.size() == 1){
					button.setBackgroundDrawable(dr_on);
				}else{
					button.setBackgroundDrawable(dr_off);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
