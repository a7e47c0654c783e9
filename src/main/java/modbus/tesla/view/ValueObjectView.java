/*
 * Shows a tag's scaled value as text with a suffix, rendered into a bitmap for an ImageView.
 * applyLayout reads the suffix, font choice, colour and text size, and shows "N/A" as a
 * placeholder. updateView redraws the text whenever a formatted value exists, and otherwise
 * half-dims the last image. Text is drawn either in a digital typeface loaded from the app's font
 * asset or in the default typeface.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.ImageView;

import modbus.tesla.util.ColorUtils;

public final class ValueObjectView extends TagScaledObjectView {
    private String displayText;
    private int textSize;
    private int color;
    private boolean useDigitalFont = true;
    private final String logTag10 = "ValueObjectView:";

    /**
     * Static, so all instances share it; each constructor reloads it from the asset.
     */
    private static Typeface typeface;

    public ValueObjectView(final Context context) {
        view = new ImageView(context);
        typeface = Typeface
                .createFromAsset(context.getAssets(), "fonts/DS-DIGIB.TTF");
    }

    /**
     * The bitmap width is the measured text width times 1.1 plus 5, so 100 px of text gives 115.
     * The height equals the text size, with the baseline three quarters of the way down. Both
     * sizes are raised to at least 1.
     */
    private static Bitmap createTextBitmap(final int initTextSize, final int color,
            final String initText, final String extraText, final boolean useDigitalFont) {
        paint.clearShadowLayer();
        paint.setShader(null);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        // A one-pixel black drop shadow, offset down and right.
        paint.setShadowLayer(1F, 1F, 1F, Color.BLACK);
        paint.setTextSize(initTextSize);
        if (useDigitalFont)
            paint.setTypeface(ValueObjectView.typeface);
        else
            paint.setTypeface(Typeface.DEFAULT);

        // String.valueOf turns a null value into the text "null" rather than failing.
        final String text = new StringBuilder(String.valueOf(initText)).append(extraText)
                .toString();
        paint.getTextBounds(text, 0, text.length(), tempRect);
        int textBitmapWidth = (int) (tempRect.width() * 1.1) + 5;
        if (textBitmapWidth <= 0)
            textBitmapWidth = 1;
        int textBitmapHeight = initTextSize;
        if (textBitmapHeight <= 0)
            textBitmapHeight = 1;
        final Bitmap textBitmap = Bitmap.createBitmap(textBitmapWidth,
                textBitmapHeight, Bitmap.Config.ARGB_8888);
        new Canvas(textBitmap).drawText(text, 0, textBitmapHeight * 3 / 4, paint);
        return textBitmap;
    }

    @Override
    public final void applyLayout(final Cursor cursor, final float xScale, final float yScale) {
        Log.v("TeslaModbusSCADA", logTag10 + "CreateView");
        super.applyLayout(cursor, xScale, yScale);

        displayText = cursor.getString(cursor
                .getColumnIndex("display"));
        final String useDigitalFontString = cursor.getString(cursor
                .getColumnIndex("name"));
        // Only the exact string "Normal" selects the default typeface; anything else keeps the
        // digital one.
        if (useDigitalFontString.equals("Normal"))
            useDigitalFont = false;
        color = ColorUtils.parseArgb(cursor.getString(cursor
                .getColumnIndex("color")));
        final int baseTextSize = cursor.getInt(cursor
                .getColumnIndex("size"));
        textSize = cursor.getInt(cursor
                .getColumnIndex("height"));

        // Text size comes from the "height" column, or else 1.5 times "size", or else 20, and is
        // then scaled by yScale; "size" 16 with yScale 2 gives 48.
        if (textSize == 0) {
            if (baseTextSize > 0)
                textSize = (int) (baseTextSize * 1.5);
            else
                textSize = 20;
        }
        textSize = (int) (textSize * yScale);

        final ImageView iv2 = (ImageView) view;
        // The placeholder stays until the first update brings a value.
        iv2.setImageBitmap(createTextBitmap(textSize, color, "N/A",
                displayText, useDigitalFont));
    }

    @Override
    public final void updateView() {
        Log.v("TeslaModbusSCADA", logTag10 + "UpdateView");
        super.updateView();
        if (tag != null) {
            final ImageView imageView = (ImageView) view;
            final String sensorValue = tag.getValue();
            // A missing, empty or "N/A" result sets alpha 127 of 255 and keeps the previous bitmap
            // instead of drawing new text.
            String value_format = "N/A";
            if ((sensorValue != null) && !sensorValue.equals(""))
                value_format = super.formatScaled(sensorValue);
            if ((value_format == null) || value_format.equals("") ||
                    value_format.equals("N/A")) {
                applyAlpha(imageView, 127);
            } else {
                applyAlpha(imageView, 255);
                ((ImageView) view).setImageBitmap(createTextBitmap(textSize,
                        color, value_format, displayText, useDigitalFont));
            }
        }
    }
}
