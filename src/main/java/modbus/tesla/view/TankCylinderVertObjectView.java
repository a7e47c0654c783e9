/*
 * Renders a tank gauge as one bitmap layered from a fixed body with domed top and bottom ends, a
 * bar that rises in proportion to a value, and a fixed scale of ticks, labels and a frame over
 * that bar. applyLayout reads size, colours and a label from the cursor row, draws and caches the
 * body and scale, and shows them around an empty bar. updateView later redraws only the level
 * layer and composites body, level and scale again in that order. The three static draw methods
 * share inherited paint, path and rectangle objects, so each resets the paint state it needs
 * before drawing.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.ImageView;
import modbus.tesla.util.ColorUtils;

public final class TankCylinderVertObjectView
extends TagScaledObjectView {
    
    /**
     * Prefix for verbose log lines, set once in the constructor.
     */
    private final String logTag7;
    
    /**
     * Colour of the shell and windows; the scale frame is tinted from it as well.
     */
    private int backgroundColor;
    /**
     * Fill colour of the level bar only.
     */
    private int color;
    /**
     * Pixel sizes after scaling; zero until applyLayout, and each bitmap built from them clamps
     * zero or less to 1.
     */
    private int width;
    private int height;
    
    /**
     * Cached body layer from applyLayout, reused on every update; applyLayout must run before
     * updateView or release.
     */
    private Bitmap displayBitmap;
    /**
     * Cached scale layer, composited last so it stays above the bar.
     */
    private Bitmap overlayBitmap;
    
    public TankCylinderVertObjectView(Context context) {
        
        logTag7 = "TankCylinderVertObjectView:";
        view = new ImageView(context);
        
    }
    
    /**
     * Draws the scale layer on a transparent bitmap. With height 200 the major ticks sit at y 30,
     * 100 and 170, and the minor ticks at 44, 58 … 156, which splits the span into ten steps of 14
     * px. The max, mid and min labels are right-aligned to x = 7/20 of the width.
     */
    public static Bitmap drawScale(int width, int height, int color, long maxValue, long minValue) {
        
        width = width > 0 ? width : 1;
        height = height >0 ? height : 1;
        Bitmap scale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas scaleCanvas = new Canvas(scale);
        
        // Clears the shadow and shader that other draw methods may have left on the shared paint.
        paint.clearShadowLayer();
        paint.setColor(Color.WHITE);
        paint.setShader(null);

        paint.setStyle(Paint.Style.STROKE);
        // A height under 100 gives stroke width 0, drawn by Android as a hairline.
        paint.setStrokeWidth(height / 100);
        scaleCanvas.drawLine(width * 7 / 20, height * 3 / 20, width * 9 / 20, height * 3 / 20, paint);
        scaleCanvas.drawLine(width * 7 / 20, height * 17 / 20, width * 9 / 20, height * 17 / 20, paint);
        scaleCanvas.drawLine(width * 7 / 20, height * 10 / 20, width * 9 / 20, height * 10 / 20, paint);
        scaleCanvas.drawLine(width * 8 / 20, height * 44 / 200, width * 9 / 20, height * 44 / 200, paint);
        scaleCanvas.drawLine(width * 8 / 20, height * 58 / 200, width * 9 / 20, height * 58 / 200, paint);
        scaleCanvas.drawLine(width * 8 / 20, height * 72 / 200, width * 9 / 20, height * 72 / 200, paint);
        scaleCanvas.drawLine(width * 8 / 20, height * 86 / 200, width * 9 / 20, height * 86 / 200, paint);
        scaleCanvas.drawLine(width * 8 / 20, height * 114 / 200, width * 9 / 20, height * 114 / 200, paint);
        scaleCanvas.drawLine(width * 8 / 20, height * 128 / 200, width * 9 / 20, height * 128 / 200, paint);
        scaleCanvas.drawLine(width * 8 / 20, height * 142 / 200, width * 9 / 20, height * 142 / 200, paint);
        scaleCanvas.drawLine(width * 8 / 20, height * 156 / 200, width * 9 / 20, height * 156 / 200, paint);
        
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(height / 15);
        paint.setShadowLayer(1, 0.5f, 0.5f, Color.BLACK);
        String str = Long.toString(maxValue);
        paint.getTextBounds(str, 0, str.length(), tempRect);
        // The max label's baseline is at 12/60, i.e. 1/5 of the height, just under the top tick at
        // 3/20.
        scaleCanvas.drawText(str, width * 14 / 40 - tempRect.width(), height * 12 / 60, paint);
        str = Long.toString(minValue);
        paint.getTextBounds(str, 0, str.length(), tempRect);
        scaleCanvas.drawText(str, width * 14 / 40 - tempRect.width(), height * 17 / 20, paint);
        // Long division: min 0 and max 7 print 3 as the mid label.
        str = Long.toString(minValue + (maxValue - minValue) / 2);
        paint.getTextBounds(str, 0, str.length(), tempRect);
        scaleCanvas.drawText(str, width * 14 / 40 - tempRect.width(), height * 31 / 60, paint);
        
        paint.clearShadowLayer();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(height / 50);
        // The frame outlines x width/20 to 9/20 and y height/8 to 7/8, the same rectangle as the
        // level bar and the bar window in drawBody.
        paint.setShader(new LinearGradient(0, height / 8, 0, height * 7 / 8, ColorUtils.scaleBrightness(color, 0.2f), Color.WHITE, TileMode.CLAMP));
        scaleCanvas.drawRoundRect(rectOf(width / 20, height / 8, width * 9 / 20, height * 7 / 8), height / 30, height / 30, paint);
        
        return scale;
        
    }
    
    /**
     * Draws the level layer. The bar is anchored at 7/8 of the height, top is its height in
     * pixels, and the value is printed beside it.
     */
    public static Bitmap drawLevel(int width, int height, int color, long maxValue, long minValue, double value) {
     
        // Fill height of the level bar, proportional to value within [minValue, maxValue]
        double top;
        // At or below minValue the bar is empty. At or above maxValue top is 15/20 of the height,
        // so with height 400 the bar runs from 50 (height/8, the window's top) to 350.
        if(value <= minValue) {
            top = 0;
        } else if(value >= maxValue) {
            top = height * 15 / 20;
        } else if(maxValue - minValue == 0) {
            top = height * 15 / 20;
        } else {
            // Example: height 400, min 0, max 100 and value 50 give 10 + 7*50*400/10/100 = 150, so
            // the bar spans y 200 to 350.
            top = height / 40 + 7.0 * (value - minValue) * height / 10 / (maxValue - minValue);
        }
        
        // The clamp comes after top, so a zero height draws an empty bar on a 1x1 bitmap.
        width = width > 0 ? width : 1;
        height = height > 0 ? height : 1;
        Bitmap level = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas levelCanvas = new Canvas(level);
        paint.clearShadowLayer();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        // The colour goes from half brightness at the bar's left edge to full color at its middle
        // and back, for a rounded look.
        paint.setShader(new LinearGradient(width / 20, 0, width * 9 / 20, 0, intsOf(ColorUtils.scaleBrightness(color, 0.5f), color, color, ColorUtils.scaleBrightness(color, 0.5f)), floatsOf(0, 0.5f, 0.5f, 1), Shader.TileMode.CLAMP));
        levelCanvas.drawRoundRect(rectOf(width / 20, (float)(height * 7 / 8 - top), width * 9 / 20, height * 7 / 8), height / 40, height / 40, paint);


        paint.setColor(Color.WHITE);
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(height / 15);
        paint.setShadowLayer(1, 0.5f, 0.5f, Color.BLACK);
        String str = Double.toString(value);
        paint.getTextBounds(str, 0, str.length(), tempRect);
        // The value text is centred at 15/20 of the width, below the display label inside the
        // label window; Double.toString prints 50 as "50.0".
        levelCanvas.drawText(str, width * 15 / 20 - tempRect.width() / 2, height / 3 - height / 20, paint);
        
        return level;
        
    }
    
    /**
     * Draws the fixed shell and its two windows. The shell is an upper half-ellipse in the top
     * fifth of the height, a rectangle from 1/10 to 9/10, and a lower half-ellipse in the bottom
     * fifth.
     */
    public static Bitmap drawBody(int width, int height, int color, String display) {
        
        width = width > 0 ? width : 1;
        height = height > 0 ? height : 1;
        Bitmap outShell = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas outShellCanvas = new Canvas(outShell);

        pathBuffer.reset();
        pathBuffer.moveTo(0, (float)(height / 10));
        // The arc starts at 180 degrees (left) and sweeps clockwise through the top to 0, forming
        // the upper dome.
        pathBuffer.arcTo(rectOf(0, 0, (float)(width), (float)(height / 5)), 180, 180);
        pathBuffer.lineTo(0, (float)(height / 10));
        paint.clearShadowLayer();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        // The upper dome shades from white to 85% brightness over the first tenth of the height.
        paint.setShader(new LinearGradient(0, 0, 0, height / 10, Color.WHITE, ColorUtils.scaleBrightness(color, 0.85f), TileMode.CLAMP));
        outShellCanvas.drawPath(pathBuffer, paint);
        // Side-to-side gradient: white at the centre, fading to 85% brightness at 0.1 and 0.9 of
        // the width and clamped outside, so the rectangle reads as a cylinder.
        paint.setShader(new LinearGradient(0, 0, width, 0, intsOf(ColorUtils.scaleBrightness(color, 0.85f), Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.85f)), floatsOf(0.1f, 0.5f, 0.5f, 0.9f), Shader.TileMode.CLAMP));
        outShellCanvas.drawRect(0, height / 10, width, height * 9 / 10, paint);
        // Radial gradient centred at 17/20 of the height with radius width/2 lightens the middle
        // of the lower dome.
        paint.setShader(new RadialGradient(width / 2, height * 17 / 20, width / 2, Color.WHITE, ColorUtils.scaleBrightness(color, 0.6f), TileMode.CLAMP));
        pathBuffer.reset();
        pathBuffer.moveTo((float)(width), (float)(height * 9 / 10));
        // Starts at 0 degrees (right) and sweeps through the bottom to 180, forming the lower
        // dome.
        pathBuffer.arcTo(rectOf(0, (float)(height * 4 / 5), (float)(width), (float)(height)), 0, 180);
        pathBuffer.lineTo((float)(width), (float)(height * 9 / 10));
        outShellCanvas.drawPath(pathBuffer, paint);
        
        // The gradient covers only y height/8 to height/5 and clamps, so below that band both
        // windows are a flat dark shade.
        paint.setShader(new LinearGradient(0, height / 8, 0, height / 5, Color.WHITE, ColorUtils.scaleBrightness(color, 0.3f), TileMode.CLAMP));
        outShellCanvas.drawRoundRect(rectOf(width / 20, height / 8, width * 9 / 20, height * 7 / 8), height / 30, height / 30, paint);
        // The label window sits at upper right, x 11/20 to 19/20; only this window gets the
        // outline drawn next.
        outShellCanvas.drawRoundRect(rectOf(width * 11 / 20, height / 8, width * 19 / 20, height / 3), height / 30, height / 30, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(height / 50);
        paint.setShader(new LinearGradient(0, height / 8, 0, height / 3, ColorUtils.scaleBrightness(color, 0.2f), Color.WHITE, Shader.TileMode.CLAMP));
        outShellCanvas.drawRoundRect(rectOf(width * 11 / 20, height / 8, width * 19 / 20, height / 3), height / 30, height / 30, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(height / 15);
        paint.setShadowLayer(1, 0.5f, 0.5f, Color.BLACK);
        paint.setColor(Color.WHITE);
        paint.setShader(null);
        // display must be non-null; its measured width centres it at 15/20 of the width.
        paint.getTextBounds(display, 0, display.length(), tempRect);
        outShellCanvas.drawText(display, width * 15 / 20 - tempRect.width() / 2, height / 5, paint);
        
        return outShell;
        
    }
    
    /**
     * Must precede updateView. Sizes are the row's width and height times the scale factors,
     * truncated to int. Body and scale are drawn once and cached, and the first level is drawn at
     * minValue, so the bar starts empty.
     */
    @Override
    public final void applyLayout(Cursor obj, float oscalex, float oscaley) {
        
        Log.v("TeslaModbusSCADA", logTag7 + "CreateView");
        
        super.applyLayout(obj, oscalex, oscaley);

        height = (int) (obj.getInt(obj.getColumnIndex("height")) * oscaley);
        width = (int) (obj.getInt(obj.getColumnIndex("width")) * oscalex);
        // Shell, windows and frame use backgroundcolor; color is kept for the bar.
        backgroundColor = ColorUtils.parseArgb(obj.getString(obj.getColumnIndex("backgroundcolor")));
        color = ColorUtils.parseArgb(obj.getString(obj.getColumnIndex("color")));
        
        String display = obj.getString(obj.getColumnIndex("display"));
        displayBitmap = drawBody(width, height, backgroundColor, display);
        
        
        Bitmap  level = drawLevel(width, height, color, maxValue, minValue, minValue);
        overlayBitmap = drawScale(width, height, backgroundColor, maxValue, minValue);
        // Layer body, level and scale into the displayed image
        Bitmap final_bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas final_canvas = new Canvas(final_bitmap);

        final_canvas.drawBitmap(displayBitmap, 0, 0, null);
        final_canvas.drawBitmap(level, 0, 0, null);
        final_canvas.drawBitmap(overlayBitmap, 0, 0, null);
        ((ImageView)view).setImageBitmap(final_bitmap);
        
    }
    
    /**
     * Recycles both cached layers. They cannot be drawn afterwards, so updateView must not run
     * again, and applyLayout must already have set them.
     */
    @Override
    public final void release() {
        displayBitmap.recycle();
        overlayBitmap.recycle();
    }
    
    /**
     * Rebuilds the image from the cached body and scale plus a new level layer for the tag's
     * value; a missing tag leaves the image unchanged.
     */
    @Override
    public final void updateView() {
        Log.v("TeslaModbusSCADA", logTag7 + "UpdateView");
        super.updateView();
        if (tag == null)
        {
            return;
        }
        ImageView tankImageView = (ImageView) view;
        // With no tag value, the value is set to lowLowLimit.
        if (tag.getValue() == null || tag.getValue().equals(""))
        {
            // Writing the default back into the tag means other readers of the tag see lowLowLimit
            // as well.
            tag.setValue(Long.toString(lowLowLimit));
        }
        
        String value_str = formatScaled(tag.getValue());
        double value;
        try {
            // A non-numeric formatted value dims the view to alpha 127 and keeps the previous
            // image.
            value = Double.parseDouble(value_str);
        } catch(NumberFormatException e) {
            Log.e("TeslaModbusSCADA", "Value=eumin");
            applyAlpha(tankImageView, 127);
            return;
        }
        // Full opacity returns once a value parses again.
        applyAlpha(tankImageView, 255);
        tankImageView = (ImageView) view;
        Bitmap level = drawLevel(width, height, color, maxValue, minValue, value);
        // A new composite bitmap is created on every update rather than drawing over the one on
        // screen.
        Bitmap final_bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas final_canvas = new Canvas(final_bitmap);
        final_canvas.drawBitmap(displayBitmap, 0, 0, null);
        final_canvas.drawBitmap(level, 0, 0, null);
        final_canvas.drawBitmap(overlayBitmap, 0, 0, null);
        tankImageView.setImageBitmap(final_bitmap);
        
    }
    
}
