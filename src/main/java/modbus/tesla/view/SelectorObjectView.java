/*
 * Draws a two-part selector whose left half stands for an "off" number and right half for an "on"
 * number, and writes one of them to the tag when touched. applyLayout reads size and colours from
 * the layout row. It looks up this object's "value" tag and its "false"/"true" value rows to get
 * each half's label and number, then draws the unselected state. updateView redraws with the half
 * whose number equals the tag value darkened. onTouch, registered by setFunctions, writes the
 * number for the half that was released over.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint.Style;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;

import modbus.tesla.client.TagManager;
import modbus.tesla.provider.TagHelper;
import modbus.tesla.provider.TagValueHelper;
import modbus.tesla.scada.ZoomableRelativeLayout;
import modbus.tesla.util.ColorUtils;
import modbus.tesla.util.UiEffects;

public final class SelectorObjectView extends TagObjectView implements OnTouchListener {

    private final String   logTag4 = "SelectorObjectView:";

    /**
     * Labels from the "valuetext" column of the tag's "false" and "true" value rows; they stay
     * empty when a row is missing.
     */
    String          onText = "", offText = "";

    /**
     * Numbers taken from the "res2" column; 0 when that text does not parse, and also 0 by default
     * when the row is missing.
     */
    double          onValue, offValue;

    /**
     * Kept from applyLayout so updateView can redraw at the same size and onTouch can split
     * touches at half the width.
     */
    int backgroundColor, color, width, height;

    public SelectorObjectView(final Context context) {
        super();
        view = new ImageView(context);
    }

    // position: 0 nothing selected, 1 left half selected, 2 right half selected
    public static Bitmap createSelectorBitmap(final int backgroundColor, final int color, int width, int height,
                                              final String offText, final String onText, final int position) {
        // Keeps the bitmap at least 1x1, because createBitmap rejects zero or negative sizes.
        if (width <= 0) width = 1;
        if (height <= 0) height = 1;

        final Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);

        paint.clearShadowLayer();
        paint.setColor(backgroundColor);
        paint.setStyle(Style.FILL);

        // Unselected face: white at the top fading to 75 percent of the background brightness at
        // the bottom.
        paint.setShader(new LinearGradient(0, 0, 0, height, -1, ColorUtils.scaleBrightness(backgroundColor, 0.75f), TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, paint);

        // The selected half is repainted darker (full to 50 percent brightness); position 0 skips
        // this.
        if (position > 0) {
            paint.setShader(new LinearGradient(0, 0, 0, height, backgroundColor, ColorUtils.scaleBrightness(backgroundColor, 0.50f), TileMode.CLAMP));
            if (position == 1) canvas.drawRect(0, 0, width / 2, height, paint);
            if (position == 2) canvas.drawRect(width / 2, 0, width, height, paint);
        }

        paint.setStyle(Style.STROKE);
        paint.setShader(null);
        paint.setColor(ColorUtils.scaleBrightness(backgroundColor, 0.5f));
        // Outlines each half separately. Stroke width is width/50 in integer division, so 120
        // gives 2 and anything under 50 gives 0, which Android draws as a one-pixel hairline.
        paint.setStrokeWidth(width / 50);
        canvas.drawRect(0, 0, width / 2, height, paint);
        canvas.drawRect(width / 2, 0, width, height, paint);

        paint.setStyle(Style.FILL);
        paint.setColor(color);
        paint.setShadowLayer(1f, 1f, 1f, ColorUtils.scaleBrightness(color, 0.5f));
        paint.setTypeface(Typeface.DEFAULT);
        // Text is half the height, with its baseline at 3/5 of the height. Each label is centred
        // on its half by subtracting half its measured width: width 200 and a 40 px label puts
        // "off" at x 30.
        paint.setTextSize(height / 2);
        paint.getTextBounds(offText, 0, offText.length(), tempRect);
        canvas.drawText(offText, width / 4 - tempRect.width() / 2, height * 3 / 5, paint);
        paint.getTextBounds(onText, 0, onText.length(), tempRect);
        canvas.drawText(onText, width * 3 / 4 - tempRect.width() / 2, height * 3 / 5, paint);
        return bitmap;
    }

    @Override
    public final void applyLayout(final Cursor layoutRow, final float scaleX, final float scaleY) {
        Cursor cursor;
        Log.v("TeslaModbusSCADA", logTag4 + "CreateView");
        super.applyLayout(layoutRow, scaleX, scaleY);
        backgroundColor = ColorUtils.parseArgb(layoutRow.getString(layoutRow.getColumnIndex("backgroundcolor")));
        color = ColorUtils.parseArgb(layoutRow.getString(layoutRow.getColumnIndex("color")));
        width = (int) (layoutRow.getInt(layoutRow.getColumnIndex("width")) * scaleX);
        height = (int) (layoutRow.getInt(layoutRow.getColumnIndex("height")) * scaleY);

        // Chain of lookups: the object's tag named "value", then that tag's "false" and "true"
        // rows. If the first lookup finds nothing, both labels and numbers keep their previous
        // values.
        cursor = TagHelper.getCursorByObjectIdAndTagName(appContext, view.getId(), "value");
        if (cursor.moveToFirst()) {
            final long tagId = cursor.getInt(cursor.getColumnIndex("_id"));
            // Each cursor is closed before the variable is reused; the close after the block
            // covers whichever cursor was assigned last, including the first one when no tag row
            // exists.
            cursor.close();
            cursor = TagValueHelper.getCursorByTagIdAndValue(appContext, tagId, "false");
            if (cursor.moveToFirst()) {
                offText = cursor.getString(cursor.getColumnIndex("valuetext"));
                try {
                    offValue = Double.parseDouble(cursor.getString(cursor.getColumnIndex("res2")));
                } catch (final NumberFormatException e) {
                    offValue = 0;
                    Log.e("TeslaModbusSCADA", logTag4 + e.toString());
                }
            }
            cursor.close();
            cursor = TagValueHelper.getCursorByTagIdAndValue(appContext, tagId, "true");
            if (cursor.moveToFirst()) {
                onText = cursor.getString(cursor.getColumnIndex("valuetext"));
                try {
                    onValue = Double.parseDouble(cursor.getString(cursor.getColumnIndex("res2")));
                } catch (final NumberFormatException e) {
                    onValue = 0;
                    Log.e("TeslaModbusSCADA", logTag4 + e.toString());
                }
            }
        }
        cursor.close();

        // First drawing has nothing selected; the next updateView redraws it from the tag value.
        final Bitmap bitmap = createSelectorBitmap(backgroundColor, color, width, height, offText, onText, 0);
        ((ImageView) view).setImageBitmap(bitmap);
    }

    /**
     * Nothing to free here, since no bitmap is kept in a field.
     */
    @Override
    public final void release() {
    }

    @Override
    public final void setFunctions() {
        Log.v("TeslaModbusSCADA", logTag4 + "SetFunctions");
        view.setOnTouchListener(this);
    }

    @Override
    public final void updateView() {
        Log.v("TeslaModbusSCADA", logTag4 + "UpdateView");
        super.updateView();
        if (tag != null) {

            double value;
            String string;
            string = tag.getValue();
            // A null or non-numeric value leaves the current image unchanged.
            if(string == null) return;

            try {
                value = Double.parseDouble(string);
            } catch (final NumberFormatException e) {
                Log.e("TeslaModbusSCADA", logTag4 + e.toString());
                return;
            }

            // Exact double comparison. When offValue equals onValue, the right half (2) wins
            // because it is tested last; a value matching neither shows no selection.
            int position = 0;
            if (value == offValue) position = 1;
            if (value == onValue) position = 2;
            final Bitmap bitmap = createSelectorBitmap(backgroundColor, color, width, height, offText, onText, position);
            ((ImageView) view).setImageBitmap(bitmap);

        }
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        // The parent's zoom scale converts the layout width into the on-screen width used to split
        // touches.
        final ZoomableRelativeLayout hmiContainer = (ZoomableRelativeLayout) v.getParent();
        final int viewWidth = (int) (width * hmiContainer.getScale());

        switch (event.getAction()) {

        // Only a finger lift writes. With width 200 and scale 1.5 the split is at 150: x 150
        // writes the off number and x 151 the on number. The value is sent as Double.toString
        // text, such as "1.0".
        case MotionEvent.ACTION_UP:
            String setValue = null;
            if (event.getX() <= viewWidth / 2) setValue = Double.toString(offValue);
            if (event.getX() > viewWidth / 2) setValue = Double.toString(onValue);
            TagManager.writeValue(tag, setValue);
            UiEffects.playButtonPress();
            break;
        }
        // Returning true for every event keeps the gesture on this view, so the later ACTION_UP
        // still arrives.
        return true;
    }
}
