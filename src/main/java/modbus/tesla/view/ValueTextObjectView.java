/*
 * Shows one of two text labels for a tag, picked by whether the tag's numeric value equals a
 * configured "off" or "on" number. applyLayout reads colours and height from the layout cursor,
 * finds this object's tag named "value", then reads that tag's "false" and "true" value rows: each
 * row gives a label ("valuetext") and a match number ("res2"), and the label is rendered into a
 * bitmap. updateView parses the live tag value and picks the matching bitmap, hiding the view when
 * neither number matches. release recycles whichever bitmaps were built.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import modbus.tesla.provider.TagHelper;
import modbus.tesla.provider.TagValueHelper;
import modbus.tesla.util.ColorUtils;

public final class ValueTextObjectView extends TagObjectView {

    private final String logPrefix = "ValueObjectView:";

    /**
     * Each bitmap stays null when its value row is absent, so setImageBitmap can receive null and
     * show nothing.
     */
    Bitmap offBitmap;
    Bitmap onBitmap;
    /**
     * Both default to 0 when a row is missing or its res2 text is not a number, so off and on can
     * both be 0; updateView then always shows the off bitmap.
     */
    double offValue;
    double onValue;

    int viewHeight;

    public ValueTextObjectView(Context context) {
        super();
        view = new ImageView(context);
    }

    @Override
    public final void applyLayout(Cursor c, float scaleX, float scaleY) {
        Log.v("TeslaModbusSCADA", logPrefix + "CreateView");
        super.applyLayout(c, scaleX, scaleY);

        int offColor =
                ColorUtils.parseArgb(c.getString(c.getColumnIndex("backgroundcolor")));
        int onColor =
                ColorUtils.parseArgb(c.getString(c.getColumnIndex("color")));
        // Scaled layout height, also used as the text bitmap height; for example 40 * 1.5 = 60,
        // and the cast truncates any fraction.
        viewHeight = (int) (c.getInt(c.getColumnIndex("height")) * scaleY);

        // Without a tag row neither bitmap is built and both match values stay at their defaults.
        Cursor tagCursor = TagHelper.getCursorByObjectIdAndTagName(appContext, view.getId(), "value");
        if (tagCursor.moveToFirst()) {
            long rowid = tagCursor.getInt(tagCursor.getColumnIndex("_id"));

            // The row stored under "false" defines the off state: its label, its colour
            // (backgroundcolor) and its match number.
            Cursor tagValueCursor = TagValueHelper.getCursorByTagIdAndValue(appContext, rowid, "false");
            if (tagValueCursor.moveToFirst()) {
                String offLabel =
                        tagValueCursor.getString(tagValueCursor.getColumnIndex("valuetext"));
                try {
                    offValue =
                            Double.parseDouble(tagValueCursor.getString(tagValueCursor.getColumnIndex("res2")));
                } catch (NumberFormatException e) {
                    offValue = 0;
                    Log.e("TeslaModbusSCADA", logPrefix + e.toString());
                }
                offBitmap = TextObjectView.createTextBitmap(viewHeight, offColor, offLabel);
            }
            // Closed before the variable is reused for the "true" row query.
            tagValueCursor.close();
            tagValueCursor = TagValueHelper.getCursorByTagIdAndValue(appContext, rowid, "true");
            if (tagValueCursor.moveToFirst()) {
                String onLabel =
                        tagValueCursor.getString(tagValueCursor.getColumnIndex("valuetext"));
                try {
                    onValue =
                            Double.parseDouble(tagValueCursor.getString(tagValueCursor.getColumnIndex("res2")));
                } catch (NumberFormatException e) {
                    onValue = 0;
                    Log.e("TeslaModbusSCADA", logPrefix + e.toString());
                }
                onBitmap = TextObjectView.createTextBitmap(viewHeight, onColor, onLabel);
            }
            tagValueCursor.close();
        }
        tagCursor.close();

        ((ImageView) view).setImageBitmap(offBitmap);
    }

    @Override
    public final void release() {
        // Null checks are needed because either value row may have been absent in applyLayout.
        if (offBitmap != null) {
            offBitmap.recycle();
        }
        if (onBitmap != null) {
            onBitmap.recycle();
        }
    }

    @Override
    public final void updateView() {
        Log.v("TeslaModbusSCADA", logPrefix + "UpdateView");
        super.updateView();

        // With no tag or a null value, the current bitmap and visibility stay as they were.
        if (tag != null) {
            String value = tag.getValue();
            if (value != null) {
                double doubleValue;
                try {
                    doubleValue = Double.parseDouble(value);
                } catch (NumberFormatException e) {
                    Log.e("TeslaModbusSCADA", logPrefix + e.toString());
                    // Half alpha marks an unparsable value while the last shown bitmap stays.
                    applyAlpha((ImageView) view, 0x7f);
                    return;
                }
                applyAlpha((ImageView) view, 0xff);
                // Exact double comparison: "1.0" from the tag matches a res2 of "1". Off is tested
                // first, so it wins when both numbers are equal.
                if (doubleValue == offValue) {
                    view.setVisibility(View.VISIBLE);
                    ((ImageView) view).setImageBitmap(offBitmap);
                } else if (doubleValue == onValue) {
                    view.setVisibility(View.VISIBLE);
                    ((ImageView) view).setImageBitmap(onBitmap);
                } else {
                    // INVISIBLE keeps the view's layout space while hiding any label that matches
                    // neither number.
                    view.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
