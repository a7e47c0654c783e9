/*
 * Shows an outlined triangle, oval or rectangle bound to a boolean tag. applyLayout draws the
 * chosen shape twice, in the object color and in the background color, and starts with the
 * background one. updateView switches between them by the tag value, and release recycles both.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.widget.ImageView;

import modbus.tesla.util.ColorUtils;

public final class ContourObjectView extends TagObjectView {
    private final String logPrefix ="ContourObjectView:";
    private Bitmap onBitmap;
    private Bitmap offBitmap;

    public ContourObjectView(Context context) {
        view = new ImageView(context);
    }

    @Override
    public void applyLayout(Cursor c, float k_x, float k_y) {
        Log.v("TeslaModbusSCADA", logPrefix +"CreateView");
        super.applyLayout(c, k_x, k_y);

        //Параметры для отрисовки
        int width = (int) (c.getInt(c.getColumnIndex("width")) * k_x);
        int height = (int) (c.getInt(c.getColumnIndex("height")) * k_y);
        int color = ColorUtils.parseArgb(c.getString(c.getColumnIndex("color")));
        int backgroundColor = ColorUtils.parseArgb(c.getString(c.getColumnIndex("backgroundcolor")));
        int display;
        // A non-numeric display falls back to 0, the triangle.
        try {
            display = Integer.parseInt(c.getString(c.getColumnIndex("display")));
        } catch (NumberFormatException ex) {
            Log.e("TeslaModbusSCADA", logPrefix + ex.toString());
            display = 0;
        }

        onBitmap = drawContour(color, width, height, display);
        offBitmap = drawContour(backgroundColor, width, height, display);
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
            // Any value besides "true" and "false" keeps the last image at half opacity.
            if (value.equals("true")) {
                imageView.setImageBitmap(onBitmap);
                applyAlpha(imageView, 255);
            } else if (value.equals("false")) {
                imageView.setImageBitmap(offBitmap);
                applyAlpha(imageView, 255);
            } else {
                applyAlpha(imageView, 127);
            }
        }
    }

    /**
     * Strokes the outline with width height/20; display values other than 0, 1 or 2 return an
     * empty transparent bitmap.
     */
    public static Bitmap drawContour(int color, int width, int height, int display) {
        if (width <= 0) width = 1;
        if (height <= 0) height = 1;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        //Фигура
        switch (display) {   //0 треугольник, 1 овал, 2 прямоугольник
            case 0:
                paint.clearShadowLayer();			//Очистить тени
                paint.setColor(color);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(height/20);
                paint.setShader(null);
                pathBuffer.reset();
                // Points are inset by height/40, half the stroke width, and the far edges by one
                // more pixel, since the last pixel index is width-1 or height-1; this keeps the
                // stroke inside the bitmap. Example: height 80 gives stroke 4, inset 2 and bottom
                // y 77.
                pathBuffer.moveTo(0 + height/40, height - height/40 - 1);
                // The apex x is also shifted left by the inset.
                pathBuffer.lineTo(width/2 - height/40, 0 + height/40);
                pathBuffer.lineTo(width - height/40 - 1, height - height/40 - 1);
                pathBuffer.lineTo(0 + height/40, height - height/40 - 1);
                canvas.drawPath(pathBuffer, paint);
                break;
            case 1:
                paint.clearShadowLayer();			//Очистить тени
                paint.setColor(color);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(height/20);
                paint.setShader(null);
                // The oval is inset by a full stroke width on each side.
                canvas.drawOval(rectOf(0 + height/20, 0 + height/20, width - height/20, height - height/20 - 1), paint);
                break;
            case 2:
                paint.clearShadowLayer();			//Очистить тени
                paint.setColor(color);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(height/20);
                paint.setShader(null);
                // Same half-stroke inset as the triangle: height 80 and width 120 give the
                // rectangle (2, 2) to (117, 77).
                canvas.drawRect(0 + height/40, 0 + height/40, width - height/40 - 1, height - height/40 - 1, paint);
                break;
        }
        return bitmap;
    }

}
