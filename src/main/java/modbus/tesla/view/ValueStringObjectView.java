/*
 * Builds a text string from a list of tags, each holding an integer character code (or two packed
 * per value in byte mode 1), and shows it as a bitmap rotated in quarter turns. applyLayout reads
 * the colour, size, maximum length and byte mode, and draws an "N/A" placeholder. updateView
 * rebuilds the string from the tags on every call. The string stops at the first null tag, zero or
 * unparsable value, zero character, or when the maximum length is reached. An empty result shows
 * "N/A" again.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.ImageView;

import java.util.List;

import modbus.tesla.client.Tag;
import modbus.tesla.util.ColorUtils;

public final class ValueStringObjectView extends MultiTagsObjectView {
    private int color;
    /**
     * displayLength caps the number of characters; byteMode 1 unpacks two characters from each
     * value.
     */
    private int displayLength;
    private int byteMode;
    private int height;
    /**
     * textSize holds the "size" column and is passed to createRotatedTextBitmap as the
     * quarter-turn count, while height is used as the text size.
     */
    private int textSize;

    private final String logTag = "ValueStringObjectView:";

    public ValueStringObjectView(final Context context) {
        view = new ImageView(context);
    }

    /**
     * Draws the text unrotated first, then copies it into a target bitmap rotated by rotate*90
     * degrees; for 1 and 3 the target swaps width and height.
     */
    public static Bitmap createRotatedTextBitmap(final int textSize, final int color,
            final String initText, final int rotate) {
        paint.setShader(null);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setShadowLayer(1F, 1F, 1F, Color.BLACK);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(textSize);
        paint.getTextBounds(initText, 0, initText.length(), tempRect);

        int textBitmapWidth = (int) (tempRect.width() * 1.1 + 5);
        if (textBitmapWidth <= 0)
            textBitmapWidth = 1;
        int textBitmapHeight = textSize;
        if (textBitmapHeight <= 0)
            textBitmapHeight = 1;

        final Bitmap textBitmap = Bitmap.createBitmap(textBitmapWidth, textBitmapHeight, Bitmap.Config.ARGB_8888);
        new Canvas(textBitmap).drawText(initText, 0, textBitmapHeight * 3 / 4, paint);

        Bitmap rotateTextBitmap;
        if ((rotate == 0) || (rotate == 2)) 
          rotateTextBitmap = Bitmap.createBitmap(textBitmapWidth, textBitmapHeight,
                Bitmap.Config.ARGB_8888);
        else
          rotateTextBitmap = Bitmap.createBitmap(textBitmapHeight, textBitmapWidth,
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(rotateTextBitmap);
        final Matrix matrix = new Matrix();
        // The matrix rotates about the source centre first, then moves that centre from (w/2, h/2)
        // to the target centre (h/2, w/2); with w=115 and h=40 the shift is (-37, 37).
        if ((rotate == 1) || (rotate == 3)) {
          matrix.setTranslate(textBitmapHeight / 2 - textBitmapWidth / 2,
                              textBitmapWidth / 2 - textBitmapHeight / 2);
        }
        matrix.preRotate(rotate * 90, textBitmapWidth / 2,
                         textBitmapHeight / 2);
        canvas.drawBitmap(textBitmap, matrix, null);

        return rotateTextBitmap;
    }

    @Override
    public final void applyLayout(final Cursor cursor, final float xScale, final float yScale) {
        Log.v("TeslaModbusSCADA", logTag + "CreateView");
        super.applyLayout(cursor, xScale, yScale);

        color = ColorUtils.parseArgb(cursor.getString(cursor
                .getColumnIndex("color")))
                ;
        height = (int) (cursor.getInt(cursor
                .getColumnIndex("height")) * yScale);
        final int width = (int) (cursor.getInt(cursor
                .getColumnIndex("width")) * xScale);

        // On a parse failure textSize becomes 0, meaning no rotation, and any field not yet parsed
        // keeps its earlier value.
        try {
            textSize = cursor.getInt(cursor
                    .getColumnIndex("size"));
            displayLength = Integer.parseInt(cursor.getString(cursor
                    .getColumnIndex("display")));
            byteMode = Integer.parseInt(cursor.getString(cursor
                    .getColumnIndex("name")));
        }
        catch (NumberFormatException e) {
            Log.e("TeslaModbusSCADA", logTag + e.toString());
            textSize = 0;
        }

        // For sideways text the glyph height runs across the widget, so the text size follows the
        // widget width.
        if ((textSize == 1) || (textSize == 3))
          height = width;

        final ImageView iv2 = (ImageView) view;
        iv2.setImageBitmap(createRotatedTextBitmap(height, color, "N/A",
                                                   textSize));
    }

    @Override
    public final void updateView() {
        Log.v("TeslaModbusSCADA", logTag + "UpdateView");
        super.updateView();

        // With displayLength 0 the array is empty, the loop exits at once, and "N/A" is shown.
        final char[] charArray = new char[displayLength];

        int length = 0;
        if (tags != null) {
            // A zero value acts as the terminator, and a null or unparsable one also ends the
            // string.
            for (final Tag tag : (List<Tag>) tags) {
                if (tag == null)
                    break;
                if (length >= displayLength)
                    break;

                int value = 0;
                try {
                    value = Integer.parseInt(tag.getValue());
                    if (value == 0)
                        break;
                }
                catch (NumberFormatException e) {
                    Log.e("TeslaModbusSCADA", logTag + e.toString());
                    break;
                }

                // Byte mode 1: each register holds two characters, high byte first
                if (byteMode == 1) {
                    charArray[length++] = (char) (value / 256);
                    if ((length >= displayLength) || (charArray[length - 1] == 0))
                        break;

                    charArray[length++] = (char) (value % 256);
                }
                else
                    charArray[length++] = (char) value;
                if ((length >= displayLength) || (charArray[length - 1] == 0))
                    break;
            }

            // Drops a trailing zero from a low byte, so 0x4100 yields one character.
            if ((length > 0) && (charArray[length - 1] == 0))
                length--;

            // When tags is null nothing is redrawn and the previous image stays.
            if ((length == 0) || (charArray[0] == 0))
                ((ImageView) view).setImageBitmap(createRotatedTextBitmap(height,
                 color, "N/A", textSize));
            else
              ((ImageView) view).setImageBitmap(createRotatedTextBitmap(height,
                 color, new String(charArray, 0, length), textSize));
        }
    }
}
