/*
 * Draws a vertical slider for a scaled tag and lets the user drag its lever to write a new value.
 * applyLayout caches the size and colors and renders the static scale once. Each later redraw,
 * whether from updateView or from touch, goes through setSliderValue, which layers a freshly drawn
 * lever and value over that scale. The lever moves bottom to top between 5% and 95% of the height
 * for minValue to maxValue, and onTouch inverts the same mapping. Only lifting the finger writes
 * to the tag, and a failed write redraws the tag's current value.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.math.BigDecimal;

import modbus.tesla.client.TagManager;
import modbus.tesla.scada.ZoomableRelativeLayout;
import modbus.tesla.util.ColorUtils;
import modbus.tesla.util.UiEffects;

/**
 * Display an TagScaledObjectView instance as an Slider!
 */
public final class SliderObjectView extends TagScaledObjectView implements View.OnTouchListener {
    /**
     * Logging tag.
     */
    private final String logTag5 = "SliderObjectView:";

    /**
     * Height of Slider.
     */
    private int height;

    /**
     * Width of Slider.
     */
    private int width;

    /**
     * Background color.
     */
    private int backgroundColor;

    /**
     * Color.
     */
    private int color;

    /**
     * Background bitmap image of Slider.
     */
    private Bitmap background;

    /**
     * The ImageView is the only view, and all drawing goes into bitmaps set on it.
     */
    public SliderObjectView(final Context context) {
        super();
        view = new ImageView(context);
    }

    /**
     * valuepos is the lever's height above the bottom edge, held between height/20 and
     * 19*height/20. With height 200, minValue 0, maxValue 100 and value 50, it is 10 + 180 * 0.5 =
     * 100, so the lever centers at y = 100. Values outside the range, and an empty range, pin the
     * lever to an end.
     */
    public static Bitmap drawSliderBitmap(int width, int height, final int backgroundColor, final int color, final long maxValue, final long minValue, final double value) {
        Bitmap bitmap;
        Canvas canvas;
        double valuepos;

        if (value <= minValue) {
            valuepos = height / 20;
        } else if (value >= maxValue) {
            valuepos = 19 * height / 20;
        } else if (maxValue - minValue == 0L) {
            valuepos = 19 * height / 20;
        } else {
            valuepos = height / 20 + 9d * height / 10 * (value - minValue) / (maxValue - minValue);
        }

        // Bitmap.createBitmap rejects sizes of 0 or less, so both sides are raised to at least 1.
        if (width <= 0) {
            width = 1;
        }
        if (height <= 0) {
            height = 1;
        }
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        //Draw slider
        paint.clearShadowLayer();
        paint.setColor(color);
        paint.setStyle(Style.FILL);
        paint.setShader(new LinearGradient(3 * width / 5, 0, 4 * width / 5, 0, new int[]{color, ColorUtils.scaleBrightness(color, 0.5f), ColorUtils.scaleBrightness(color, 0.5f), color}, new float[]{0, 0.5f, 0.5f, 1}, TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(3 * width / 5, (float) (height - valuepos), 4 * width / 5, height), width / 10, width / 10, paint);
        //Draw lever
        paint.setColor(backgroundColor);
        // The lever spans from 2/5 of the width to the right edge and is height/10 tall, centered
        // on valuepos and shaded darker at top and bottom.
        paint.setShader(new LinearGradient(0, (float) (height - valuepos - height / 20), 0, (float) (height - valuepos + height / 20), new int[]{ColorUtils.scaleBrightness(backgroundColor, 0.3f), backgroundColor, backgroundColor, ColorUtils.scaleBrightness(backgroundColor, 0.3f)}, new float[]{0, 0.5f, 0.5f, 1}, TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(2 * width / 5, (float) (height - valuepos - height / 20), width, (float) (height - valuepos + height / 20)), height / 10, height / 20, paint);
        //Draw value
        paint.setColor(color);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setShader(null);
        paint.setTextSize(height / 8);
        // BigDecimal prints the value without exponent notation, so 1.0E7 shows as 10000000. It
        // cannot take NaN or infinity, so those go through Double.toString instead.
        String v = Double.isNaN(value) || Double.isInfinite(value) ? Double.toString(value) : BigDecimal.valueOf(value).toPlainString();
        // Everything from the last dot on is dropped, so 12.75 shows as 12: the label truncates
        // rather than rounds.
        int pos = v.lastIndexOf(".");
        if (pos >= 0) {
            canvas.drawText(v.substring(0, pos), 0, height / 2 + height / 16, paint);
        } else {
            canvas.drawText(v, 0, height / 2 + height / 16, paint);
        }
        //Draw outline
        paint.setColor(Color.BLACK);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(width / 100);
        canvas.drawRoundRect(new RectF(2 * width / 5, (float) (height - valuepos - height / 20), width, (float) (height - valuepos + height / 20)), height / 10, height / 20, paint);
        return bitmap;
    }

    /**
     * Draws the parts that do not depend on the value: the full-height track, end marks, shorter
     * ticks and the range labels. With height 200 the end marks sit at y 10 and 190, and ticks
     * step by 19 from 29 to 181, which gives nine ticks.
     */
    public static Bitmap drawSliderScale(int width, int height, final int color, final long maxValue, final long minValue) {
        Bitmap bitmap;
        Canvas canvas;

        if (width <= 0) {
            width = 1;
        }
        if (height <= 0) {
            height = 1;
        }
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        //Draw track
        paint.clearShadowLayer();
        paint.setColor(color);
        paint.setStyle(Style.FILL);
        paint.setShader(new LinearGradient(3 * width / 5, 0, 4 * width / 5, 0, new int[]{color, ColorUtils.scaleBrightness(color, 0.5f), ColorUtils.scaleBrightness(color, 0.5f), color}, new float[]{0, 0.5f, 0.5f, 1}, TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(3 * width / 5, 0, 4 * width / 5, height), width / 10, width / 10, paint);
        //Draw scale
        paint.setColor(ColorUtils.scaleBrightness(color, 0.3f));
        paint.setShader(null);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(height / 100);
        // The end marks match the extremes of valuepos in drawSliderBitmap: y = 19*height/20 is
        // minValue and y = height/20 is maxValue.
        canvas.drawLine(2 * width / 5, 19 * height / 20, 3 * width / 5, 19 * height / 20, paint);
        canvas.drawLine(2 * width / 5, height / 20, 3 * width / 5, height / 20, paint);
        paint.setStrokeWidth(height / 100);
        // Tick spacing truncates to zero for very small heights; skip the ticks then
        for (float i = height / 20 + 19 * height / 200; i < 19 * height / 20 && 19 * height / 200 > 0; i += 19 * height / 200) {
            canvas.drawLine(width / 2, i, 3 * width / 5, i, paint);
        }
        //Draw maximum and minimum
        paint.setColor(ColorUtils.scaleBrightness(color, 0.1f));
        paint.setStyle(Style.FILL);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setShader(null);
        paint.setTextSize(height / 10);
        // The maximum label goes at top left, and the minimum has its baseline on the bottom edge.
        String mi = Long.toString(minValue);
        String ma = Long.toString(maxValue);
        canvas.drawText(ma, 0, height / 10, paint);
        canvas.drawText(mi, 0, height, paint);
        return bitmap;
    }

    /**
     * Composites the cached scale under a new lever bitmap into a third bitmap and shows it. It
     * needs applyLayout to have set the size, colors and background. It must not run after
     * release, because a recycled bitmap cannot be drawn.
     */
    private void setSliderValue(final double value) {
        ImageView oView;
        Bitmap oImage, nImage;
        Canvas nCanvas;

        oView = (ImageView) view;
        oImage = drawSliderBitmap(width, height, backgroundColor, color, maxValue, minValue, value);
        nImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        nCanvas = new Canvas(nImage);
        nCanvas.drawBitmap(background, 0, 0, null);
        nCanvas.drawBitmap(oImage, 0, 0, null);
        oView.setImageBitmap(nImage);
    }

    @Override
    public final void applyLayout(final Cursor c, final float scaleW, final float scaleH) {
        ImageView oView;
        Bitmap oImage, nImage;
        Canvas nCanvas;

        Log.v("TeslaModbusSCADA", "SliderObjectView:CreateView");
        super.applyLayout(c, scaleW, scaleH);
        // The stored width and height are multiplied by the layout scale factors and truncated to
        // whole pixels.
        height = (int) (c.getInt(c.getColumnIndex("height")) * scaleH);
        width = (int) (c.getInt(c.getColumnIndex("width")) * scaleW);
        backgroundColor = ColorUtils.parseArgb(c.getString(c.getColumnIndex("backgroundcolor")));
        color = ColorUtils.parseArgb(c.getString(c.getColumnIndex("color")));
        // The scale takes backgroundColor as its color. It is drawn once here and reused by every
        // redraw.
        background = drawSliderScale(width, height, backgroundColor, maxValue, minValue);

        oView = (ImageView) view;
        // Until a tag value arrives, the lever is shown at minValue.
        oImage = drawSliderBitmap(width, height, backgroundColor, color, maxValue, minValue, minValue);
        nImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        nCanvas = new Canvas(nImage);
        nCanvas.drawBitmap(background, 0, 0, null);
        nCanvas.drawBitmap(oImage, 0, 0, null);
        oView.setImageBitmap(nImage);
    }

    @Override
    public final void release() {
        background.recycle();
    }

    @Override
    public final void setFunctions() {
        Log.v("TeslaModbusSCADA", "SliderObjectView:SetFunctions");
        view.setOnTouchListener(this);
    }

    @Override
    public final void updateView() {
        ImageView oView;
        double value;
        String temp;

        Log.v("TeslaModbusSCADA", "SliderObjectView:UpdateView");
        super.updateView();
        if (tag != null) {
            oView = (ImageView) view;
            // An empty or missing value is replaced in the tag itself by lowLowLimit before
            // formatting.
            if (tag.getValue() == null || tag.getValue().equals("")) {
                tag.setValue(Long.toString(lowLowLimit));
            }
            temp = formatScaled(tag.getValue());
            // An unparseable scaled value dims the view to half alpha and keeps the last lever. A
            // parsed value restores full alpha and redraws.
            try {
                value = Double.parseDouble(temp);
            } catch (NumberFormatException e) {
                Log.e("TeslaModbusSCADA", "Value=eumin");
                applyAlpha(oView, 127);
                return;
            }
            applyAlpha(oView, 255);
            setSliderValue(value);
        }
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        int w, h;
        double valuepos;
        double value;
        ZoomableRelativeLayout parent;

        // Touch coordinates follow the zoomed parent, so the slider's size is multiplied by the
        // same scale before mapping.
        parent = (ZoomableRelativeLayout) v.getParent();
        w = (int) (width * parent.getScale());
        h = (int) (height * parent.getScale());
        //Allows interaction only on lever
        if (event.getX() > 2 * w / 5) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                    // This inverts drawSliderBitmap's mapping. With h 200, minValue 0 and maxValue
                    // 100, a touch at y 100 gives valuepos 100 and value 100 * 90 / 180 = 50.
                    // Positions within h/20 of either end snap to that end.
                    valuepos = h - event.getY();
                    if (valuepos <= h / 20) {
                        value = minValue;
                    } else if (valuepos >= 19 * h / 20) {
                        value = maxValue;
                    } else {
                        value = minValue + (maxValue - minValue) * (valuepos - h / 20) / (9 * h / 10);
                    }
                    // Down and move events only redraw the lever as a preview; the tag is written
                    // once, on release.
                    setSliderValue(value);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        String formatted = formatUnscaled(Double.toString(value));
                        if (tag == null) {
                            return false;
                        } else if (!TagManager.writeValue(tag, formatted)) {
                            try {
                                if (tag != null) {
                                    value = Double.parseDouble(formatScaled(tag.getValue()));
                                } else {
                                    value = minValue;
                                }
                            } catch (NumberFormatException e) {
                                Log.e("TeslaModbusSCADA", "Value=eumin");
                                value = minValue;
                            }
                            setSliderValue(value);
                        }
                        // The sound plays on each release that has a tag, whether or not the write
                        // succeeded.
                        UiEffects.playButtonHigh();
                    }
                    break;
            }
        }
        return true;
    }
}
