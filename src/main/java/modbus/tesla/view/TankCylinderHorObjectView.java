/*
 * Renders a tank gauge as one bitmap built from three layers: a fixed body with rounded left and
 * right end caps, a vertical bar filled in proportion to a value, and a fixed scale of ticks,
 * labels and a frame over that bar. applyLayout reads size, colours and a label from the cursor
 * row. It draws the body and scale once, caches them, and shows them around an empty bar.
 * updateView redraws only the level layer from the tag's value and composites body, level and
 * scale again in that order. The three static draw methods share inherited paint, path and
 * rectangle objects, so each one resets the paint state it relies on before drawing.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.ImageView;
import modbus.tesla.util.ColorUtils;

public final class TankCylinderHorObjectView
extends TagScaledObjectView {

    /**
     * Prefix for verbose log lines, set once in the constructor.
     */
    private final String logTag6;
    
    /**
     * Fill colour of the body; the scale frame is also tinted from it.
     */
    private int backgroundColor;
    /**
     * Fill colour of the level bar only.
     */
    private int color;
    /**
     * Pixel sizes after the layout scale factors; they stay zero until applyLayout runs, and every
     * bitmap built from them clamps zero or less to 1.
     */
    private int width;
    private int height;
    
    /**
     * Cached body layer, set by applyLayout and reused by every updateView, so applyLayout must
     * run before updateView or release.
     */
    private Bitmap displayBitmap;
    /**
     * Cached scale layer, composited last so ticks and frame stay visible over the bar fill.
     */
    private Bitmap overlayBitmap;
    
    /**
     * Wraps a plain ImageView; nothing is drawn until applyLayout supplies size and colours.
     */
    public TankCylinderHorObjectView(Context context) {
        
        logTag6 = "TankCylinderHorObjectView:";
        view = new ImageView(context);
        
    }
    
    /**
     * Draws the scale layer on a transparent bitmap, with every coordinate a fraction of width or
     * height under integer division. With height 200 the major ticks fall at y 20, 100 and 180,
     * and the eight minor ticks at 36, 52 … 164, which splits the span into ten steps of 16 px.
     * Labels for max, mid and min are right-aligned to x = 7/20 of the width, where the major
     * ticks begin.
     */
    public static Bitmap drawScale(int width, int height, int color, long maxValue, long minValue) {
        
        width = width > 0 ? width : 1;
        height = height >0 ? height : 1;
        Bitmap scale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas scaleCanvas = new Canvas(scale);
        
        // paint is shared with the other draw methods, so a shadow or shader left by them is
        // cleared before drawing.
        paint.clearShadowLayer();
        paint.setColor(Color.WHITE);
        paint.setShader(null);

        paint.setStyle(Paint.Style.STROKE);
        // Integer division: a height under 100 gives stroke width 0, which Android draws as a
        // one-pixel hairline.
        paint.setStrokeWidth(height / 100);
        scaleCanvas.drawLine(width * 7 / 20, height * 2 / 20, width * 9 / 20, height * 2 / 20, paint);
        scaleCanvas.drawLine(width * 7 / 20, height * 18 / 20, width * 9 / 20, height * 18 / 20, paint);
        scaleCanvas.drawLine(width * 7 / 20, height * 10 / 20, width * 9 / 20, height * 10 / 20, paint);
        // Minor ticks start at 8/20 instead of 7/20 of the width, so they are half as long as the
        // major ones.
        scaleCanvas.drawLine(width * 8 / 20, height * 36 / 200, width * 9 / 20, height * 36 / 200, paint);
        scaleCanvas.drawLine(width * 8 / 20, height * 52 / 200, width * 9 / 20, height * 52 / 200, paint);
        scaleCanvas.drawLine(width * 8 / 20, height * 68 / 200, width * 9 / 20, height * 68 / 200, paint);
        scaleCanvas.drawLine(width * 8 / 20, height * 84 / 200, width * 9 / 20, height * 84 / 200, paint);
        scaleCanvas.drawLine(width * 8 / 20, height * 116 / 200, width * 9 / 20, height * 116 / 200, paint);
        scaleCanvas.drawLine(width * 8 / 20, height * 132 / 200, width * 9 / 20, height * 132 / 200, paint);
        scaleCanvas.drawLine(width * 8 / 20, height * 148 / 200, width * 9 / 20, height * 148 / 200, paint);
        scaleCanvas.drawLine(width * 8 / 20, height * 164 / 200, width * 9 / 20, height * 164 / 200, paint);
        
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.DEFAULT);
        // Text size is height/15 in whole pixels, e.g. 13 for height 200.
        paint.setTextSize(height / 15);
        paint.setShadowLayer(1, 0.5f, 0.5f, Color.BLACK);
        String str = Long.toString(maxValue);
        paint.getTextBounds(str, 0, str.length(), tempRect);
        // Subtracting the measured text width puts each label's right edge at the start of the
        // tick column.
        scaleCanvas.drawText(str, width * 14 / 40 - tempRect.width(), height * 3 / 20, paint);
        str = Long.toString(minValue);
        paint.getTextBounds(str, 0, str.length(), tempRect);
        scaleCanvas.drawText(str, width * 14 / 40 - tempRect.width(), height * 18 / 20, paint);
        // The mid label uses long division, so min 0 and max 7 print 3.
        str = Long.toString(minValue + (maxValue - minValue) / 2);
        paint.getTextBounds(str, 0, str.length(), tempRect);
        scaleCanvas.drawText(str, width * 14 / 40 - tempRect.width(), height * 31 / 60, paint);
        
        paint.clearShadowLayer();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(height / 50);
        // The frame shades from a dark tone of color at the top to white at the bottom. It
        // outlines the same rectangle the level bar fills.
        paint.setShader(new LinearGradient(0, height / 20, 0, height * 19 / 20, ColorUtils.scaleBrightness(color, 0.2f), Color.WHITE, TileMode.CLAMP));
        scaleCanvas.drawRoundRect(rectOf(width * 3 / 20, height / 20, width * 9 / 20, height * 19 / 20), height / 30, height / 30, paint);
        
        return scale;
        
    }
    
    /**
     * Draws the level layer: a bar anchored at 19/20 of the height whose top rises with value,
     * plus the value as text. top holds the bar height in pixels.
     */
    public static Bitmap drawLevel(int width, int height, int color, long maxValue, long minValue, double value) {
     
        // Fill height of the level bar, proportional to value within [minValue, maxValue]
        double top;
        // At or below minValue the bar has zero height; at or above maxValue it is 18/20 of the
        // height, spanning 1/20 to 19/20.
        if(value <= minValue) {
            top = 0;
        } else if(value >= maxValue) {
            top = height * 18 / 20;
        } else if(maxValue - minValue == 0) {
            top = height * 18 / 20;
        } else {
            // Example: height 200, min 0, max 100 and value 50 give 10 + 8*50*200/10/100 = 90, so
            // the bar spans y 100 to 190. A value just above minValue starts near height/20, not
            // 0.
            top = height / 20 + 8.0 * (value - minValue) * height / 10 / (maxValue - minValue);
        }
        
        // top was already computed from the raw height, so a height of 0 gives an empty bar on a
        // 1x1 bitmap.
        width = width > 0 ? width : 1;
        height = height > 0 ? height : 1;
        Bitmap level = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas levelCanvas = new Canvas(level);
        paint.clearShadowLayer();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        // The colour runs from half brightness at the bar's left edge to full color at its centre
        // and back, shading the bar as a cylinder.
        paint.setShader(new LinearGradient(width * 3 / 20, 0, width * 9 / 20, 0, intsOf(ColorUtils.scaleBrightness(color, 0.5f), color, color, ColorUtils.scaleBrightness(color, 0.5f)), floatsOf(0, 0.5f, 0.5f, 1), Shader.TileMode.CLAMP));
        levelCanvas.drawRoundRect(rectOf(width * 3 / 20, (float)(height * 19 / 20 - top), width * 9 / 20, height * 19 / 20), height / 40, height / 40, paint);

        paint.setColor(Color.WHITE);
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(height / 15);
        paint.setShadowLayer(1, 0.5f, 0.5f, Color.BLACK);
        String str = Double.toString(value);
        paint.getTextBounds(str, 0, str.length(), tempRect);
        // Double.toString prints 50 as "50.0". The text is centred at 14/20 of the width inside
        // the label window drawBody paints, under the display text; for height 200 its baseline is
        // 56 against the label's 40.
        levelCanvas.drawText(str, width * 14 / 20 - tempRect.width() / 2, height / 3 - height / 20, paint);
        
        return level;
        
    }
    
    /**
     * Draws the fixed tank shell, then a window for the bar and a smaller window for text. The
     * shell is a left half-ellipse in the first fifth of the width, a rectangle from 1/10 to 9/10,
     * and a right half-ellipse in the last fifth. Each end-cap path is closed back to its start
     * point.
     */
    public static Bitmap drawBody(int width, int height, int color, String display) {
        
        width = width > 0 ? width : 1;
        height = height > 0 ? height : 1;
        Bitmap outShell = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas outShellCanvas = new Canvas(outShell);
        paint.clearShadowLayer();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new LinearGradient(0, 0, 0, height, Color.WHITE, ColorUtils.scaleBrightness(color, 0.5f), TileMode.CLAMP));
 
        pathBuffer.reset();
        pathBuffer.moveTo((float)(width / 10), (float)(height));
        // The arc starts at 90 degrees (bottom) and sweeps clockwise through the left side to the
        // top, forming the left cap.
        pathBuffer.arcTo(rectOf(0, 0, (float)(width / 5), (float)(height)), 90, 180);
        pathBuffer.lineTo((float)(width / 10), (float)(height));
        outShellCanvas.drawPath(pathBuffer, paint);
        outShellCanvas.drawRect(width / 10, 0, width * 9 / 10, height, paint);
        pathBuffer.reset();
        pathBuffer.moveTo((float)(width * 9 / 10), 0);
        // Starts at 270 degrees (top) and sweeps through the right side to the bottom, forming the
        // right cap.
        pathBuffer.arcTo(rectOf((float)(width * 8 / 10), 0, (float)width, (float)height), 270, 180);
        pathBuffer.lineTo((float)(width * 9 / 10), 0);
        outShellCanvas.drawPath(pathBuffer, paint);
        
        // The gradient covers only y height/20 to height/8 and clamps, so most of the bar window
        // below that band is a flat dark shade.
        paint.setShader(new LinearGradient(0, height / 20, 0, height / 8, Color.WHITE, ColorUtils.scaleBrightness(color, 0.3f), TileMode.CLAMP));
        outShellCanvas.drawRoundRect(rectOf(width * 3 / 20, height / 20, width * 9 / 20, height * 19 / 20), height / 30, height / 30, paint);
        paint.setShader(new LinearGradient(0, height / 8, 0, height / 5, Color.WHITE, ColorUtils.scaleBrightness(color, 0.3f), TileMode.CLAMP));
        // Label window at upper right, x 11/20 to 17/20 and y height/8 to height/3; it is filled
        // here and then outlined with the stroke below.
        outShellCanvas.drawRoundRect(rectOf(width * 11 / 20, height / 8, width * 17 / 20, height / 3), height / 30, height / 30, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(height / 50);
        paint.setShader(new LinearGradient(0, height / 8, 0, height / 3, ColorUtils.scaleBrightness(color, 0.2f), Color.WHITE, Shader.TileMode.CLAMP));
        outShellCanvas.drawRoundRect(rectOf(width * 11 / 20, height / 8, width * 17 / 20, height / 3), height / 30, height / 30, paint);
        
        paint.setShader(new LinearGradient(0, 0, 0, height, Color.WHITE, ColorUtils.scaleBrightness(color, 0.3f), TileMode.CLAMP));
        paint.setStrokeWidth(height / 100);
        // Two vertical lines mark where the end caps meet the rectangle.
        outShellCanvas.drawLine(width / 10, 0, width / 10, height, paint);
        outShellCanvas.drawLine(width * 9 / 10, 0, width * 9 / 10, height, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(height / 15);
        paint.setShadowLayer(1, 0.5f, 0.5f, Color.BLACK);
        paint.setColor(Color.WHITE);
        paint.setShader(null);
        // display must be non-null, because its length and bounds are read. Its measured width
        // centres it at 14/20 of the width.
        paint.getTextBounds(display, 0, display.length(), tempRect);
        outShellCanvas.drawText(display, width * 14 / 20 - tempRect.width() / 2, height / 5, paint);
        
        return outShell;
        
    }
    
    /**
     * Must run before updateView. Sizes come from the row's width and height columns times the
     * scale factors, truncated; for example 150 * 1.5 gives 225. The body and scale are drawn once
     * here and cached, while the level is drawn at minValue, so the first image shows an empty
     * bar.
     */
    @Override
    public final void applyLayout(Cursor obj, float oscalex, float oscaley) {
        
        Log.v("TeslaModbusSCADA", logTag6 + "CreateView");
        
        super.applyLayout(obj, oscalex, oscaley);

        height = (int) (obj.getInt(obj.getColumnIndex("height")) * oscaley);
        width = (int) (obj.getInt(obj.getColumnIndex("width")) * oscalex);
        // Body and scale frame take backgroundcolor; only the bar uses color.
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
     * Frees the cached layers. A recycled bitmap cannot be drawn, so updateView must not follow,
     * and both bitmaps must already have been set by applyLayout.
     */
    @Override
    public final void release() {
        displayBitmap.recycle();
        overlayBitmap.recycle();
    }
    
    /**
     * Redraws only the level layer for the tag's current value and reuses the cached body and
     * scale; with no tag the shown image is left as it was.
     */
    @Override
    public final void updateView() {
        Log.v("TeslaModbusSCADA", logTag6 + "UpdateView");
        super.updateView();
        if (tag == null)
        {
            return;
        }
        ImageView tankImageView = (ImageView) view;
        // With no tag value, the value is set to lowLowLimit.
        if (tag.getValue() == null || tag.getValue().equals(""))
        {
            // This writes back into the tag itself, so later readers of the tag also see
            // lowLowLimit.
            tag.setValue(Long.toString(lowLowLimit));
        }
        
        String value_str = formatScaled(tag.getValue());
        double value;
        try {
            // Parses the formatted text, not the raw value. A non-numeric result dims the view to
            // alpha 127 of 255 and keeps the previous image.
            value = Double.parseDouble(value_str);
        } catch(NumberFormatException e) {
            Log.e("TeslaModbusSCADA", "Value=eumin");
            applyAlpha(tankImageView, 127);
            return;
        }
        // Restores full opacity after any earlier parse failure.
        applyAlpha(tankImageView, 255);
        tankImageView = (ImageView) view;
        Bitmap level = drawLevel(width, height, color, maxValue, minValue, value);
        // Each update builds a fresh composite instead of drawing into the bitmap already shown.
        Bitmap final_bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas final_canvas = new Canvas(final_bitmap);
        final_canvas.drawBitmap(displayBitmap, 0, 0, null);
        final_canvas.drawBitmap(level, 0, 0, null);
        final_canvas.drawBitmap(overlayBitmap, 0, 0, null);
        tankImageView.setImageBitmap(final_bitmap);
        
    }
    
}
