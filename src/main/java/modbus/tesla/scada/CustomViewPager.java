/*
 * ViewPager whose swiping can be switched off with setSwipeEnabled. When swiping is off, both
 * touch hooks return false, so the pager neither intercepts nor consumes touches. When it is on,
 * they defer to ViewPager, and an IllegalArgumentException from it is logged and treated as not
 * handled.
 */
package modbus.tesla.scada;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
	
	private String logTag="CustomViewPager";
	/**
	 * Starts true, so the pager behaves like a plain ViewPager until told otherwise.
	 */
	private boolean swipeEnabled=true;
	
	public CustomViewPager(Context context) {
		super(context);
	}
	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public final void setSwipeEnabled(boolean swipeEnabled) {
		this.swipeEnabled=swipeEnabled;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (swipeEnabled) {
			try { 
				return super.onInterceptTouchEvent(event); 
			}   				
			catch(IllegalArgumentException e) { 
				Log.e("TeslaModbusSCADA", logTag+e.toString());
			}
		}
		return false;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (swipeEnabled) {
			try { 
				return super.onTouchEvent(event); 
			}   				
			catch(IllegalArgumentException e) { 
				Log.e("TeslaModbusSCADA", logTag+e.toString());
			}
		}
		return false;
	}
}
