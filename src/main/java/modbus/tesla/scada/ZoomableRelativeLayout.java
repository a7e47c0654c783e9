/*
 * Lets its content be pinch-zoomed and then dragged. In onLayout it scales the positions and sizes
 * of its children, and it moves the whole layout through negative margins in its LinearLayout
 * parent. Touch events go to a scale detector and a scroll detector, whose listeners change scale,
 * offsetX and offsetY and then call updateOffsets to clamp them. onMeasure sizes the layout to the
 * scaled content and works out the lowest allowed offsets, which updateOffsets uses as limits.
 * Swiping on an attached CustomViewPager is switched off while the content is panned away from
 * both edges, and the ObjectView listeners are notified after each layout pass.
 */
package modbus.tesla.scada;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import modbus.tesla.view.ObjectView;

public class ZoomableRelativeLayout extends RelativeLayout {
  static String TAG = "ZoomableRelativeLayout";
  float scale = 1.0F;

  private ScaleGestureDetector scaleDetector;
  private GestureDetector gestureDetector;
  private CopyOnWriteArrayList listeners;

  private class ZoomScrollListener extends GestureDetector.SimpleOnGestureListener {
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      // Scroll distances are subtracted here, and updateOffsets clamps the result.
      offsetX -= distanceX;
      offsetY -= distanceY;
      updateOffsets();
      return true;
    }
  }

  private class ZoomScaleListener extends
  android.view.ScaleGestureDetector.SimpleOnScaleGestureListener {

    public boolean onScale(ScaleGestureDetector scaleDetector) {
      scale *= scaleDetector.getScaleFactor();
      // Scale never drops below 1, so zooming out stops at the natural size; there is no upper
      // limit.
      scale = Math.max(1.0F, scale);
      updateOffsets();
      // updateOffsets has already requested a new layout, which places the children at the new
      // scale.
      invalidate();
      return true;
    }

  }

  public ZoomableRelativeLayout(Context context) {
    super(context);
    scaleDetector = new ScaleGestureDetector(context, new ZoomScaleListener());
    gestureDetector = new GestureDetector(context, new ZoomScrollListener());
  }

  boolean gesturesDisabled = false;
  float startX;
  float startY;
  int offsetX;
  int offsetY;
  int minOffsetX;
  int minOffsetY;
  int contentWidth;
  int contentHeight;
  CustomViewPager viewPager;

  public ZoomableRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    scaleDetector = new ScaleGestureDetector(context, new ZoomScaleListener());
    gestureDetector = new GestureDetector(context, new ZoomScrollListener());
    offsetX = 0;
    offsetY = 0;
  }

  // Lets the pager page only while the content is not zoomed or panned, clamps the offsets
  // and moves the layout by them through its margins in the parent.
  void updateOffsets() {
    if (viewPager != null) {
      if (scale > 1.0F) {
	viewPager.setSwipeEnabled(false);
      } else {
	viewPager.setSwipeEnabled(true);
      }
      // These edge checks override the scale check above. At offset 0, or at the far limit,
      // swiping is on so the user can page away; only strictly between the two is it off. With
      // minOffsetX at -800, an offsetX of -300 turns swiping off and 0 turns it on. The decision
      // uses offsetX before it is clamped below.
      if (offsetX >= 0) {
	viewPager.setSwipeEnabled(true);
      }
      if (offsetX <= minOffsetX) {
	viewPager.setSwipeEnabled(true);
      }
      if (offsetX > minOffsetX && offsetX < 0) {
	viewPager.setSwipeEnabled(false);
      }
    }
    if (offsetX < minOffsetX) {
      offsetX = minOffsetX;
    }
    if (offsetY < minOffsetY) {
      offsetY = minOffsetY;
    }
    // At scale 1 the content fits, so both offsets are forced back to 0 and no panning is kept.
    if (offsetX > 0 || scale == 1.0F) {
      offsetX = 0;
    }
    if (offsetY > 0 || scale == 1.0F) {
      offsetY = 0;
    }
    // The cast requires the parent to be a LinearLayout; the negative margins shift the layout
    // left and up.
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
    params.leftMargin = offsetX;
    params.topMargin = offsetY;
    setLayoutParams(params);
    requestLayout();
  }

  public final float getScale() {
    return scale;
  }

  public final void setListeners(CopyOnWriteArrayList listeners) {
    this.listeners = listeners;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    int childCount = getChildCount();
    Log.v("TeslaModbusSCADA", TAG + " childcount=" + childCount);
    for (int i = 0; i < childCount; i++) {
      View child = getChildAt(i);
      if (child.getVisibility() != View.GONE) {
	LayoutParams params = (LayoutParams)child.getLayoutParams();
 	// Margins and measured sizes are both multiplied by scale, so at scale 2 a child with left
 	// margin 50 and width 100 spans x 100 to 300.
 	int x = (int) (params.leftMargin * scale);
	int y = (int) (params.topMargin * scale);
	int x1 = (int) ((params.leftMargin + child.getMeasuredWidth()) * scale);
	int y1 = (int) ((params.topMargin + child.getMeasuredHeight()) * scale);
        child.layout(x, y, x1, y1);
      }
    }
    if (listeners != null) {
      Iterator iterator = listeners.iterator();
      while (iterator.hasNext()) {
        // Every entry in the list must be an ObjectView or the cast throws; onAttach runs after
        // every layout pass, not just once.
        ObjectView obj = (ObjectView) iterator.next();
        obj.onAttach();
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    Log.v("TeslaModbusSCADA", "onMeasure");
    int i = MeasureSpec.getSize(widthMeasureSpec);
    int j = MeasureSpec.getSize(heightMeasureSpec);
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // offsetX is zero or negative, so panning reduces the content width before it is scaled.
    contentWidth = i + offsetX;
    contentHeight = j + offsetY;
    setMeasuredDimension((int)(contentWidth * scale), (int)(contentHeight * scale));
    // getWidth is the width from the last layout. With a spec width of 800, offsetX 0 and scale 2,
    // the measured width is 1600; once laid out at 1600, minOffsetX is 800 - 1600 = -800, so the
    // content can slide up to 800 pixels left. The cap keeps the limit at zero or below.
    minOffsetX = contentWidth - getWidth();
    if (minOffsetX > 0) {
      minOffsetX = 0;
    }
    minOffsetY = contentHeight - getHeight();
    if (minOffsetY > 0) {
      minOffsetY = 0;
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent motionevent) {
    scaleDetector.onTouchEvent(motionevent);
    // Only panning can be switched off; pinch zoom always receives the events.
    if (gesturesDisabled == false) {
      gestureDetector.onTouchEvent(motionevent);
    }
    // Returning true for every event makes the rest of each gesture keep arriving here.
    return true;
  }

  public void setViewPager(CustomViewPager viewPager) {
    this.viewPager = viewPager;
  }
}
