/*
 * Shows one of two preloaded pictures for a boolean tag. applyLayout sizes the ImageView from the
 * scaled width and height, then reads the "false" and "true" rows of the object's value tag. In
 * each row, valuetext names a file under the pictures directory, which is loaded scaled to the
 * view size; an empty name leaves that state without a picture. updateView switches pictures only
 * on the exact strings true and false and dims the view for any other text.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import modbus.tesla.provider.TagHelper;
import modbus.tesla.provider.TagValueHelper;
import modbus.tesla.scada.StoragePaths;
import modbus.tesla.util.FileUtils;

public final class BinaryImageObjectView extends TagObjectView {
    private final String logPrefix = "BinaryImageObjectView:";
    /**
     * Either stays null when its row is missing or names no file, and the view then shows nothing
     * for that state.
     */
    private Bitmap trueBitmap = null, falseBitmap = null;
    private Context context;

    public BinaryImageObjectView(Context appContext) {
        view = new ImageView(appContext);
        context = appContext;
    }

    @Override
    public void applyLayout(Cursor cursor, float displayScaleWidth, float displayScaleHeight) {
        Log.v("TeslaModbusSCADA", logPrefix + "CreateView");

        super.applyLayout(cursor, displayScaleWidth, displayScaleHeight);
        ImageView _view = (ImageView) view;
        // The scaled sizes are written into the view's existing layout params, truncated to int.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) _view.getLayoutParams();
        int width = cursor.getInt(cursor.getColumnIndex("width"));
        width *= displayScaleWidth;
        lp.width = width;
        int height = cursor.getInt(cursor.getColumnIndex("height"));
        height *= displayScaleHeight;
        lp.height = height;

        // Preload images for true & false state
        Cursor c = TagHelper.getCursorByObjectIdAndTagName(context, this.view.getId(),
                "value");
        if (c.moveToFirst()) {
            long id = c.getInt(c.getColumnIndex("_id"));
            Cursor cp = TagValueHelper.getCursorByTagIdAndValue(context, id,
                    "false");
            if (cp.moveToFirst()) {
                String filename = cp.getString(cp.getColumnIndex("valuetext"));
                if (filename.equals("")) {
                    falseBitmap = null;
                } else {
                    falseBitmap = FileUtils.loadScaledBitmap(context, StoragePaths.picturesDir + filename, lp.width, lp.height);
                }
            }

            cp.close();
            cp = TagValueHelper.getCursorByTagIdAndValue(context, id,
                    "true");
            if (cp.moveToFirst()) {
                String filename = cp.getString(cp.getColumnIndex("valuetext"));
                if (filename.equals("")) {
                    trueBitmap = null;
                } else {
                    trueBitmap = FileUtils.loadScaledBitmap(context, StoragePaths.picturesDir + filename, lp.width, lp.height);
                }
            }

            cp.close();
            // With no false picture, the true picture is shown at first instead.
            if (falseBitmap == null) {
                _view.setImageBitmap(trueBitmap);
                c.close();
                return;
            }
        }
        c.close();
        // Otherwise, and also when the tag has no row, the false picture is the first image shown.
        _view.setImageBitmap(falseBitmap);
    }

    @Override
    public void updateView() {
        Log.v("TeslaModbusSCADA", logPrefix + "UpdateView");
        super.updateView();

        if (tag != null) {
            ImageView _view = (ImageView) view;
            String value = tag.getValue();
            // Only the exact lowercase strings switch pictures; any other value keeps the current
            // picture at half alpha.
            if (value.equals("true")) {
                _view.setImageBitmap(trueBitmap);
                applyAlpha(_view, 255);
            } else if (value.equals("false")) {
                _view.setImageBitmap(falseBitmap);
                applyAlpha(_view, 255);
            } else {
                applyAlpha(_view, 127);
            }
        }
    }
}
