/*
 * Draws a pump icon as a bitmap and swaps between a lit and an unlit copy according to a boolean
 * tag value. applyLayout reads size, colours, display mode and orientation from a layout row. It
 * renders the two bitmaps through createPumpBitmap and shows the unlit one first. updateView then
 * picks a bitmap from the tag's "true"/"false" text and displayMode. release frees both bitmaps,
 * so it belongs after the last updateView.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.util.Log;
import android.widget.ImageView;

import modbus.tesla.util.ColorUtils;

public final class PumpObjectView extends TagObjectView {

    private final String        logTag = "PumpObjectView:";

    /**
     * 0 shows onBitmap for "true" and offBitmap for "false", 1 inverts that; any value that fails
     * to parse falls back to 0.
     */
    private int                 displayMode;

    /**
     * Built once per applyLayout at the final scaled size: onBitmap uses the "color" column and
     * offBitmap the "backgroundcolor" column.
     */
    private Bitmap              onBitmap, offBitmap;

    public PumpObjectView(final Context context) {
        super();
        view = new ImageView(context);
    }

    // size is the orientation of the pump in quarter turns
    public static Bitmap createPumpBitmap(final int color, int width, int height, final int size) {
        // Clamps to at least 1 pixel, because Bitmap.createBitmap rejects zero or negative sizes,
        // which a tiny layout value times a small scale can produce.
        if (width <= 0) width = 1;
        if (height <= 0) height = 1;

        final Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        paint.clearShadowLayer();
        paint.setColor(color);
        paint.setStyle(Style.FILL);

        // Body shading: darkened edges with a white band (-1 is opaque white); the repeated 0.5
        // stop makes the colour change sharply at mid-height instead of blending.
        paint.setShader(new LinearGradient(0, 0, 0, height, intsOf(ColorUtils.scaleBrightness(color, 0.75f), -1, -1,
                                                                   ColorUtils.scaleBrightness(color, 0.75f)),
                                           floatsOf(0f, 0.5f, 0.5f, 1f), TileMode.CLAMP));
        pathBuffer.reset();
        // Left rounded end: a half ellipse in the leftmost fifth, swept 180 degrees from the
        // bottom (90) round to the top, then closed back to the bottom.
        pathBuffer.moveTo(width / 10, height);
        pathBuffer.arcTo(new RectF(0, 0, width / 5, height), 90, 180);
        pathBuffer.lineTo(width / 10, height);
        canvas.drawPath(pathBuffer, paint);

        canvas.drawRect(width / 10, 0, width * 7 / 10, height, paint);

        // Right cap uses the same arc shape mirrored (start 270), in the 13/20 to 15/20 band, with
        // the plain colour in place of white.
        paint.setShader(new LinearGradient(0, 0, 0, height, intsOf(ColorUtils.scaleBrightness(color, 0.75f), color, color,
                                                                   ColorUtils.scaleBrightness(color, 0.75f)),
                                           floatsOf(0f, 0.5f, 0.5f, 1f), TileMode.CLAMP));

        final Path path = new Path();
        path.moveTo(width * 7 / 10, 0);
        path.arcTo(new RectF(width * 13 / 20, 0, width * 15 / 20, height), 270, 180);
        path.lineTo(width * 7 / 10, 0);
        canvas.drawPath(path, paint);

        // The end-block gradient runs the other way for size 2. The later 180 degree turn maps y
        // to height - y, so a start at 8/10 lands at 2/10 on screen, matching size 0. Sizes 1 and
        // 3 use a symmetric gradient where direction has no effect.
        if (size == 0) {
            paint.setShader(new LinearGradient(0, height * 2 / 10, 0, height * 8 / 10,
                                               intsOf(ColorUtils.scaleBrightness(color, 0.75f), color, color,
                                                      ColorUtils.scaleBrightness(color, 0.5f)),
                                               floatsOf(0f, 0.15f, 0.15f, 1f), TileMode.CLAMP));
        } else if (size == 2) {
            paint.setShader(new LinearGradient(0, height * 8 / 10, 0, height * 2 / 10,
                                               intsOf(ColorUtils.scaleBrightness(color, 0.75f), color, color,
                                                      ColorUtils.scaleBrightness(color, 0.5f)),
                                               floatsOf(0f, 0.15f, 0.15f, 1f), TileMode.CLAMP));
        } else {
            paint.setShader(new LinearGradient(0, height * 8 / 10, 0, height * 2 / 10,
                                               intsOf(ColorUtils.scaleBrightness(color, 0.75f), color, color,
                                                      ColorUtils.scaleBrightness(color, 0.75f)),
                                               floatsOf(0f, 0.5f, 0.5f, 1f), TileMode.CLAMP));
        }
        // End block at the far right, from 19/20 of the width to the edge, covering the middle 60
        // percent of the height.
        canvas.drawRect(width * 19 / 20, height * 2 / 10, width, height * 8 / 10, paint);
        // Shading for the two thin strips drawn next, blending colour into white; its direction
        // follows the same size rule as the end block.
        if (size == 0) {
            paint.setShader(new LinearGradient(0, height * 8 / 10, 0, height * 2 / 10, color, -1, TileMode.CLAMP));
        } else if (size == 2) {
            paint.setShader(new LinearGradient(0, height * 2 / 10, 0, height * 8 / 10, color, -1, TileMode.CLAMP));
        } else {
            paint.setShader(new LinearGradient(0, height * 2 / 10, 0, height * 8 / 10,
                                               intsOf(color, -1, -1, color), floatsOf(0f, 0.5f, 0.5f, 1f),
                                               TileMode.CLAMP));
        }
        canvas.drawRect(width * 19 / 20, height / 5, width * 96 / 100, height * 4 / 5, paint);
        canvas.drawRect(width * 99 / 100, height / 5, width, height * 4 / 5, paint);

        // Shaft joining the body (ending near 7/10 width) to the end block, spanning the middle 40
        // percent of the height.
        paint.setShader(new LinearGradient(0, height * 3 / 10, 0, height * 7 / 10,
                                           intsOf(ColorUtils.scaleBrightness(color, 0.5f), color, color,
                                                  ColorUtils.scaleBrightness(color, 0.5f)),
                                           floatsOf(0f, 0.5f, 0.5f, 1f), TileMode.CLAMP));
        canvas.drawRect(width * 29 / 40, height * 3 / 10, width * 19 / 20, height * 7 / 10, paint);

        // Removing the shader makes the five stripes below plain colour; otherwise they would keep
        // the shaft gradient.
        paint.setShader(null);

        // Five stripes, each a tenth of the height, centred at 1/10, 3/10, 5/10, 7/10 and 9/10;
        // with height 100 they cover 5-15, 25-35, 45-55, 65-75 and 85-95.
        canvas.drawRect(width / 10, height * 9 / 20, width * 7 / 10, height * 11 / 20, paint);
        canvas.drawRect(width / 10, height * 5 / 20, width * 7 / 10, height * 7 / 20, paint);
        canvas.drawRect(width / 10, height * 1 / 20, width * 7 / 10, height * 3 / 20, paint);
        canvas.drawRect(width / 10, height * 13 / 20, width * 7 / 10, height * 15 / 20, paint);
        canvas.drawRect(width / 10, height * 17 / 20, width * 7 / 10, height * 19 / 20, paint);

        Bitmap rotatedBitmap;
        // A quarter or three-quarter turn swaps the output's width and height.
        if (size == 0 || size == 2) {
            rotatedBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        } else {
            rotatedBitmap = Bitmap.createBitmap(height, width, Config.ARGB_8888);
        }

        final Canvas rotatedCanvas = new Canvas(rotatedBitmap);
        final Matrix matrix = new Matrix();

        // For 1 or 3 the translation moves the rotated image into the swapped frame: with width 40
        // and height 100 it is (30, -30), so the source centre (20, 50) ends at (50, 20), the
        // centre of the 100x40 result.
        if (size == 1 || size == 3) {
            matrix.setTranslate(height / 2 - width / 2, width / 2 - height / 2);
        }
        // Rotation happens about the source centre before the translation, giving 0, 90, 180 or
        // 270 degrees.
        matrix.preRotate(size * 90, width / 2, height / 2);
        rotatedCanvas.drawBitmap(bitmap, matrix, null);
        return rotatedBitmap;
    }

    @Override
    public final void applyLayout(final Cursor layoutRow, final float scaleX, final float scaleY) {
        Log.v("TeslaModbusSCADA", logTag + "CreateView");
        super.applyLayout(layoutRow, scaleX, scaleY);

        // Layout sizes are scaled to the current screen and truncated to whole pixels.
        final int width = (int) (layoutRow.getInt(layoutRow.getColumnIndex("width")) * scaleX);
        final int height = (int) (layoutRow.getInt(layoutRow.getColumnIndex("height")) * scaleY);
        final int color = ColorUtils.parseArgb(layoutRow.getString(layoutRow.getColumnIndex("color")));
        final int backgroundColor = ColorUtils.parseArgb(layoutRow.getString(layoutRow.getColumnIndex("backgroundcolor")));

        try {
            displayMode = Integer.parseInt(layoutRow.getString(layoutRow.getColumnIndex("display")));
        } catch (final NumberFormatException e) {
            Log.e("TeslaModbusSCADA", logTag + e.toString());
            displayMode = 0;
        }

        int size;
        try {
            size = layoutRow.getInt(layoutRow.getColumnIndex("size"));
        } catch (final NumberFormatException e) {
            Log.e("TeslaModbusSCADA", logTag + e.toString());
            size = 0;
        }

        // For quarter turns the dimensions are passed swapped so the rotated result still matches
        // the layout box: width 100, height 40 and size 1 draws a 40x100 pump that rotates to
        // 100x40.
        if (size == 0 || size == 2) {
            onBitmap = createPumpBitmap(color, width, height, size);
            offBitmap = createPumpBitmap(backgroundColor, width, height, size);
        } else {
            onBitmap = createPumpBitmap(color, height, width, size);
            offBitmap = createPumpBitmap(backgroundColor, height, width, size);
        }

        ((ImageView) view).setImageBitmap(offBitmap);
    }

    @Override
    public final void release() {
        // Needs applyLayout to have run first; otherwise both fields are still null.
        onBitmap.recycle();
        offBitmap.recycle();
    }

    @Override
    public final void updateView() {
        Log.v("TeslaModbusSCADA", logTag + "UpdateView");
        super.updateView();
        if (tag != null) {
            String value;
            value = tag.getValue();
            final ImageView pumpImageView = ((ImageView) view);

            // Only the exact strings "true" and "false" change the image. Any other value keeps
            // the last bitmap and drops alpha to 127, about half opacity.
            if ((value.equals("true") && displayMode == 0) || (value.equals("false") && displayMode == 1)) {
                pumpImageView.setImageBitmap(onBitmap);
                applyAlpha(pumpImageView, 255);
            } else if ((value.equals("true") && displayMode == 1) || (value.equals("false") && displayMode == 0)) {
                pumpImageView.setImageBitmap(offBitmap);
                applyAlpha(pumpImageView, 255);
            } else {
                applyAlpha(pumpImageView, 127);
            }
        }
    }

}
