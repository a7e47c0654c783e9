/*
 * Shows a popup screen as a dialog from a tag-linked icon. applyLayout reads size, colors, caption
 * and popup position, and draws the icon. setFunctions uses size to choose whether a click opens
 * the popup and whether the caption is drawn, and updateView opens it for size 2 when the tag goes
 * from "false" to "true". showPopup inflates the dialog and builds the popup's child views into
 * objectViews through addChildViews; later updateView calls refresh the dirty ones, and cancelling
 * the dialog deregisters and drops them.
 */
package modbus.tesla.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import modbus.tesla.provider.ObjectHelper;
import modbus.tesla.provider.ScreenHelper;
import modbus.tesla.scada.ProjectSettings;
import modbus.tesla.scada.R;
import modbus.tesla.scada.StoragePaths;
import modbus.tesla.scada.ZoomableRelativeLayout;
import modbus.tesla.util.ColorUtils;
import modbus.tesla.util.UiEffects;

public final class CallPopupObjectView extends TagObjectView implements DialogInterface.OnCancelListener, View.OnClickListener {
    private final String logPrefix ="CallPopupObjectView:";
    /**
     * Shared by all instances and set by each constructor, so the static addChildViews and
     * showPopup use the context of the most recently created instance.
     */
    private static Context context;
    private int width;
    private int height;
    private int backgroundColor;
    private int color;
    private String name;
    private int display;
    private long size;

    /**
     * Child views of the currently open popup: showPopup fills it, updateView refreshes it and
     * onCancel empties it.
     */
    private ArrayList objectViews;

    public CallPopupObjectView(Context context) {
        objectViews = new ArrayList();
        view = new ImageView(context);
        CallPopupObjectView.context = context;
    }

    @Override
    public void applyLayout(Cursor c, float k_x, float k_y) {
        Log.v("TeslaModbusSCADA", logPrefix +"CreateView");
        super.applyLayout(c, k_x, k_y);

        width = (int) (c.getInt(c.getColumnIndex("width")) * k_x);
        height = (int) (c.getInt(c.getColumnIndex("height")) * k_y);
        name = c.getString(c.getColumnIndex("name"));
        backgroundColor = ColorUtils.parseArgb(c.getString(c.getColumnIndex("backgroundcolor")));
        color = ColorUtils.parseArgb(c.getString(c.getColumnIndex("color")));
        // display is the row position of the popup in ScreenHelper.getAllPopup, and size selects
        // the trigger mode used by setFunctions and updateView.
        display = Integer.parseInt(c.getString(c.getColumnIndex("display")));
        size = c.getLong(c.getColumnIndex("size"));

        Bitmap bitmap = drawPopupIcon(width, height, backgroundColor, color, name);
        ((ImageView) view).setImageBitmap(bitmap);//передаем в ImageView
    }

    /**
     * Draws a framed caption tile: a fill fading from white to 75% of backgroundColor, an outline
     * fading the other way, and the name centered. It uses the shared static paint and tempRect,
     * so each step resets the style, shader and shadow it needs. Example: 100x80 gives stroke
     * width 5 and text size 20.
     */
    public static Bitmap drawPopupIcon(int width, int height, int backgroundColor, int color, String name) {
        // Bitmap.createBitmap rejects sizes of zero or less, so boxes that scale down to nothing
        // become 1 pixel.
        if (width <= 0) width = 1;
        if (height <= 0) height = 1;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        //Фон
        paint.clearShadowLayer();
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(width / 20);
        paint.setShader(new LinearGradient(0, 0, 0, height, Color.WHITE, ColorUtils.scaleBrightness(backgroundColor, 0.75F), Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, paint);
        //Обводка
        paint.setStyle(Paint.Style.STROKE);
        paint.setShader(new LinearGradient(0, 0, 0, height, ColorUtils.scaleBrightness(backgroundColor, 0.5F), Color.WHITE, Shader.TileMode.CLAMP));
        paint.setStrokeWidth(width / 20);
        canvas.drawRect(0, 0, width, height, paint);
        //Текст
        paint.setTextSize(height / 4);
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setShadowLayer(0.5f, 0.5f, 0.5f, Color.BLACK);
        paint.setColor(color);
        paint.setTypeface(Typeface.SERIF);
        paint.getTextBounds(name, 0, name.length(), tempRect);
        paint.setTypeface(Typeface.DEFAULT);
        // Centers the text: x is half the width minus half the measured text width, and the
        // baseline sits half the text height below the middle.
        canvas.drawText(name, (width) / 2 - tempRect.width() / 2, (height) / 2 + tempRect.height()/2, paint);
        return bitmap;
    }

    /**
     * Builds every object of the popup screen whose _id is in the cursor's current row. Each
     * object runs through layout, tag registration, function setup and a first update before its
     * view is added to the layout.
     */
    private static void addChildViews(Cursor cursor, RelativeLayout layout, ArrayList objectViews) {
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        Cursor c = ObjectHelper.getCursorByScreenId(context, id);
        ObjectView objectView;
        float k_x, k_y;
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            objectView = ObjectView.fromCursor(c, context);
            // Both branches use the landscape-to-portrait ratios; for any orientation other than 0
            // the x and y factors are swapped.
            if (ProjectSettings.getOrientation() == 0) {
                k_x = ProjectSettings.getLandscapeWidth() / ProjectSettings.getPortraitWidth();
                k_y = ProjectSettings.getLandscapeHeight() / ProjectSettings.getPortraitHeight();
            } else {
                k_x = ProjectSettings.getLandscapeWidth() / ProjectSettings.getPortraitWidth();
                k_y = ProjectSettings.getLandscapeHeight() / ProjectSettings.getPortraitHeight();
                float t = k_x;
                k_x = k_y;
                k_y = t;
            }
            objectView.applyLayout(c, k_x, k_y);
            objectView.registerTags();
            objectView.setFunctions();
            objectView.updateView();
            objectViews.add(objectView);
            layout.addView(objectView.view);
        }
        c.close();
    }

    private void showPopup() {
        // display is used as a cursor position, not a database id; if no popup exists at that
        // position, no dialog is shown.
        int _id = display;
        ArrayList objectViews = this.objectViews;
        Cursor cursor = ScreenHelper.getAllPopup(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popup = inflater.inflate(R.layout.screen_popup, null);
        ZoomableRelativeLayout layout = (ZoomableRelativeLayout) popup.findViewById(R.id.layout);
        TextView text = (TextView) popup.findViewById(R.id.title_text);
        if (!cursor.moveToPosition(_id)) popup = null;
        else {
            text.setText(cursor.getString(cursor.getColumnIndex("name")));
            layout.setBackgroundColor(ColorUtils.parseArgb(cursor.getString(cursor.getColumnIndex("backgroundcolor"))));
            String backgroundImage = cursor.getString(cursor.getColumnIndex("backgroundimage"));
            // An empty name means no background image. Otherwise the file is loaded from the
            // pictures directory, using setBackgroundDrawable below API 16, where setBackground
            // does not exist.
            if (!backgroundImage.equals("")) {
                Drawable drawable = Drawable.createFromPath(StoragePaths.picturesDir + backgroundImage);
                if (Build.VERSION.SDK_INT < 16) { //API 16 - Android 4.1
                    layout.setBackgroundDrawable(drawable);
                } else {
                    layout.setBackground(drawable);
                }
            }
            addChildViews(cursor, layout, objectViews);
        }
        cursor.close();
        if (popup != null) {
            Dialog dialog = new Dialog(context);
            dialog.getWindow();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(popup);
            dialog.setCancelable(true);
            dialog.setOnCancelListener(this);
            // Marks this object dirty while the dialog is open; onCancel clears it.
            dirty = true;
            dialog.show(); //Покажем диалоговое окно
        }
    }

    @Override
    public void setFunctions() {
        Log.v("TeslaModbusSCADA", logPrefix +"SetFunctions");
        // size picks the mode: 0 is clickable with the caption, 1 is clickable with a blank tile
        // (zero colors, empty name), and 2 is opened only by the tag with a blank tile. Any other
        // value shows the caption with no click handler.
        if (size == 0 || size == 1) {
            view.setOnClickListener(this);
        }
        Bitmap bitmap;
        if (size == 1 || size == 2) {
            bitmap = drawPopupIcon(width, height, 0, 0, "");
        } else {
            bitmap = drawPopupIcon(width, height, backgroundColor, color, name);
        }
        ((ImageView) view).setImageBitmap(bitmap);//передаем в ImageView
    }

    @Override
    public void updateView() {
        Log.v("TeslaModbusSCADA", logPrefix + "UpdateView");
        // Opens on a rising edge: state holds the value seen on the previous update, so this check
        // must run before state is overwritten below. Example: state "false" with value "true"
        // opens once; the next call sees state "true" and does nothing.
        if (size == 2 && tag != null && tag.getState().equals("false") && tag.getValue().equals("true")) {
            showPopup();
        }
        if (tag != null) {
            tag.setState(tag.getValue());
        }

        // Only children flagged dirty are redrawn; the list is empty while no popup is open.
        for (ObjectView objectView : (ArrayList<ObjectView>) objectViews) {
            if (objectView.dirty)
                objectView.updateView();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.d("TeslaModbusSCADA", logPrefix + "OnCancel");
        //Если всплывающее окно отменено, то необходимо отсоединиться от всех элементов и сбросить флаг dirty
        for (ObjectView objectView : (ArrayList<ObjectView>) objectViews) {
            objectView.deregisterTags();
        }
        objectViews.clear();	//Почистим коллекцию объектов

        dirty = false;			//Выключим флаг "грязное" всплывающее окно, чтобы оно более не обновлялось
        System.gc();			//Запустим сборщик мусора для очистки
    }

    // Обработчик нажатия на кнопку
    @Override
    public void onClick(View v) {
        Log.v("TeslaModbusSCADA", logPrefix + "onClick");
        // Проигрываем звук нажатия
        UiEffects.playButtonPress();
        showPopup();
    }

}
