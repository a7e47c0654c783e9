/*
 * Shows one of two text images for a boolean tag. applyLayout reads colors, font size and height,
 * then builds the texts of the object's value tag rows with TextObjectView.createTextBitmap: the
 * false text in the color column and the true text in the backgroundcolor column. updateView picks
 * the image on the exact strings true and false, dims the view for other text and changes nothing
 * for null.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;
import modbus.tesla.provider.TagHelper;
import modbus.tesla.provider.TagValueHelper;
import modbus.tesla.util.ColorUtils;

public final class BinaryTextObjectView extends TagObjectView {
    private final String logPrefix = "BinaryTextObjectView:";
    /**
     * Built once per layout; each stays null if its matching value row is missing.
     */
    Bitmap trueBitmap;
    Bitmap falseBitmap;

    public BinaryTextObjectView(Context appContext) {
        view = new ImageView(appContext);
    }

    @Override
    public void applyLayout(Cursor cursor, float displayScaleWidth, float displayScaleHeight) {
        Log.v("TeslaModbusSCADA", logPrefix + "CreateView");

        super.applyLayout(cursor, displayScaleWidth, displayScaleHeight);
        int backgroundColor = ColorUtils.parseArgb(cursor.getString(cursor.getColumnIndex("backgroundcolor")));
        int color = ColorUtils.parseArgb(cursor.getString(cursor.getColumnIndex("color")));
        int fontSize = cursor.getInt(cursor.getColumnIndex("size"));
        int height = cursor.getInt(cursor.getColumnIndex("height"));

        // A zero height falls back to one and a half times the font size, or 20 when no font size
        // is set; e.g. size 14 gives 21 before scaling.
        if (height == 0) {
            if (fontSize > 0) {
                height = (int) (1.5 * fontSize);
            } else {
                height = 20;
            }
        }

        // The compound assignment truncates the scaled height back to int.
        height *= displayScaleHeight;
        Cursor c = TagHelper.getCursorByObjectIdAndTagName(appContext, this.view.getId(),
                "value");
        if (c.moveToFirst()) {
            long id = c.getInt(c.getColumnIndex("_id"));
            Cursor cp = TagValueHelper
                    .getCursorByTagIdAndValue(appContext, id,
                            "false");
            if (cp.moveToFirst()) {
                String text = cp.getString(cp
                        .getColumnIndex("valuetext"));
                falseBitmap = TextObjectView.createTextBitmap(height, color, text);
            }
            cp.close();

            cp = TagValueHelper
                    .getCursorByTagIdAndValue(appContext, id,
                            "true");
            if (cp.moveToFirst()) {
                String text = cp.getString(cp
                        .getColumnIndex("valuetext"));
                // The true text uses the backgroundcolor column as its text color.
                trueBitmap = TextObjectView.createTextBitmap(height, backgroundColor, text);
            }
            cp.close();
        }
        c.close();
        ImageView _view = (ImageView) view;
        // The false image is shown until the first update.
        _view.setImageBitmap(falseBitmap);
    }

    @Override
    public void release() {
        // Each bitmap is only built when its value row is found, so either may be missing.
        if (trueBitmap != null) {
            trueBitmap.recycle();
        }
        if (falseBitmap != null) {
            falseBitmap.recycle();
        }
    }

    @Override
    public void updateView() {
        Log.v("TeslaModbusSCADA", logPrefix + "UpdateView");

        super.updateView();

        if (tag != null) {
            String value = tag.getValue();
            // A null value leaves both image and alpha as they were.
            if (value != null) {
                if (value.equals("true")) {
                    ((ImageView) this.view).setImageBitmap(trueBitmap);
                    applyAlpha((ImageView) view, 255);
                } else if (value.equals("false")) {
                    ((ImageView) this.view).setImageBitmap(falseBitmap);
                    applyAlpha((ImageView) view, 255);
                } else {
                    applyAlpha((ImageView) view, 127);
                }
            }
        }
    }
}
