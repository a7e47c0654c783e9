/*
 * Draws a valve pictogram into bitmaps and swaps between two colourings of it according to a
 * boolean tag. createValveBitmap paints the valve in a horizontal frame: end flanges, flange
 * stripes, a waisted body, a top bar and a stem. Each part is placed at fixed fractions of the
 * bitmap size and filled with a gradient whose direction depends on orientation 0 to 3. The result
 * is then rotated by orientation × 90 degrees into a new bitmap. applyLayout builds one bitmap in
 * the fill colour and one in the background colour, swapping width and height for odd orientations
 * so the rotated result fits the layout box. updateView shows one or the other according to the
 * tag text and the display mode.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Log;
import android.widget.ImageView;

import modbus.tesla.util.ColorUtils;

public final class ValveObjectView extends TagObjectView {

    private final String logPrefix = "ValveObjectView:";

    private Bitmap valveBitmap;
    private Bitmap backgroundBitmap;
    /**
     * 0 shows the fill-colour valve when the tag reads "true"; 1 shows it when the tag reads
     * "false"; parse failure falls back to 0.
     */
    private int displayMode;

    public ValveObjectView(Context context) {
        super();
        view = new ImageView(context);
    }

    /**
     * All coordinates are integer fractions of the unrotated frame, where slopeHeight is the
     * horizontal size and uPortHeight the vertical size. The examples below use a 100 × 50 frame.
     */
    public static Bitmap createValveBitmap(int fillColor, int slopeHeight, int uPortHeight, int orientation) {

        // Bitmap.createBitmap throws for zero or negative sizes, so each dimension is clamped to
        // at least 1.
        int bitmapWidth = slopeHeight > 0 ? slopeHeight : 1;
        int bitmapHeight = uPortHeight > 0 ? uPortHeight : 1;

        // ARGB_8888 leaves every pixel outside the drawn shapes transparent.
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // end blocks
        paint.clearShadowLayer();
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);

        // Orientations 0 and 2 run the same ramp in opposite directions: fill colour to white at
        // 15%, then white to half-brightness fill. The others use a symmetric ramp with
        // 75%-brightness edges and white at the middle.
        if (orientation == 0) {
            paint.setShader(new LinearGradient(0f, bitmapHeight * 2 / 10, 0f, bitmapHeight * 8 / 10,
                            intsOf(fillColor, Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(fillColor, 0.5f)),
                            floatsOf(0f, 0.15f, 0.15f, 1f), Shader.TileMode.CLAMP)
            );
        } else if (orientation == 2) {
            paint.setShader(new LinearGradient(0f, bitmapHeight * 8 / 10, 0f, bitmapHeight * 2 / 10,
                            intsOf(fillColor, Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(fillColor, 0.5f)),
                            floatsOf(0f, 0.15f, 0.15f, 1f), Shader.TileMode.CLAMP)
            );
        } else {
            paint.setShader(new LinearGradient(0f, bitmapHeight * 8 / 10, 0f, bitmapHeight * 2 / 10,
                            intsOf(ColorUtils.scaleBrightness(fillColor, 0.75f), Color.WHITE, Color.WHITE,
                                    ColorUtils.scaleBrightness(fillColor, 0.75f)), floatsOf(0f, 0.5f, 0.5f, 1f),
                            Shader.TileMode.CLAMP)
            );


        }

        // The flanges are the outer tenths of the width, spanning 1/5 to 4/5 of the height: x 0–10
        // and 90–100, y 10–40.
        canvas.drawRect(0, bitmapHeight / 5, bitmapWidth / 10, bitmapHeight * 4 / 5, paint);
        canvas.drawRect(bitmapWidth * 9 / 10, bitmapHeight / 5, bitmapWidth, bitmapHeight * 4 / 5, paint);

        // end block stripes
        if (orientation == 0) {
            paint.setShader(new LinearGradient(0f, bitmapHeight * 8 / 10, 0f, bitmapHeight * 2 / 10, fillColor,
                    Color.WHITE, Shader.TileMode.CLAMP)
            );
        } else if (orientation == 2) {
            paint.setShader(new LinearGradient(0f, bitmapHeight * 2 / 10, 0f, bitmapHeight * 8 / 10, fillColor,
                    Color.WHITE, Shader.TileMode.CLAMP)
            );
        } else {
            paint.setShader(new LinearGradient(0f, bitmapHeight * 2 / 10, 0f, bitmapHeight * 8 / 10,
                            intsOf(fillColor, Color.WHITE, Color.WHITE, fillColor), floatsOf(0f, 0.5f, 0.5f, 1f),
                            Shader.TileMode.CLAMP)
            );
        }

        // The stripes are the outer fiftieths of each flange; at width 100 they sit at x 0–2,
        // 8–10, 90–92 and 98–100.
        canvas.drawRect(0, bitmapHeight / 5, bitmapWidth / 50, bitmapHeight * 4 / 5, paint);
        canvas.drawRect(bitmapWidth * 4 / 50, bitmapHeight / 5, bitmapWidth / 10, bitmapHeight * 4 / 5, paint);
        canvas.drawRect(bitmapWidth * 9 / 10, bitmapHeight / 5, bitmapWidth * 46 / 50, bitmapHeight * 4 / 5, paint);
        canvas.drawRect(bitmapWidth * 49 / 50, bitmapHeight / 5, bitmapWidth, bitmapHeight * 4 / 5, paint);


        // valve body
        if (orientation == 0) {
            // The body gradient spans 30%–70% of the height, matching the body's outer edges.
            paint.setShader(new LinearGradient(0f, bitmapHeight * 3 / 10, 0f, bitmapHeight * 7 / 10,
                            intsOf(fillColor, Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(fillColor, 0.5f)),
                            floatsOf(0f, 0.15f, 0.15f, 1f), Shader.TileMode.CLAMP)
            );
        } else if (orientation == 2) {
            paint.setShader(new LinearGradient(0f, bitmapHeight * 7 / 10, 0f, bitmapHeight * 3 / 10,
                            intsOf(fillColor, Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(fillColor, 0.5f)),
                            floatsOf(0f, 0.15f, 0.15f, 1f), Shader.TileMode.CLAMP)
            );
        } else {
            paint.setShader(new LinearGradient(0f, bitmapHeight * 7 / 10, 0f, bitmapHeight * 3 / 10,
                            intsOf(ColorUtils.scaleBrightness(fillColor, 0.75f), Color.WHITE, Color.WHITE,
                                    ColorUtils.scaleBrightness(fillColor, 0.75f)), floatsOf(0f, 0.5f, 0.5f, 1f),
                            Shader.TileMode.CLAMP)
            );
        }

        // Reset so that no earlier outline remains in the path. The closed outline pinches from
        // 30%/70% of the height at the ends to 40%/60% between 2/5 and 3/5 of the width. At 100 ×
        // 50 its points are (10,15), (20,15), (40,20), (60,20), (80,15), (90,15), then mirrored
        // below at y 35 and 30.
        pathBuffer.reset();
        pathBuffer.moveTo(bitmapWidth / 10, bitmapHeight * 3 / 10);
        pathBuffer.lineTo(bitmapWidth / 5, bitmapHeight * 3 / 10);
        pathBuffer.lineTo(bitmapWidth * 2 / 5, bitmapHeight * 2 / 5);
        pathBuffer.lineTo(bitmapWidth * 3 / 5, bitmapHeight * 2 / 5);
        pathBuffer.lineTo(bitmapWidth * 4 / 5, bitmapHeight * 3 / 10);
        pathBuffer.lineTo(bitmapWidth * 9 / 10, bitmapHeight * 3 / 10);
        pathBuffer.lineTo(bitmapWidth * 9 / 10, bitmapHeight * 7 / 10);
        pathBuffer.lineTo(bitmapWidth * 4 / 5, bitmapHeight * 7 / 10);
        pathBuffer.lineTo(bitmapWidth * 3 / 5, bitmapHeight * 3 / 5);
        pathBuffer.lineTo(bitmapWidth * 2 / 5, bitmapHeight * 3 / 5);
        pathBuffer.lineTo(bitmapWidth / 5, bitmapHeight * 7 / 10);
        pathBuffer.lineTo(bitmapWidth / 10, bitmapHeight * 7 / 10);
        pathBuffer.lineTo(bitmapWidth / 10, bitmapHeight * 3 / 10);

        canvas.drawPath(pathBuffer, paint);

        // top bar
        if (orientation == 0) {
            // The top bar ramps vertically within the top tenth: half-brightness fill to white in
            // orientation 0, the reverse in orientation 2, and a symmetric ramp otherwise.
            paint.setShader(new LinearGradient(0f, bitmapHeight / 10, 0f, 0f, ColorUtils.scaleBrightness(fillColor, 0.5f),
                    Color.WHITE, Shader.TileMode.CLAMP)
            );
        } else if (orientation == 2) {
            paint.setShader(new LinearGradient(0f, 0f, 0f, bitmapHeight / 10, ColorUtils.scaleBrightness(fillColor, 0.5f),
                    Color.WHITE, Shader.TileMode.CLAMP)
            );
        } else {
            paint.setShader(new LinearGradient(0f, bitmapHeight / 10, 0f, 0f,
                            intsOf(ColorUtils.scaleBrightness(fillColor, 0.75f), Color.WHITE, Color.WHITE,
                                    ColorUtils.scaleBrightness(fillColor, 0.75f)), floatsOf(0f, 0.5f, 0.5f, 1f),
                            Shader.TileMode.CLAMP)
            );
        }

        // The top bar spans x 20%–80% and y 0–10%, which is x 20–80 and y 0–5 at 100 × 50.
        canvas.drawRect(bitmapWidth * 2 / 10, 0, bitmapWidth * 8 / 10, bitmapHeight / 10, paint);

        // stem
        if (orientation == 1) {
            // The stem gradient runs across the stem's width. Orientations 1 and 3 use opposite
            // two-colour ramps; 0 and 2 use the symmetric ramp.
            paint.setShader(new LinearGradient(bitmapWidth * 9 / 20, 0f, bitmapWidth * 11 / 20, 0f,
                            Color.WHITE, ColorUtils.scaleBrightness(fillColor, 0.75f), Shader.TileMode.CLAMP)
            );
        } else if (orientation == 3) {
            paint.setShader(new LinearGradient(bitmapWidth * 11 / 20, 0f, bitmapWidth * 9 / 20, 0f,
                            Color.WHITE, ColorUtils.scaleBrightness(fillColor, 0.75f), Shader.TileMode.CLAMP)
            );
        } else {
            paint.setShader(new LinearGradient(bitmapWidth * 11 / 20, 0f, bitmapWidth * 9 / 20, 0f,
                            intsOf(ColorUtils.scaleBrightness(fillColor, 0.75f), Color.WHITE, Color.WHITE,
                                    ColorUtils.scaleBrightness(fillColor, 0.75f)), floatsOf(0f, 0.5f, 0.5f, 1f),
                            Shader.TileMode.CLAMP)
            );
        }

        // The stem joins the top bar to the body: x 45–55, y 5–20 at 100 × 50.
        canvas.drawRect(bitmapWidth * 9 / 20, bitmapHeight / 10, bitmapWidth * 11 / 20, bitmapHeight * 2 / 5, paint);

        // rotate by orientation * 90 degrees; odd orientations swap width and height
        Bitmap rotatedBitmap;
        if (orientation == 0 ||
                orientation == 2) {
            rotatedBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        } else {
            // Quarter turns swap the output dimensions, so a 100 × 50 frame becomes 50 × 100.
            rotatedBitmap = Bitmap.createBitmap(bitmapHeight, bitmapWidth, Bitmap.Config.ARGB_8888);
        }
        Canvas rotatedCanvas = new Canvas(rotatedBitmap);

        Matrix m = new Matrix();
        if (orientation == 1 ||
                orientation == 3) {
            // preRotate makes the rotation about the source centre apply first, then this shift
            // moves that centre to the target centre. For 100 × 50 at orientation 1, rotating
            // about (50,25) puts the content at x 25–75 and y −25–75; the shift (−25, 25) moves it
            // to x 0–50 and y 0–100.
            m.setTranslate(bitmapHeight / 2 - bitmapWidth / 2, bitmapWidth / 2 - bitmapHeight / 2);
        }
        // Orientations 0 and 2 need no shift because the dimensions are unchanged; 2 turns the
        // image 180 degrees in place.
        m.preRotate(orientation * 90, bitmapWidth / 2, bitmapHeight / 2);
        rotatedCanvas.drawBitmap(bitmap, m, null);

        return rotatedBitmap;
    }

    @Override
    public final void applyLayout(Cursor c, float scaleX, float scaleY) {
        Log.v("TeslaModbusSCADA", logPrefix + "CreateView");
        super.applyLayout(c, scaleX, scaleY);

        // Layout width and height are scaled separately by scaleX and scaleY before being passed
        // as bitmap sizes.
        int slopeHeight = (int) (c.getInt(c.getColumnIndex("width")) * scaleX);
        int uPortHeight = (int) (c.getInt(c.getColumnIndex("height")) * scaleY);

        int fillColor = ColorUtils.parseArgb(c.getString(c.getColumnIndex("color")));
        int backgroundColor =
                ColorUtils.parseArgb(c.getString(c.getColumnIndex("backgroundcolor")));

        try {
            displayMode = Integer.parseInt(c.getString(c.getColumnIndex("display")));
        } catch (NumberFormatException e) {
            Log.e("TeslaModbusSCADA", logPrefix + e.toString());
            displayMode = 0;
        }

        int orientation;
        try {
            // The "size" column holds the orientation, in quarter turns.
            orientation = c.getInt(c.getColumnIndex("size"));
        } catch (NumberFormatException e) {
            Log.e("TeslaModbusSCADA", logPrefix + e.toString());
            orientation = 0;
        }

        // For odd orientations the layout height is passed as the frame width, so after rotation
        // the bitmap matches the layout box again. For example, a 50 × 100 box is drawn as 100 ×
        // 50 and then turned into 50 × 100.
        if (orientation == 0 ||
                orientation == 2) {
            valveBitmap = createValveBitmap(fillColor, slopeHeight, uPortHeight, orientation);
            backgroundBitmap = createValveBitmap(backgroundColor, slopeHeight, uPortHeight, orientation);
        } else {
            valveBitmap = createValveBitmap(fillColor, uPortHeight, slopeHeight, orientation);
            backgroundBitmap = createValveBitmap(backgroundColor, uPortHeight, slopeHeight, orientation);
        }

        ((ImageView) view).setImageBitmap(backgroundBitmap);
    }


    @Override
    public final void release() {
        // Both bitmaps are recycled, so release is expected only after applyLayout has built them.
        valveBitmap.recycle();
        backgroundBitmap.recycle();
    }

    @Override
    public final void updateView() {
        Log.v("TeslaModbusSCADA", logPrefix + "UpdateView");
        super.updateView();

        if (tag != null) {
            ImageView myView = (ImageView) view;
            String value = tag.getValue();
            // && binds tighter than ||. Mode 0 shows the fill-colour valve for "true" and the
            // background valve for "false"; mode 1 swaps the two.
            if (value.equals("true") && displayMode == 0 || value.equals("false") && displayMode == 1) {
                myView.setImageBitmap(valveBitmap);
                applyAlpha(myView, 0xff);
            } else if (value.equals("true") && displayMode == 1 || value.equals("false") && displayMode == 0) {
                myView.setImageBitmap(backgroundBitmap);
                applyAlpha(myView, 0xff);
            } else {
                // Any other tag text or mode dims the view to half alpha and keeps the bitmap last
                // shown.
                applyAlpha(myView, 0x7f);
            }
        }
    }
}
