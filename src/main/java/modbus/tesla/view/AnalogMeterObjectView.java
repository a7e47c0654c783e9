/*
 * Renders a round analog meter into a square bitmap that an ImageView shows. applyLayout reads the
 * scaled size, colors and caption from the layout cursor, and the scale and limits from the
 * object's "value" tag row. It then prebuilds the dial face with ticks and min, middle and max
 * labels, the needle and the center hub. updateView turns the tag text into a percentage of the
 * scale, then redraws dial, rotated needle and hub onto the same canvas, in that order. The static
 * builders share the static paint and path, so each sets the paint's color, style and shader
 * before drawing.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.ImageView;
import modbus.tesla.provider.TagHelper;
import modbus.tesla.util.ColorUtils;

public final class AnalogMeterObjectView extends TagObjectView {
    private final String logPrefix = "AnalogMeterObjectView:";
    /**
     * Side in pixels of the square meter, already multiplied by the display width scale and
     * clamped to at least 2.
     */
    private int width;
    private int color;
    private int backgroundColor;
    private String displayText;

    /**
     * Scale printed on the dial; the needle sweeps from tagMin at the left to tagMax at the right.
     */
    private long tagMin;
    private long tagMax;

    /**
     * Raw range that is mapped onto the dial scale when hasLimits is set; either bound may be the
     * larger.
     */
    private long hiHi = 0L;
    private long loLo = 0L;
    private boolean hasLimits = false;

    /**
     * backgroundBitmap is the finished dial face, bitmap is the composed image given to the
     * ImageView, and canvas draws into bitmap; they are kept so each update only recomposes.
     */
    private Bitmap backgroundBitmap;
    private Bitmap bitmap;
    private Canvas canvas;
    private Bitmap needleBitmap;
    private Bitmap hubBitmap;

    public AnalogMeterObjectView(Context appContext) {
        view = new ImageView(appContext);
    }

    public static Bitmap createNeedle(int color, int width) {
        // The needle is a twentieth of the meter wide and three tenths tall, so its base lands on
        // the dial center when it is placed the way applyLayout and updateView place it; e.g.
        // width 200 gives 10 by 60.
        int w = width * 1 / 20;
        int h = width * 3 / 10;

        // Clamp to 2 so createBitmap never gets a zero size on a tiny meter.
        if (w < 2) {
            w = 2;
        }
        if (h < 2) {
            h = 2;
        }
        Bitmap needleBitmap = Bitmap.createBitmap(w, h,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(needleBitmap);

        // Outline runs from the base out to the left shoulder at a third of the height, up to the
        // tip at top center, down to the right shoulder and back along a base half as wide as the
        // needle.
        pathBuffer.reset();
        pathBuffer.moveTo(w / 4, h);
        pathBuffer.lineTo(0, h / 3);
        pathBuffer.lineTo(w / 2, 0);
        pathBuffer.lineTo(w, h / 3);
        pathBuffer.lineTo(w * 3 / 4, h);
        pathBuffer.lineTo(w / 4, h);

        paint.clearShadowLayer();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        // The gradient ends at half the meter width, below the needle's bottom at three tenths, so
        // the base only gets about 60 percent of the way to half brightness.
        paint.setShader(new LinearGradient(0, 0, 0, width / 2, color,
                ColorUtils.scaleBrightness(color, 0.5f), Shader.TileMode.CLAMP));
        canvas.drawPath(pathBuffer, paint);

        return needleBitmap;
    }

    public static Bitmap createDial(int color, int width, long min, long max,
                                    String displayText) {
        // Clamp so createBitmap never gets a zero size.
        if (width < 2) {
            width = 2;
        }

        Bitmap b = Bitmap.createBitmap(width, width,
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);

        paint.clearShadowLayer();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        // Three nested ovals with alternating white-to-color and color-to-white vertical gradients
        // (-1 is opaque white as an ARGB int) form a raised rim, inset first by a twenty-fifth and
        // then by a tenth of the width.
        paint.setShader(new LinearGradient(0, 0, 0, width, -1, color,
                Shader.TileMode.CLAMP));
        c.drawOval(rectOf(0, 0, width, width), paint);

        paint.setShader(new LinearGradient(0, 0, 0, width, color, -1,
                Shader.TileMode.CLAMP));
        c.drawOval(rectOf(width / 25, width / 25,
                width * 24 / 25, width * 24 / 25), paint);

        paint.setShader(new LinearGradient(0, 0, 0, width, -1, color,
                Shader.TileMode.CLAMP));
        c.drawOval(rectOf(width / 10, width / 10,
                width * 9 / 10, width * 9 / 10), paint);

        // Drop the gradient so ticks and text use the plain color; the stroke width is integer
        // division, so it is 0 on a dial under 100 pixels.
        paint.setShader(null);
        paint.clearShadowLayer();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width / 100);

        // Ticks cover only the upper half: left and right at center height for min and max, one at
        // the top for the midpoint, and two diagonals between them.
        c.drawLine(width / 10, width / 2, width / 5, width / 2, paint);
        c.drawLine(width * 8 / 10, width / 2, width * 9 / 10, width / 2, paint);

        c.drawLine(width / 2, width / 10, width / 2, width / 5, paint);

        c.drawLine(width / 4, width / 4, width * 3 / 10, width * 3 / 10, paint);
        c.drawLine(width * 3 / 4, width / 4, width * 7 / 10, width * 3 / 10, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ColorUtils.scaleBrightness(color, 0.5f));
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(width / 12);

        String text = Long.toString(min);
        c.drawText(text, width / 5, width / 2, paint);

        text = Long.toString(max);
        paint.getTextBounds(text, 0, text.length(), tempRect);
        // The max label is right-aligned to end at four fifths of the width, using its measured
        // bounds.
        c.drawText(text, width * 4 / 5 - tempRect.width(), width / 2, paint);

        // The midpoint is built from halves so min + max cannot overflow a long, and the remainder
        // term adds back the lost half; e.g. min 3, max 5 gives 1 + 2 + (1 + 1) / 2 = 4.
        text = Long.toString(min / 2 + max / 2 + (min % 2 + max % 2) / 2);
        paint.getTextBounds(text, 0, text.length(), tempRect);
        c.drawText(text, width / 2 - tempRect.width() / 2, width / 4, paint);

        text = displayText;
        paint.getTextBounds(text, 0, text.length(), tempRect);
        // The caption is centered horizontally at two thirds of the height, below the hub.
        c.drawText(text, width / 2 - tempRect.width() / 2, width * 2 / 3, paint);

        return b;
    }

    public static Bitmap createHub(int color, int width) {
        // The hub is a tenth of the meter wide, at least 1 pixel, and is drawn centered over the
        // needle pivot; e.g. width 200 gives a 20 pixel circle at (90, 90).
        int w = width / 10;

        if (w <= 0) {
            w = 1;
        }

        Bitmap b = Bitmap.createBitmap(w, w,
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);

        paint.clearShadowLayer();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new LinearGradient(0, 0, 0, w, -1,
                ColorUtils.scaleBrightness(color, 0.5f), Shader.TileMode.CLAMP));
        c.drawCircle(w / 2, w / 2, w / 2, paint);

        return b;
    }

    @Override
    public void applyLayout(Cursor cursor, float displayScaleWidth, float displayScaleHeight) {
        Log.v("TeslaModbusSCADA", logPrefix + "CreateView");

        super.applyLayout(cursor, displayScaleWidth, displayScaleHeight);

        int width = cursor.getInt(cursor.getColumnIndex("width"));
        // The compound assignment truncates the scaled float back to int, e.g. 101 at scale 0.5
        // gives 50.
        width *= displayScaleWidth;
        this.width = width;
        this.color = ColorUtils.parseArgb(cursor.getString(cursor.getColumnIndex("color")));
        this.backgroundColor = ColorUtils.parseArgb(cursor.getString(cursor.getColumnIndex("backgroundcolor")));
        String display = cursor.getString(cursor.getColumnIndex("display"));
        this.displayText = display;

        // If the tag has no row, the scale and limit fields keep their earlier values, which are
        // zero on the first layout.
        Cursor c = TagHelper.getCursorByObjectIdAndTagName(appContext, view.getId(),
                "value");
        if (c.moveToFirst()) {
            this.tagMax = c.getLong(c.getColumnIndex("tagmax"));
            this.tagMin = c.getLong(c.getColumnIndex("tagmin"));
            this.hiHi = c.getLong(c.getColumnIndex("hihi"));
            this.loLo = c.getLong(c.getColumnIndex("lolo"));
            final long digs = c.getLong(c.getColumnIndex("res1"));
            // A positive res1 turns on mapping of the lolo..hihi range onto the dial scale.
            if (digs > 0) {
                hasLimits = true;
            } else {
                hasLimits = false;
            }
        }
        c.close();

        try {
            if (this.width < 2) {
                this.width = 2;
            }

            bitmap = Bitmap.createBitmap(this.width, this.width, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);

            int color = backgroundColor;
            int backgrondColor = this.color;
            // The dial face is painted in the background color; createDial applies its own minimum
            // size of 2.
            backgroundBitmap = createDial(color, width, tagMin, tagMax, displayText);
            canvas.drawBitmap(backgroundBitmap, 0, 0, null);

            needleBitmap = createNeedle(this.color, this.width);
            Matrix matrix = new Matrix();
            // The translate puts the needle's top at a fifth of the width and centers it
            // horizontally, so its bottom sits at the dial center. The pivot is the needle's
            // bottom center, and angle 0 points straight up. For width 200 the translate is (95,
            // 40) and the pivot (5, 60) lands on (100, 100).
            matrix.setTranslate(this.width / 2 - this.width / 40, this.width / 5);
            matrix.preRotate(0, this.width / 40, this.width * 3 / 10);
            canvas.drawBitmap(needleBitmap, matrix, null);

            hubBitmap = createHub(backgroundColor, this.width);
            canvas.drawBitmap(hubBitmap, this.width / 2 - this.width / 20, this.width / 2 - this.width / 20, null);
        } catch (IllegalArgumentException ex) {
            Log.e("TeslaModbusSCADA", logPrefix + ex.toString());
        }

        ImageView _view = (ImageView) view;
        _view.setImageBitmap(bitmap);
    }

    @Override
    public void release() {
        // Recycles all four bitmaps, so updateView must not run afterwards because it draws onto
        // them.
        backgroundBitmap.recycle();
        bitmap.recycle();
        hubBitmap.recycle();
        needleBitmap.recycle();
    }

    @Override
    public void updateView() {
        Log.v("TeslaModbusSCADA", logPrefix + "UpdateView");
        super.updateView();

        if (tag != null) {
            ImageView _view = (ImageView) view;
            // Change needle
            if (tag.getValue() == null || tag.getValue().equals("")) {
                // An absent or empty reading is stored back as tagMin, so the needle rests at the
                // left end.
                tag.setValue(Long.toString(tagMin));
            }

            double value;
            try {
                value = Double.parseDouble(tag.getValue());

                if (hasLimits) {
                    // Clamp into the limit range whichever of hiHi and loLo is larger; when they
                    // are equal, the else branch pins the value to that one number.
                    if (hiHi > loLo) {
                        if (value > hiHi) {
                            value = hiHi;
                        }
                        if (value < loLo) {
                            value = loLo;
                        }
                    } else {
                        if (value > loLo) {
                            value = loLo;
                        }
                        if (value < hiHi) {
                            value = hiHi;
                        }
                    }
                    // Map the lolo..hihi range onto tagmin..tagmax
                    long hd = hiHi - loLo;
                    if (hd != 0) {
                        // e.g. loLo 4, hiHi 20, tagMin 0, tagMax 100: a reading of 12 gives (12 -
                        // 4) * 100 / 16 = 50. A zero span skips the mapping and keeps the clamped
                        // value.
                        value = (value - loLo) * (tagMax - tagMin) / hd + tagMin;
                    }
                }
            } catch (NumberFormatException ex) {
                Log.e("TeslaModbusSCADA", "Value=min");
                // Unparsable text dims the meter to half alpha and leaves the last drawn needle in
                // place.
                this.applyAlpha(_view, 127);
                return;
            }

            this.applyAlpha(_view, 255);
            // value1 is the needle position in percent. Above tagMax it is pinned to 100, and an
            // empty or inverted range gives 0, as does a reading below tagMin.
            long value1 = 0;
            if (value > tagMax) {
                value1 = 100;
            } else if (tagMax - tagMin <= 0 || value < tagMin) {
                value1 = 0;
            } else {
                value1 = (long) ((value - tagMin) * 100.0 / (tagMax - tagMin));
            }

            // Redrawing the dial first wipes out the previous needle.
            canvas.drawBitmap(backgroundBitmap, 0, 0, null);

            Matrix matrix;
            matrix = new Matrix();
            matrix.setTranslate(width / 2 - width / 40, width / 5);
            // The percentage maps to -90 degrees (left) through 0 (up) to +90 (right) in long
            // arithmetic, e.g. 33 percent gives 5940 / 100 = 59, so -31 degrees.
            matrix.preRotate((value1 * 180 / 100) - 90, width / 40, width * 3 / 10);
            canvas.drawBitmap(needleBitmap, matrix, null);

            // The hub goes last so it covers the needle's pivot.
            canvas.drawBitmap(hubBitmap, width / 2 - width / 20, width / 2 - width / 20, null);

            _view.setImageBitmap(bitmap);
        }
    }
}
