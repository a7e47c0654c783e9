/*
 * Renders a labeled push button that writes a constant to its tag. applyLayout draws the button
 * once from the row's size, colors and name, and reads display. After setFunctions attaches the
 * click listener, each click with a bound tag runs the scale animation if one is set, writes
 * "true" or "false" through TagManager and plays the press sound.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import modbus.tesla.client.TagManager;
import modbus.tesla.util.ColorUtils;
import modbus.tesla.util.UiEffects;

public final class ClickButtonObjectView extends TagObjectView implements View.OnClickListener {
    private final String logPrefix ="ClickButtonObjectView:";
    private int display;

    public ClickButtonObjectView(Context context) {
        view = new ImageView(context);
    }

    @Override
    public void applyLayout(Cursor c, float k_x, float k_y) {
        Log.v("TeslaModbusSCADA", logPrefix +"CreateView");
        super.applyLayout(c, k_x, k_y);
        ImageView imageView = (ImageView) view;

        //Параметры для отрисовки
        int width = (int) (c.getInt(c.getColumnIndex("width")) * k_x);
        int height = (int) (c.getInt(c.getColumnIndex("height")) * k_y);
        int backgroundColor = ColorUtils.parseArgb(c.getString(c.getColumnIndex("backgroundcolor")));
        int color = ColorUtils.parseArgb(c.getString(c.getColumnIndex("color")));
        String name = c.getString(c.getColumnIndex("name"));

        Bitmap bitmap = drawButton(width, height, backgroundColor, color, name);
        imageView.setImageBitmap(bitmap);

        // A non-numeric display falls back to 0, the mode that writes "true".
        try {
            display = Integer.parseInt(c.getString(c.getColumnIndex("display")));
        } catch (NumberFormatException ex) {
            Log.e("TeslaModbusSCADA", logPrefix + ex.toString());
            display = 0;
        }
    }
    
    @Override
    public void setFunctions() {
    	Log.v("TeslaModbusSCADA", logPrefix +"SetFunctions");
        // Clicks are handled only once setFunctions has run, which addChildViews-style setup does
        // after applyLayout.
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Log.v("TeslaModbusSCADA", logPrefix +"onClick");
        // Without a bound tag, a click does nothing: no animation, write or sound.
        if (tag != null) {
            ImageView imageView = (ImageView) view;
            
            //Анимация
            if (UiEffects.scaleAnim != null) {
                imageView.startAnimation(UiEffects.scaleAnim);
            }
            
            //Обработка значения
            String value = display == 0 ? "true" : "false";
            TagManager.writeValue(tag, value);
            
            //Звуки
            UiEffects.playButtonPress();
        }
    }

    /**
     * Draws a rounded button with a two-tone fill, a darker outline and the name centered
     * horizontally. Example: height 60 gives corner radius 6, stroke 3, text size 30 and baseline
     * 40.
     */
    public static Bitmap drawButton(int width, int height, int backgroundColor, int color, String name) {
        if (width <= 0) width = 1;
        if (height <= 0) height = 1;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        //Фон
        paint.clearShadowLayer();
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        // The doubled 0.5 stop splits the fill sharply: the top half fades from white to 85%
        // brightness, the bottom half from 85% to 50%.
        paint.setShader(new LinearGradient(0, 0, 0, height, intsOf(Color.WHITE, ColorUtils.scaleBrightness(backgroundColor, 0.85F), ColorUtils.scaleBrightness(backgroundColor, 0.85F), ColorUtils.scaleBrightness(backgroundColor, 0.5F)), floatsOf(0.0F, 0.5F, 0.5F, 1.0F), Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, width, height), height/10, height/10, paint);
        //Обводка
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(height/20);
        paint.setShader(new LinearGradient(0, 0, 0, height, backgroundColor, ColorUtils.scaleBrightness(backgroundColor, 0.5F), Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, width, height), height/10, height/10, paint);
        //Текст
        paint.setTextSize(height/2);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        // The shared paint keeps this shadow until another draw method clears it.
        paint.setShadowLayer(1.0F, 1.0F, 1.0F, Color.BLACK);
        paint.setColor(color);
        paint.getTextBounds(name, 0, name.length(), tempRect);
        canvas.drawText(name, width/2 - tempRect.width()/2, 2*height/3, paint);
        return bitmap;
    }

}
