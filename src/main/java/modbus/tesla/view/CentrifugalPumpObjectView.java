/*
 * Displays a centrifugal pump bound to a boolean tag. applyLayout draws two pump bitmaps once, one
 * in the object color for on and one in the background color for off, with size giving the
 * rotation in quarter turns. updateView then only swaps between them by the tag value, and release
 * frees both. drawPump is static and builds its picture from PipeObjectView and FanObjectView
 * bitmaps plus the shared paint.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.Log;
import android.widget.ImageView;

import modbus.tesla.util.ColorUtils;

public final class CentrifugalPumpObjectView extends TagObjectView {
    private final String logPrefix ="CentrifugalPumpObjectView:";
    private Bitmap onBitmap;
    private Bitmap offBitmap;
    private int display;

    public CentrifugalPumpObjectView(Context context) {
        view = new ImageView(context);
    }

    @Override
    public void applyLayout(Cursor c, float k_x, float k_y) {
        Log.v("TeslaModbusSCADA", logPrefix +"CreateView");
        super.applyLayout(c, k_x, k_y);

        int width = (int) (c.getInt(c.getColumnIndex("width")) * k_x);
        int height = (int) (c.getInt(c.getColumnIndex("height")) * k_y);
        int color = ColorUtils.parseArgb(c.getString(c.getColumnIndex("color")));
        int backgroundColor = ColorUtils.parseArgb(c.getString(c.getColumnIndex("backgroundcolor")));
        try {
            display = Integer.parseInt(c.getString(c.getColumnIndex("display")));
        } catch (NumberFormatException ex) {
            Log.e("TeslaModbusSCADA", logPrefix + ex.toString());
            display = 0;
        }
        int size;
        try {
            size = c.getInt(c.getColumnIndex("size"));
        } catch (NumberFormatException ex) {
            Log.e("TeslaModbusSCADA", logPrefix + ex.toString());
            size = 0;
        }
        // Odd sizes are turns of 90 or 270 degrees, so the pump is drawn with width and height
        // swapped and comes back rotated to the box size. Example: a 100x200 box with size 1 draws
        // a 200x100 pump and returns 100x200.
        if (size == 0 || size == 2) {
            onBitmap = drawPump(color, width, height, size);
            offBitmap = drawPump(backgroundColor, width, height, size);
        } else {
            onBitmap = drawPump(color, height, width, size);
            offBitmap = drawPump(backgroundColor, height, width, size);
        }
        ((ImageView) view).setImageBitmap(offBitmap);
    }

    @Override
    public void release() {
        onBitmap.recycle();
        offBitmap.recycle();
    }

    @Override
    public void updateView() {
        Log.v("TeslaModbusSCADA", logPrefix + "UpdateView");
        super.updateView();
        if (tag != null) {
            ImageView imageView = (ImageView) view;
            String value = tag.getValue();
            // display 1 inverts the mapping; any value other than "true" or "false" keeps the
            // current image at half opacity.
            if (value.equals("true") && display==0 || value.equals("false") && display==1) {
                imageView.setImageBitmap(onBitmap);
                applyAlpha(imageView, 255);
            } else if (value.equals("true") && display==1|| value.equals("false") && display==0) {
                imageView.setImageBitmap(offBitmap);
                applyAlpha(imageView, 255);
            } else {
                applyAlpha(imageView, 127);
            }
        }
    }

    /**
     * Layers the motor pipe, housing ring, black disk, impeller, casing pipe and hub, all centered
     * at (width/2, height/2 + height/20), then rotates the result by size quarter turns. Example:
     * height 100 gives center y 55, housing radius 45, black disk radius 36, a 64-pixel impeller
     * with top 23, and hub radius 25.
     */
    public static Bitmap drawPump(int color, int width, int height, int size) {
        if (width <= 0) width = 1;
        if (height <= 0) height = 1;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        //Электродвигатель
        canvas.drawBitmap(PipeObjectView.createPipeBitmap(color, width, height, 1, 2), 0, (-height/5), null);
        //Корпус насоса
        paint.clearShadowLayer();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        // The repeated 0.9 stop makes a sharp white band between 80% and 100% of the radius,
        // ending in a darker edge color.
        paint.setShader(new RadialGradient(width/2, height/2 + height/20, height * 9/20, intsOf(ColorUtils.scaleBrightness(color, 0.75F), Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.75F)), floatsOf(0.8F, 0.9F, 0.9F, 1.0F), Shader.TileMode.CLAMP));
        canvas.drawCircle(width/2, height/2 + height/20, height * 9/20, paint);
        paint.setShader(null);
        // With the shader cleared, this disk is plain black and covers the ring's inner 80%.
        canvas.drawCircle(width/2, height/2 + height/20, height * 9/25, paint);
        //Рабочее колесо
        Bitmap rotor = FanObjectView.createFanBitmap(color, height * 16/25, height * 16/25);
        canvas.drawBitmap(rotor, width/2 - height * 8/25, height * 11/20 - height * 8/25, null);
        //Кожух
        canvas.drawBitmap(PipeObjectView.createPipeBitmap(color, width, height, 1, 0), 0, height/20, null);
        //Втулка
        paint.setShader(new RadialGradient(width/2, height/2 + height/20, height * 5/20, intsOf(ColorUtils.scaleBrightness(color, 0.75F), Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.75F)), floatsOf(0.0F, 0.1F, 0.1F, 1.0F), Shader.TileMode.CLAMP));
        canvas.drawCircle(width/2, height/2 + height/20, height * 5/20, paint);
        //Перевернем, если нужно
        Bitmap rotated;
        if (size == 0 || size == 2) {
            rotated = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } else {
            rotated = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);
        }
        Canvas rotatedCanvas = new Canvas(rotated);
        Matrix matrix = new Matrix();
        // preRotate applies the turn about the source center first; the translation then moves
        // that center to the middle of the swapped bitmap.
        if (size==1||size==3) {
            matrix.setTranslate(height/2 - width/2, width/2 - height/2);
        }
        matrix.preRotate(size * 90, width/2, height/2);
        rotatedCanvas.drawBitmap(bitmap, matrix, null);
        return rotated;
    }

}
