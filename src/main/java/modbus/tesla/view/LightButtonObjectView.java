/*
 * Shows a clickable lamp button for a boolean tag and writes the opposite value when it is
 * pressed. applyLayout builds a lit bitmap and an unlit bitmap with createLightBitmap from the
 * cursor's size, colours and shape flag. updateView picks one of them from the tag text and the
 * display flag. onClick, which setFunctions registers on the image, toggles the tag value. The
 * bitmap builder uses the inherited static paint shared with the other views' builders, and it
 * leaves that paint in stroke style.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint.Style;
import android.graphics.RadialGradient;
import android.graphics.Shader.TileMode;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import modbus.tesla.client.TagManager;
import modbus.tesla.util.ColorUtils;
import modbus.tesla.util.UiEffects;

public final class LightButtonObjectView extends TagObjectView implements View.OnClickListener {
    private final String logTag = "LightButtonObjectView:";

	private Bitmap onBitmap;
	private Bitmap offBitmap;
	// 1 swaps which tag state shows the lit bitmap
	private int display;
	
	public LightButtonObjectView(Context context) {
		super();
		view = new ImageView(context);
	}

    @Override
	public final void applyLayout(Cursor data, float scaleX, float scaleY) {
        Log.v("TeslaModbusSCADA", logTag + "CreateView");
		super.applyLayout(data, scaleX, scaleY);
		
		ImageView imgView = (ImageView) view;

        // createLightBitmap raises any scaled size under 2 pixels to 2.
        int width = (int) (data.getInt(data.getColumnIndex("width")) * scaleX);
        int height = (int) (data.getInt(data.getColumnIndex("height")) * scaleY);
		
		int foregroundColor = ColorUtils.parseArgb(data.getString(data.getColumnIndex("color")));
		int backgroundColor = ColorUtils.parseArgb(data.getString(data.getColumnIndex("backgroundcolor")));
		
		int size = data.getInt(data.getColumnIndex("size"));
				
		try {
			display = Integer.parseInt(data.getString(data.getColumnIndex("display")));
		} catch (NumberFormatException e) {
			Log.e("TeslaModbusSCADA", logTag + e.toString());
			display = 0;
		}
		
		// An IllegalArgumentException from building is only logged. A field not yet assigned then
		// keeps its earlier value, which is null before the first successful layout.
		try {
			onBitmap = createLightBitmap(foregroundColor, width, height, true, size);
			offBitmap = createLightBitmap(backgroundColor, width, height, false, size);
		} catch (IllegalArgumentException e) {
            Log.e("TeslaModbusSCADA", logTag + e.toString());
		}
		
		imgView.setImageBitmap(offBitmap);
		
	}
	
	@Override
	public final void release() {
		onBitmap.recycle();
		offBitmap.recycle();
	}
	
	/**
	 * Draws three layers on one outline, an oval for size 1 and a rectangle for any other size.
	 * The layers are a full-size frame with a fixed vertical gradient, a face inset by a tenth on
	 * each side, and a stroked rim around the face. For 60 by 40, the face spans x 6..54, y 4..36,
	 * and the rim is 2 pixels wide.
	 */
	public static Bitmap createLightBitmap(int foregroundColor, int width, int height, boolean isOn, int size) {
		if (width < 2) width = 2;
		if (height < 2) height = 2;
		
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

		paint.clearShadowLayer();
		paint.setColor(0xFF444444);
		paint.setStyle(Style.FILL);
				
		paint.setShader(new LinearGradient(0, 0, 0, height, 0xFFFFFFFF, 0xFF444444, TileMode.CLAMP));
		
		// size 1 draws an oval, anything else a rectangle
		if (size == 1) canvas.drawOval(rectOf(0, 0, width, height), paint);
		else canvas.drawRect(0, 0, width, height, paint);
		
		// The lit face uses a radial gradient from white at the centre to the colour, with a
		// radius of half the width. The unlit face fades vertically from the colour to half its
		// brightness.
		if (isOn) 
			paint.setShader(new RadialGradient(width / 2, height / 2, width / 2, 0xFFFFFFFF, foregroundColor, TileMode.CLAMP));
		else
			paint.setShader(new LinearGradient(0, 0, 0, height, foregroundColor, ColorUtils.scaleBrightness(foregroundColor, 0.5f), TileMode.CLAMP));

		if (size == 1) canvas.drawOval(rectOf(width / 10, height / 10, width * 9 / 10, height * 9 / 10), paint);
		else canvas.drawRect(width / 10, height / 10, width * 9 / 10, height * 9 / 10, paint);
			
		// The rim redraws the face outline in stroke style with a width of width/30. Below 30
		// pixels this gives 0, which Android draws as a one-pixel hairline. The paint stays in
		// stroke style afterwards, and each builder in these views sets FILL before drawing.
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(width / 30);
		paint.setShader(new LinearGradient(0, 0, 0, height, ColorUtils.scaleBrightness(foregroundColor, 0.5f), ColorUtils.scaleBrightness(foregroundColor, 0.85f), TileMode.CLAMP));
			
		if (size == 1) canvas.drawOval(rectOf(width / 10, height / 10, width * 9 / 10, height * 9 / 10), paint);
		else canvas.drawRect(width / 10, height / 10, width * 9 / 10, height * 9 / 10, paint);
		
		return bitmap;
	}

	@Override
    public final void setFunctions() {
        Log.v("TeslaModbusSCADA", logTag + "SetFunctions");
	    view.setOnClickListener(this);
    }

	@Override
	public final void updateView() {
        Log.v("TeslaModbusSCADA", logTag + "UpdateView");
		super.updateView();
		
		if (tag != null) {
			ImageView imgView = (ImageView) view;

			String tagState = tag.getValue();

			if (tagState != null) {
				// Uses the same mapping as the other tag views: display 0 lights on "true", and
				// display 1 lights on "false". Other text dims the image to alpha 127 without
				// changing it. A null value skips all of this.
				if ( (tagState.equals("true") && display == 0) || (tagState.equals("false") && display == 1)) {
					imgView.setImageBitmap(onBitmap);
					applyAlpha(imgView, 255);
				} else if ( (tagState.equals("true") && display == 1) || (tagState.equals("false") && display == 0)) {
					imgView.setImageBitmap(offBitmap);
					applyAlpha(imgView, 255);
				} else {
					applyAlpha(imgView, 127);
				}
			}
		}
	}
	
	@Override
	public final void onClick (View view) {
        Log.v("TeslaModbusSCADA", logTag + "onClick");
		if (tag != null) {
			ImageView imgView = (ImageView) this.view;

			if (UiEffects.scaleAnim != null) {
				imgView.startAnimation(UiEffects.scaleAnim);
			}

			String tagState = tag.getValue();

			if (tagState != null) {
				if (tagState.equals("false"))
					tagState = "true";
				else
					tagState = "false";

                // The toggled value is sent through TagManager, and the image is not changed here.
                // The press sound plays only after a write.
                TagManager.writeValue(tag, tagState);

				UiEffects.playButtonPress();
			}
		}
	}
}
