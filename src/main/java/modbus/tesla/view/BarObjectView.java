/*
 * Draws a segmented bar indicator as two pre-rendered bitmaps, one lit and one unlit, and shows
 * one of them according to a boolean tag. applyLayout reads the size, the colours and the display
 * flag from the layout cursor, scales the size, and builds both bitmaps with createBarBitmap.
 * updateView then swaps between the bitmaps based on the tag's "true" or "false" text. The drawing
 * code uses the inherited static paint, so each call resets its shadow, colour, style and shader
 * before drawing. release recycles both bitmaps, and a recycled bitmap can no longer be drawn.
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
import android.widget.ImageView;
import modbus.tesla.util.ColorUtils;

public final class BarObjectView extends TagObjectView {
    private final String logTag = "LightObjectView:";

	private Bitmap onBitmap;
	private Bitmap offBitmap;
	// 1 swaps which tag state shows the lit bitmap
	private int display;
	
	public BarObjectView(Context context) {
		super();
		view = new ImageView(context);
	}

    @Override
	public final void applyLayout(Cursor data, float scaleX, float scaleY) {
        Log.v("TeslaModbusSCADA", logTag + "CreateView");
		super.applyLayout(data, scaleX, scaleY);
		
		ImageView imgView = (ImageView) view;
		
		// Cursor sizes are scaled to the screen and truncated by the int cast: a width of 80 at
		// scaleX 1.5 gives 120.
		int width = (int) (data.getInt(data.getColumnIndex("width")) * scaleX);
        int height = (int) (data.getInt(data.getColumnIndex("height")) * scaleY);
		
		int foregroundColor = ColorUtils.parseArgb(data.getString(data.getColumnIndex("color")));
		int backgroundColor = ColorUtils.parseArgb(data.getString(data.getColumnIndex("backgroundcolor")));
		
		
		// A display value that is not an integer falls back to 0, the normal mapping in which
		// "true" lights the bar.
		try {
			display = Integer.parseInt(data.getString(data.getColumnIndex("display")));
		} catch (NumberFormatException e) {
			Log.e("TeslaModbusSCADA", logTag + e.toString());
			display = 0;
		}
		
		// Both bitmaps are rebuilt on every layout, and the unlit one is shown until updateView
		// reads the tag.
		onBitmap = createBarBitmap(foregroundColor, width, height, true);
		offBitmap = createBarBitmap(backgroundColor, width, height, false);
		
		imgView.setImageBitmap(offBitmap);
		
	}
	
	@Override
	public final void release() {
		onBitmap.recycle();
		offBitmap.recycle();
	}
	
	/**
	 * Draws top and bottom rails across the full width, a coloured bar between them inset by a
	 * tenth on each side, and nine separators. For 100 by 50, the rails cover y 0..10 and 40..50,
	 * and the bar covers x 10..90, y 10..40. Sizes of zero or below are raised to 1 because
	 * createBitmap rejects them.
	 */
	public static Bitmap createBarBitmap(int foregroundColor, int width, int height, boolean isOn) {
		if (width <= 0) width = 1;
		if (height <= 0) height = 1;
		
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

		paint.clearShadowLayer();
		paint.setColor(0xFF888888);
		paint.setStyle(Style.FILL);
				
		// Stops 0, 0.5, 0.5, 1 with white in the middle give a mirrored ramp: from the edge colour
		// to white at the centre, then back. The rails use this ramp with a fixed edge colour.
		paint.setShader(new LinearGradient(
			0, 0, width, 0, 
				intsOf(
					0xFF888888, 
					0xFFFFFFFF, 
					0xFFFFFFFF,
					0xFF888888),
				floatsOf(0, 0.5f, 0.5f, 1),
				TileMode.CLAMP));
		canvas.drawRect(0, 0, width, height / 5, paint);
		canvas.drawRect(0, height * 4 / 5, width, height, paint);
				
		paint.setColor(foregroundColor);
		
		// The unlit bar uses the same horizontal ramp from the colour at half brightness. The lit
		// bar uses a radial gradient from white at the centre to the full colour, with a radius of
		// half the height.
		if (!isOn) 
			paint.setShader(new LinearGradient(
				0, 0, width, 0,
					intsOf(
						ColorUtils.scaleBrightness(foregroundColor, 0.5f), 
						0xFFFFFFFF, 
						0xFFFFFFFF,
						ColorUtils.scaleBrightness(foregroundColor, 0.5f)),
					floatsOf(0, 0.5f, 0.5f, 1),
					TileMode.CLAMP));
		else
			paint.setShader(new RadialGradient(width / 2, height / 2, height / 2, 0xFFFFFFFF, foregroundColor, TileMode.CLAMP));
					
		canvas.drawRect(width / 10, height / 5, width * 9 / 10, height * 4 / 5, paint);
		
		// Separators get their own shader: vertical at 0.9 brightness on a lit bar, and horizontal
		// at 0.65 brightness on an unlit one.
		if (isOn) 
			paint.setShader(new LinearGradient(
				0, height / 5, 0, height * 4 / 5,
					intsOf(
						ColorUtils.scaleBrightness(foregroundColor, 0.9f), 
						0xFFFFFFFF, 
						0xFFFFFFFF,
						ColorUtils.scaleBrightness(foregroundColor, 0.9f)),
					floatsOf(0, 0.5f, 0.5f, 1),
					TileMode.CLAMP));
		else
			paint.setShader(new LinearGradient(
				0, 0, width, 0,
					intsOf(
						ColorUtils.scaleBrightness(foregroundColor, 0.65f), 
						0xFFFFFFFF, 
						0xFFFFFFFF,
						ColorUtils.scaleBrightness(foregroundColor, 0.65f)),
					floatsOf(0, 0.5f, 0.5f, 1),
					TileMode.CLAMP));
		
		// nine thin segment separators across the bar
		for (int i = 1; i < 10; i++) {
			// Each separator starts at i tenths of the width and is about a fiftieth of the width
			// wide: for width 100, i = 1 spans x 10..12.
			canvas.drawRect(width * i / 10, height / 5, (i * 5 + 1) * width / 50, height * 4 / 5, paint);
		}
		
		return bitmap;
	}
	
	@Override
	public final void updateView() {
        Log.v("TeslaModbusSCADA", logTag + "UpdateView");
		super.updateView();
		
		if (tag != null) {
			ImageView imgView = (ImageView) view;
			
			String tagState = tag.getValue();
			
			// display 0 maps "true" to the lit bitmap and "false" to the unlit one, and display 1
			// reverses this. Any other tag text or display value keeps the current image and drops
			// alpha to 127, about half opacity.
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
