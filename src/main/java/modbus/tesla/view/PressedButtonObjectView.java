/*
 * Momentary push button bound to one tag. applyLayout draws the button face once into the
 * ImageView from the row's size, colours and name, and reads the display flag; setFunctions
 * installs the touch handler. Pressing writes "true" to the tag and releasing or cancelling writes
 * "false", with the two swapped when display is not 0, and updateView dims the button while the
 * tag has no usable value.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import modbus.tesla.client.TagManager;
import modbus.tesla.util.UiEffects;
import modbus.tesla.util.ColorUtils;

/**
 * Class that processes push button widgets
 */
public final class PressedButtonObjectView extends TagObjectView implements View.OnTouchListener
{
	private final String logTag = "PressedButtonObjectView:";
	/**
	 * 0 makes a press write "true" and a release "false"; any other value inverts both; an
	 * unparsable row falls back to 0.
	 */
	private int display = 0;
    /**
     * Guards ACTION_DOWN so a repeated down without an up neither writes the tag nor replays the
     * animation and sound.
     */
    private boolean pressed = false;
    
    public PressedButtonObjectView(Context context)
    {
        view = new ImageView(context);
    }
    
    /**
     * Create button bitmap
     * @param width - button width
     * @param height - button height
     * @param bgColor - background color
     * @param color - text color
     * @param text - button name
     * @return the button bitmap
     */
    public static Bitmap drawButtonBitmap(int width, int height, int bgColor, int color, String text)
    {
    	// Bitmap.createBitmap rejects zero or negative sizes, so a row scaled down to 0 still
    	// yields a 1x1 bitmap.
    	if (width <= 0) width = 1;
    	if (height <= 0) height = 1;
    	Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(bitmap);
    	paint.clearShadowLayer();
    	LinearGradient gradient;
    	paint.setColor(bgColor);
    	paint.setStyle(Paint.Style.FILL);
    	// Outer fill fades from white (-1 is opaque white) at the top to bgColor at half
    	// brightness at the bottom.
    	gradient = new LinearGradient(0f, 0f, 0f, (float)height, -1, ColorUtils.scaleBrightness(bgColor, 0.5f), Shader.TileMode.CLAMP);
    	paint.setShader(gradient);
        canvas.drawRect(0, 0, width, height, paint);
        gradient = new LinearGradient(0f, (float)height, 0f, 0f, -1, ColorUtils.scaleBrightness(bgColor, 0.5f), Shader.TileMode.CLAMP);
    	paint.setShader(gradient);
        // Inner panel with the gradient reversed, inset by a fifteenth of the width and a tenth of
        // the height: for 150x60 it spans (10,6) to (140,54).
        canvas.drawRect(width/15, height/10, width*14/15, height*9/10, paint);
        paint.setStyle(Paint.Style.STROKE);
        // Border width uses integer division, e.g. 150/40 gives 3; widths under 40 give 0, which
        // Android draws as a hairline.
        paint.setStrokeWidth(width/40);
        gradient = new LinearGradient(0f, 0f, 0f, (float)height, bgColor, ColorUtils.scaleBrightness(bgColor, 0.5f), Shader.TileMode.CLAMP);
    	paint.setShader(gradient);
        canvas.drawRect(0, 0, width, height, paint);
        paint.setTextSize(height/2);
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setShadowLayer(1, 1, 1, 0xFF000000);
        paint.setColor(color);
        paint.setTypeface(Typeface.SERIF);
        // Text bounds go into the shared tempRect to centre the label; with height 60 the text
        // size is 30 and the baseline sits at y 40.
        paint.getTextBounds(text, 0, text.length(), tempRect);
        canvas.drawText(text, width/2-tempRect.width()/2, height*2/3, paint);
    	return bitmap;
    }

    @Override
    public final void applyLayout(Cursor objCur, float xRatio, float yRatio)
    {
    	Log.v("TeslaModbusSCADA", logTag+"CreateView");
        super.applyLayout(objCur, xRatio, yRatio);

        int width = (int) (objCur.getInt(objCur.getColumnIndex("width")) * xRatio);
        int height = (int) (objCur.getInt(objCur.getColumnIndex("height")) * yRatio);

        String name = objCur.getString(objCur.getColumnIndex("name"));
        // The backgroundcolor column, stored in color, becomes the button's bgColor, and the color
        // column, stored in backgroundcolor, the text colour.
        int color = ColorUtils.parseArgb(objCur.getString(objCur.getColumnIndex("backgroundcolor")));
        int backgroundcolor = ColorUtils.parseArgb(objCur.getString(objCur.getColumnIndex("color")));
        
        Bitmap bitmap = drawButtonBitmap(width, height, color, backgroundcolor, name);
        ((ImageView) view).setImageBitmap(bitmap);
        
        try
        {
            display = Integer.parseInt(objCur.getString(objCur.getColumnIndex("display")));
        } 
        catch(NumberFormatException e)
        {
            Log.e("TeslaModbusSCADA", logTag+e.toString());
            display = 0;
        }
    }

    @Override
    public final void setFunctions()
    {
    	Log.v("TeslaModbusSCADA", logTag+"setFunctions");
    	view.setOnTouchListener(this);
    }

    @Override
    public final void updateView()
    {
    	Log.v("TeslaModbusSCADA", logTag+"UpdateView");
    	super.updateView();
    	
    	if (tag != null)
    	{
	    	ImageView imView = ((ImageView)view);
	    	String value = tag.getValue();
	    	// Full opacity only for a real value; null, empty or "N/A" shows the button at 0x7f,
	    	// about half opacity.
	    	if (value != null && !value.equals("") && !value.equals("N/A"))
	    		applyAlpha(imView, 0xFF);
	    	else
	    		applyAlpha(imView, 0x7f);
    	}
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
    	Log.v("TeslaModbusSCADA", logTag+"onTouch");
    	boolean ok = false;
        // Without a tag the event is not consumed (false) and nothing is written.
        if (tag != null)
        {
            ok = true;
	    	String value;
	    	ImageView imView = ((ImageView)view);
	    	switch(event.getAction()) 
	        {
	            case MotionEvent.ACTION_DOWN:
	            	if (pressed == false)
	            	{
	            		pressed = true;
                        if (UiEffects.scaleDownAnim != null)
                            imView.startAnimation(UiEffects.scaleDownAnim);
    	            	UiEffects.playButtonTap();
    	            	if (display == 0)
    	            		value = "true";
    	            	else
    	            		value = "false";
    	            	TagManager.writeValue(tag, value);
	            	}
	            	pressed = true;
	            	Log.v("TeslaModbusSCADA", logTag+"Action_Down");
	            break;
	            case MotionEvent.ACTION_CANCEL:
	            // Release and cancel both write the release value every time, so a gesture taken
	            // over by a parent view still leaves the tag released.
	            case MotionEvent.ACTION_UP:
	            	if (display == 0)
	            		value = "false";
	            	else
	            		value = "true";
                    imView.clearAnimation();
	            	imView.postInvalidate();
	            	UiEffects.playButtonSoft();
	            	TagManager.writeValue(tag, value);
	            	pressed = false;
	                Log.v("TeslaModbusSCADA", logTag+"Action_Up");
	            break;
	        }
	    	((ImageView)view).setPressed(pressed);
        }
        return ok;
    }
}
