/*
 * Builds a horizontal row of square page-indicator buttons drawn from a layered border resource.
 * The inner layer is tinted one color for the selected button and another for the rest. Each
 * setPageControl call appends one button with an id one past the current count, so ids run 1..n
 * and selected_index stores that 1-based id. Clicks, setSelectedControl and both color setters all
 * end in update_color, which rebuilds every button's background. A click also passes the id to the
 * listener, which must be set before a tap.
 */
package jp.gartador.yakinikusakura.common.method;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

import jp.gartador.yakinikusakura.R;

public class PageControlGuid extends LinearLayout {

	private Context context;
	private ArrayList<Button> controller = new ArrayList<Button>();
	private int color = Color.WHITE;
	private int selected_color = Color.DKGRAY;
	private int selected_index = 1;
	private OnPageControlGuidListener _listener;



	public PageControlGuid(Context context) {
		super(context);

		this.context = context;
		setOrientation(LinearLayout.HORIZONTAL);

	}

	public interface OnPageControlGuidListener {
        public void page_selected(int index);
    }

	public void setOnPageControlGuidListener(OnPageControlGuidListener listener) {
       _listener = listener;
    }

	public void setPageControl(){
		setPageControl(8,2);
	}

	public void setPageControl(int _dps,int _padding){

		Button button = new Button(context);
		button.setBackgroundColor(Color.BLACK);
		button.setBackgroundResource(R.drawable.pagecontrol_border);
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

		// _dps sets both width and height, and _padding sets the margin, each converted from dp to
		// pixels. The defaults 8 and 2 at density 3.0 give a 24 px square with 6 px on every side.
		int dips = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _dps, context.getResources().getDisplayMetrics());
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _padding, context.getResources().getDisplayMetrics());
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(dips, dips);
		ll.gravity = Gravity.CENTER_HORIZONTAL;
		ll.setMargins(padding, padding, padding, padding);
		button.setLayoutParams(ll);

		controller.add(button);
		addView(button);
		update_color();


	}



	public void setSelectedControl(int index){


		// Converts the caller's 0-based index to the 1-based button id.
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
		// An exception in any pass, such as a layer that is not a GradientDrawable, ends the loop
		// and leaves the remaining buttons as they were.
		try {
			for (Button button : controller) {
                    // A drawable is fetched from the resource for every button. Its controller
                    // layer is then rounded to a 30 px radius and tinted.
                    LayerDrawable draw = (LayerDrawable)context.getResources().getDrawable(
                           R.drawable.pagecontrol_border);
                    Drawable control = draw.findDrawableByLayerId(R.id.controller);
                    GradientDrawable gradientDrawable = (GradientDrawable) draw
                           .findDrawableByLayerId(R.id.controller);
                    gradientDrawable.setCornerRadius(30);

                    if (button.getId() == selected_index || controller.size() == 1) {
                    	// SRC_IN keeps the layer's shape and replaces its color with the chosen
                    	// one.
                    	control.setColorFilter(selected_color,
                               PorterDuff.Mode.SRC_IN);

                        draw.setDrawableByLayerId(R.id.controller, control);
                        draw.invalidateSelf();

                        // setBackground exists only from API 16, so older versions use the
                        // deprecated call.
                        if (Integer.valueOf(Build.VERSION.SDK_INT) < 16) {
                           button.setBackgroundDrawable(draw);
                        } else {
                           button.setBackground(draw);
                        }
                    } else {
                    	control.setColorFilter(color,
                               PorterDuff.Mode.SRC_IN);

                        draw.setDrawableByLayerId(R.id.controller, control);
                        draw.invalidateSelf();

                        if (Integer.valueOf(Build.VERSION.SDK_INT) < 16) {
                           button.setBackgroundDrawable(draw);
                        } else {
                           button.setBackground(draw);
                        }
                    }

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
