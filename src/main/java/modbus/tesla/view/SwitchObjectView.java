/*
 * Shows a boolean tag as a switch symbol: a straight line in the color column for one state, and
 * an opened switch in the backgroundcolor column for the other. applyLayout draws both bitmaps
 * once, rotated by the quarter turns stored in the size column, and shows the open symbol first.
 * updateView then picks one of them from the tag's text value, and display inverts the choice.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint.Style;
import android.util.Log;
import android.widget.ImageView;

import modbus.tesla.util.ColorUtils;

/**
 * Display an TagObjectView instance as a Switch!
 */
public final class SwitchObjectView extends TagObjectView {
    /**
     * Logging tag.
     */
    private final String logTag = "SwitchObjectView:";

    /**
     * Display value.
     */
    private int display;

    /**
     * Bitmap image representing the on state of Switch.
     */
    private Bitmap onBitmap;

    /**
     * Bitmap image representing the off state of Switch.
     */
    private Bitmap offBitmap;

    public SwitchObjectView(final Context context) {
        super();
        view = new ImageView(context);
    }

    /**
     * Draws a lead from the left edge to a third of the width, a blade rising from 19/60 of the
     * width at mid height to the top edge at 2/3, and a lead from 2/3 to the right edge. It then
     * turns the drawing by rotation quarter turns. For rotation 1 or 3 the result swaps sides, and
     * the translation moves the source center onto the new center. With width 120 and height 40
     * the shift is (-40, 40), so (60, 20) lands at (20, 60).
     */
    public static Bitmap createSwitchBitmap(final int color, int width, int height, final int rotation) {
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
        paint.clearShadowLayer();
        paint.setColor(color);
        paint.setStyle(Style.STROKE);
        // The stroke is a tenth of the drawing frame's height, which for rotations 1 and 3 is the
        // box's width.
        paint.setStrokeWidth(height / 10);
        paint.setShader(null);
        //Draw lines
        canvas.drawLine(0, height / 2, width / 3, height / 2, paint);
        canvas.drawLine(19 * width / 60, height / 2, 2 * width / 3, 0, paint);
        canvas.drawLine(2 * width / 3, height / 2, width, height / 2, paint);

        Bitmap rotated = rotation == 0 || rotation == 2 ? Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) : Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);
        Canvas rotatedCanvas = new Canvas(rotated);
        Matrix m = new Matrix();
        if (rotation == 1 || rotation == 3) {
            m.setTranslate(height / 2 - width / 2, width / 2 - height / 2);
        }
        m.preRotate(90 * rotation, width / 2, height / 2);
        rotatedCanvas.drawBitmap(bitmap, m, null);
        return rotated;
    }

    /**
     * Uses the same size guard and rotation steps as createSwitchBitmap, around a single line
     * across the full width at mid height.
     */
    private static Bitmap createLineBitmap(final int color, int width, int height, final int rotation) {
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
        paint.clearShadowLayer();
        paint.setColor(color);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(height / 10);
        paint.setShader(null);
        //Draw line
        canvas.drawLine(0, height / 2, width, height / 2, paint);

        Bitmap rotated = rotation == 0 || rotation == 2 ? Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) : Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);
        Canvas rotatedCanvas = new Canvas(rotated);
        Matrix m = new Matrix();
        if (rotation == 1 || rotation == 3) {
            m.setTranslate(height / 2 - width / 2, width / 2 - height / 2);
        }
        m.preRotate(90 * rotation, width / 2, height / 2);
        rotatedCanvas.drawBitmap(bitmap, m, null);
        return rotated;
    }

    @Override
    public final void applyLayout(final Cursor c, final float scaleW, final float scaleH) {
        ImageView oView;
        int width, height;
        int onColor;
        int offColor;
        int rotation;

        Log.v("TeslaModbusSCADA", "SwitchObjectView:CreateView");
        super.applyLayout(c, scaleW, scaleH);

        width = (int) (c.getInt(c.getColumnIndex("width")) * scaleW);
        height = (int) (c.getInt(c.getColumnIndex("height")) * scaleH);
        onColor = ColorUtils.parseArgb(c.getString(c.getColumnIndex("color")));
        offColor = ColorUtils.parseArgb(c.getString(c.getColumnIndex("backgroundcolor")));
        try {
            // A display value that is not an integer falls back to 0, the non-inverted mapping.
            display = Integer.parseInt(c.getString(c.getColumnIndex("display")));
        } catch (NumberFormatException e) {
            Log.e("TeslaModbusSCADA", logTag + e.toString());
            display = 0;
        }
        try {
            // The size column holds the rotation in 90-degree quarter turns.
            rotation = c.getInt(c.getColumnIndex("size"));
        } catch (NumberFormatException e) {
            Log.e("TeslaModbusSCADA", logTag + e.toString());
            rotation = 0;
        }
        // For quarter turns 1 and 3 the box's sides are passed swapped, so the rotated result
        // again fills the box. A box 40 wide and 120 tall with rotation 1 is drawn at 120 by 40
        // and turned to 40 by 120.
        if (rotation == 0 || rotation == 2) {
            onBitmap = createLineBitmap(onColor, width, height, rotation);
            offBitmap = createSwitchBitmap(offColor, width, height, rotation);
        } else {
            onBitmap = createLineBitmap(onColor, height, width, rotation);
            offBitmap = createSwitchBitmap(offColor, height, width, rotation);
        }
        oView = (ImageView) view;
        // The open symbol stays shown until updateView sees a value.
        oView.setImageBitmap(offBitmap);
    }

    @Override
    public final void release() {
        // Both bitmaps exist only from applyLayout, so updateView must not run after this.
        onBitmap.recycle();
        offBitmap.recycle();
    }

    @Override
    public final void updateView() {
        ImageView oView;
        String temp;

        Log.v("TeslaModbusSCADA", "SwitchObjectView:UpdateView");
        super.updateView();
        if (tag != null) {
            oView = (ImageView) view;
            temp = tag.getValue();
            // display 0 shows the line for "true" and the open symbol for "false", and display 1
            // swaps them. Any other value, or a display other than 0 or 1, keeps the current
            // bitmap and dims it to half alpha.
            if ((temp.equals("true") && display == 0) || (temp.equals("false") && display == 1)) {
                oView.setImageBitmap(onBitmap);
                applyAlpha(oView, 255);
            } else if ((temp.equals("true") && display == 1) || (temp.equals("false") && display == 0)) {
                oView.setImageBitmap(offBitmap);
                applyAlpha(oView, 255);
            } else {
                applyAlpha(oView, 127);
            }
        }
    }
}
