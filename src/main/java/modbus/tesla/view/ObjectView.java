/*
 * Base type for the screen widgets, each wrapping one Android View. fromCursor picks the subclass
 * from the row's typeid and records the context in the static appContext; applyLayout then gives
 * the view its database id and scaled position, which subclasses' registerTags rely on to find
 * their tags. Tag callbacks set dirty and updateView clears it. The static paint, buffers, path
 * and rect are scratch objects shared by all widgets.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import modbus.tesla.scada.StoragePaths;

public class ObjectView
{
	View view;
    /**
     * Set to true by subclass tag callbacks (update2) and back to false by updateView.
     */
    public boolean dirty = false;
    
    /**
     * Overwritten by every fromCursor call, so it holds the context of the most recently created
     * widget; subclasses pass it to TagHelper queries.
     */
    protected static Context appContext;
    
    /**
     * Shared anti-aliased Paint; drawing code changes its shader, style and shadow in place, so
     * each user must set every property it needs.
     */
    static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    
    /**
     * intsOf, floatsOf and rectOf fill and return one shared object each, so a result is valid
     * only until the next call of the same helper: intsOf(1,2,3,4) followed by intsOf(5,6,7,8)
     * leaves both references reading 5 to 8.
     */
    static int[] intBuffer = new int[4];
    static int[] intsOf(int a1, int a2, int a3, int a4)
    {
    	intBuffer[0] = a1;
    	intBuffer[1] = a2;
    	intBuffer[2] = a3;
    	intBuffer[3] = a4;
    	return intBuffer;
    }

    static float[] floatBuffer = new float[4];
    static float[] floatsOf(float a1, float a2, float a3, float a4)
    {
    	floatBuffer[0] = a1;
    	floatBuffer[1] = a2;
    	floatBuffer[2] = a3;
    	floatBuffer[3] = a4;
    	return floatBuffer;
    }
    
    static RectF rectBuffer = new RectF();
    static RectF rectOf(float left, float top, float right, float bottom)
    {
    	rectBuffer.left = left;
    	rectBuffer.top = top;
    	rectBuffer.right = right;
    	rectBuffer.bottom = bottom;
    	return rectBuffer;
    }
    
    static Path pathBuffer = new Path();
    static Rect tempRect = new Rect();
    
	/**
	 * Returns null for a typeid missing from the switch, such as 21 or 44; appContext is set even
	 * then.
	 */
	public static ObjectView fromCursor(Cursor objCur, Context context)
	{
		ObjectView objView = null;
		appContext = context;
		switch(objCur.getInt(objCur.getColumnIndex("typeid")))
		{
			case 1:  objView = new TextObjectView(context); break;
			case 2:  objView = new ValueObjectView(context); break;
            case 41: objView = new MultiTrendView(context); break;
            case 39: objView = new ValueTextObjectView(context); break;
			case 27: objView = new LightButtonObjectView(context); break;
			case 15: objView = new PipeObjectView(context); break;
			case 8: objView = new BinaryImageObjectView(context); break;
            case 4: objView = new ClickButtonObjectView(context); break;
			case 5: objView = new PressedButtonObjectView(context); break;
            case 11: objView = new JumpButtonObjectView(context); break;
            case 24: objView = new SelectorObjectView(context); break;
			case 7: objView = new BinaryTextObjectView(context); break;
            case 38: objView = new CallPopupObjectView(context); break;
			case 3: objView = new ToggleButtonObjectView(context); break;
            case 34: objView = new SwitchObjectView(context); break;
			case 6: objView = new EditValueObjectView(context); break;
            case 40: objView = new EditStringObjectView(context); break;
            case 42: objView = new ValueStringObjectView(context); break;
			case 9: objView = new ImageObjectView(context); break;
            case 43: objView = new ImageButtonObjectView(context); break;
            case 26: objView = new GroupObjectView(context); break;
            case 10: objView = new BarGraphObjectView(context); break;
            case 18: objView = new BarObjectView(context); break;
            case 22: objView = new SliderObjectView(context); break;
            case 12: objView = new FanObjectView(context); break;
            case 31: objView = new AirBlowerObjectView(context); break;
            case 13: objView = new ValveObjectView(context); break;
            case 25: objView = new CentrifugalPumpObjectView(context); break;
            case 16: objView = new PumpObjectView(context); break;
            case 48: objView = new ConveyorObjectView(context); break;
            case 20: objView = new DigitalMeterObjectView(context); break;
            case 37: objView = new TrendMeterObjectView(context); break;
            case 19: objView = new AnalogMeterObjectView(context); break;
            case 28: objView = new IndicatorObjectView(context); break;
			case 35: objView = new LineObjectView(context); break;
			case 36: objView = new ContourObjectView(context); break;
            case 29: objView = new TankCylinderVertObjectView(context); break;
            case 30: objView = new TankCylinderHorObjectView(context); break;
            case 14: objView = new TankObjectView(context); break;
            case 17: objView = new LightObjectView(context); break;
            case 23: objView = new CounterObjectView(context); break;
            case 47: objView = new VenlouversObjectView(context); break;
            case 33: objView = new TableObjectView(context); break;
            case 45: objView = new WebObjectView(context); break;
            case 46: objView = new BinaryWebObjectView(context); break;
            case 49: objView = new IPCameraObjectView(context); break;
        }

        return objView;
	}
	
    public void release()
    {
    }
	
	public void applyLayout(Cursor objCur, float xRatio, float yRatio)
	{
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Positions are scaled and truncated: posx 33 with xRatio 1.5 gives a left margin of 49
        // (49.5 cut down).
        layoutParams.leftMargin = (int)(objCur.getInt(objCur.getColumnIndex("posx")) * xRatio);
        layoutParams.topMargin = (int)(objCur.getInt(objCur.getColumnIndex("posy")) * yRatio);

        // view must already exist from the subclass constructor; the row's _id becomes the view id
        // that registerTags uses to find tags.
        view.setId(objCur.getInt(objCur.getColumnIndex("_id")));
        view.setLayoutParams(layoutParams);
	}
	
	public void setFunctions()
    {
    }
	
	public void onAttach()
	{
	}
	
	public void registerTags()
	{
	}
	
	public void deregisterTags()
	{
	}
	
	public final View getView()
	{
		return view;
	}
	
	/**
	 * Alpha runs from 0 (transparent) to 255 (opaque); setImageAlpha exists only from API level
	 * 16, so older systems use setAlpha(int).
	 */
	protected static void applyAlpha(ImageView imView, int alpha)
	{
		if (StoragePaths.sdkVersion < 16)
			imView.setAlpha(alpha);
		else
			imView.setImageAlpha(alpha);
	}
	
	/**
	 * Subclass overrides call this, clearing dirty before their own redraw.
	 */
	public void updateView()
    {
		dirty = false;
    }
}
