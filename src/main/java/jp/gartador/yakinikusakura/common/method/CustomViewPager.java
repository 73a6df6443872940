/*
 * ViewPager whose swiping stays off until isEnable is set to true; while it is off, it neither
 * handles nor intercepts touches, so events stay with its children or go back to its parents.
 */
package jp.gartador.yakinikusakura.common.method;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
	public boolean isEnable = false;
	
    public CustomViewPager(Context context) {
        super(context);
    }
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	
        boolean retData=false;
        // Returning false while disabled reports the gesture as not consumed, so no page drag
        // starts.
        if(!isEnable){
        }else  
        {
            super.onTouchEvent(ev);
            // When enabled the event is always reported as consumed, whatever the superclass did
            // with it.
            retData=true;
        }
        return retData;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean retData=false;
        if(!isEnable){
        }else{
            // Parents are told not to intercept, so an enclosing scroll container cannot take the
            // drag away from the pager.
            getParent().requestDisallowInterceptTouchEvent(true);
            retData = super.onInterceptTouchEvent(ev);
        }
        return retData;
    }
    
}
