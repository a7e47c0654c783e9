/*
 * Draws a bar gauge whose fill rises from the bottom with a tag value, then turns the picture by a
 * number of quarter turns. applyLayout reads the scaled size, colors and turn count, plus the
 * tagmin..tagmax scale from the object's value tag, using 0..100 when that tag has no row, and
 * shows an empty bar. updateView parses the tag text to a whole number and builds a fresh bitmap
 * on every call. For one or three quarter turns, width and height are swapped before building, so
 * the turned image matches the configured size.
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
import android.util.Log;
import android.widget.ImageView;
import modbus.tesla.provider.TagHelper;
import modbus.tesla.util.ColorUtils;

public final class BarGraphObjectView extends TagObjectView {
    private final String logPrefix = "BarObjectView:";
    private int width;
    private int height;
    private int color;
    private int backgroundColor;
    /**
     * Number of quarter turns, read from the size column; 0 and 2 keep upright proportions, while
     * 1 and 3 swap them.
     */
    private int size;

    private long tagMin;
    private long tagMax;
    private Context context;

    public BarGraphObjectView(Context appContext) {
        view = new ImageView(appContext);
        this.context = appContext;
    }

    public static Bitmap createBarBitmap(int width, int height,
                                         int backgroundColor, int color, long min, long max, long tagValue, int size) {

        // fvalue is the y of the fill's top edge: height (empty) below min, 0 (full) above max,
        // otherwise proportional from the bottom in long arithmetic. With min 0, max 100, height
        // 200 and value 25 it is 200 - 25 * 200 / 100 = 150.
        float fvalue;
        if (tagValue < min) {
            fvalue = height;
        } else if (tagValue > max) {
            fvalue = 0;
        } else {
            if (max - min == 0) {
                fvalue = 0;
            } else {
                fvalue = height - ((tagValue - min) * height / (max - min));
            }
        }
        // Clamp so createBitmap never gets a zero size.
        if (width <= 0) {
            width = 1;
        }
        if (height <= 0) {
            height = 1;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        paint.clearShadowLayer();
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        // The background darkens to half brightness at the middle and back out for a cylindrical
        // look; the fill below uses the same stops with white at the center.
        paint.setShader(new LinearGradient(0, 0, width, 0, intsOf(
                backgroundColor, ColorUtils.scaleBrightness(backgroundColor, 0.5f),
                ColorUtils.scaleBrightness(backgroundColor, 0.5f), backgroundColor),
                floatsOf(0, 0.5f, 0.5f, 1), Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, paint);

        paint.setColor(color);
        paint.setShader(new LinearGradient(0, 0, width, 0, intsOf(
                ColorUtils.scaleBrightness(color, 0.65f), -1, -1,
                ColorUtils.scaleBrightness(color, 0.65f)), floatsOf(0, 0.5f, 0.5f, 1),
                Shader.TileMode.CLAMP));
        canvas.drawRect(0, fvalue, width, height, paint);

        // Border stroke a tenth of the width wide, shaded top to bottom from 75 to 25 percent
        // brightness.
        paint.setColor(backgroundColor);
        paint.setShader(new LinearGradient(0, 0, 0, height, ColorUtils.scaleBrightness(
                backgroundColor, 0.75f), ColorUtils.scaleBrightness(backgroundColor, 0.25f),
                Shader.TileMode.CLAMP));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width / 10);
        canvas.drawRect(0, 0, width, height, paint);

        Bitmap b2;
        // For a quarter or three-quarter turn, the output bitmap has its sides swapped.
        if (size == 0 || size == 2) { //0 or 180
            b2 = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
        } else { //90 or 270
            b2 = Bitmap.createBitmap(height, width,
                    Bitmap.Config.ARGB_8888);
        }
        Canvas c2 = new Canvas(b2);
        Matrix m2 = new Matrix();
        if (size == 1 || size == 3) {
            // Keep the rotated bar centered in the swapped bitmap
            m2.setTranslate(height / 2 - width / 2, width / 2
                    - height / 2);
        }
        // Rotates about the source center, and the translate then moves that center to the center
        // of the swapped bitmap; e.g. a 20 by 100 bar is shifted by (40, -40).
        m2.preRotate(size * 90, width / 2, height / 2);
        c2.drawBitmap(bitmap, m2, null);

        return b2;
    }

    @Override
    public void applyLayout(Cursor cursor, float displayScaleWidth, float displayScaleHeight) {
        Log.v("TeslaModbusSCADA", logPrefix + "CreateView");

        super.applyLayout(cursor, displayScaleWidth, displayScaleHeight);
        int width = cursor.getInt(cursor.getColumnIndex("width"));
        // The compound assignment truncates the scaled value back to int.
        width *= displayScaleWidth;
        this.width = width;
        int height = cursor.getInt(cursor.getColumnIndex("height"));
        height *= displayScaleHeight;
        this.height = height;
        this.color = ColorUtils.parseArgb(cursor.getString(cursor.getColumnIndex("color")));
        this.backgroundColor = ColorUtils.parseArgb(cursor.getString(cursor.getColumnIndex("backgroundcolor")));

        Cursor c = TagHelper.getCursorByObjectIdAndTagName(context, view.getId(),
                "value");
        if (c.moveToFirst()) {
            this.tagMax = c.getLong(c.getColumnIndex("tagmax"));
            this.tagMin = c.getLong(c.getColumnIndex("tagmin"));
        } else {
            // With no tag row, the bar uses a 0..100 scale.
            this.tagMax = 100;
            this.tagMin = 0;
        }
        c.close();

        try {
            // If reading fails with NumberFormatException, the bar is drawn without a turn.
            size = cursor.getInt(cursor.getColumnIndex("size"));
        } catch (NumberFormatException ex) {
            Log.e("TeslaModbusSCADA", logPrefix + ex.toString());
            size = 0;
        }

        Bitmap bitmap;
        if (size == 0 || size == 2) { //0 or 180
            // The first image shows tagMin, which is an empty bar.
            bitmap = createBarBitmap(width, height, backgroundColor, color, tagMin, tagMax, tagMin, size);
        } else { //90 or 270
            bitmap = createBarBitmap(height, width, backgroundColor, color, tagMin, tagMax, tagMin, size);
        }
        ImageView _view = (ImageView) view;
        _view.setImageBitmap(bitmap);
    }

    @Override
    public void updateView() {
        Log.v("TeslaModbusSCADA", logPrefix + "UpdateView");
        super.updateView();
        if (tag != null) {
            ImageView _view = (ImageView) view;

            Bitmap bitmap;
            // Change value
            if (tag.getValue() == null || tag.getValue().equals("")) {
                // An absent or empty reading is stored back as tagMin.
                tag.setValue(Long.toString(tagMin));
            }

            long value;
            try {
                String s = tag.getValue();
                // The fraction is cut off at the last period, so 42.9 becomes 42 and -0.5 becomes
                // 0; text with other characters or two periods fails and dims the view.
                int periodPosition = s.lastIndexOf(".");
                value = Long
                        .parseLong(periodPosition >= 0 ? s.substring(0,
                                periodPosition) : s);
            } catch (NumberFormatException ex) {
                Log.e("TeslaModbusSCADA", "Value=min");
                // On a parse failure the previous bar stays, drawn at half alpha.
                this.applyAlpha(_view, 127);
                return;
            }
            this.applyAlpha(_view, 255);
            if (size == 0 || size == 2) {
                bitmap = createBarBitmap(width, height, backgroundColor, color, tagMin, tagMax, value, size);
            } else {
                bitmap = createBarBitmap(height, width, backgroundColor, color, tagMin, tagMax, value, size);
            }
            _view.setImageBitmap(bitmap);
        }
    }
}
