/*
 * Draws a status lamp in one of four shapes as a lit bitmap and an unlit bitmap, and shows one of
 * them for a boolean tag. applyLayout reads the size, colours, shape code and display flag from
 * the cursor and calls createShapeBitmap twice. updateView then chooses the bitmap from the tag
 * text, as the bar and button views do. createShapeBitmap paints three nested layers of the same
 * shape, a bezel, a ring and the face, through the inherited static paint and path buffer. release
 * recycles both bitmaps.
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

public final class LightObjectView extends TagObjectView {
    private final String logTag = "LightObjectView:";

	private Bitmap onBitmap;
	private Bitmap offBitmap;
	// 1 swaps which tag state shows the lit bitmap
	private int display;
	
	public LightObjectView(Context context) {
		super();
		view = new ImageView(context);
		
	}

    @Override
	public final void applyLayout(Cursor data, float scaleX, float scaleY) {
        Log.v("TeslaModbusSCADA", logTag + "CreateView");
		super.applyLayout(data, scaleX, scaleY);
		
		ImageView imgView = (ImageView) view;

        int width = (int) (data.getInt(data.getColumnIndex("width")) * scaleX);
        int height = (int) (data.getInt(data.getColumnIndex("height")) * scaleY);
		
		int foregroundColor = ColorUtils.parseArgb(data.getString(data.getColumnIndex("color")));
		int backgroundColor = ColorUtils.parseArgb(data.getString(data.getColumnIndex("backgroundcolor")));

		// The size column is the shape code passed to createShapeBitmap, not a dimension.
		long size = data.getLong(data.getColumnIndex("size"));
				
		try {
			display = Integer.parseInt(data.getString(data.getColumnIndex("display")));
		} catch (NumberFormatException e) {
			Log.e("TeslaModbusSCADA", logTag + e.toString());
			display = 0;
		}
		
		// A failure to build is logged and swallowed. The fields then keep whatever they held
		// before, possibly null, and that is what gets shown.
		try {
			onBitmap = createShapeBitmap(foregroundColor, width, height, size, true);
			offBitmap = createShapeBitmap(backgroundColor, width, height, size, false);
		} catch (IllegalArgumentException e) {
            Log.e("TeslaModbusSCADA", logTag + e.toString());
		}
		
		// The unlit bitmap stays visible until the first updateView.
		imgView.setImageBitmap(offBitmap);		
	}
	
	@Override
	public final void release() {
		onBitmap.recycle();
		offBitmap.recycle();
	}
	
	// size selects the shape: 0 = oval, 1 = rectangle, 2 = triangle to the right, 3 = triangle to the left
	public static Bitmap createShapeBitmap(int foregroundColor, int width, int height, long size, boolean isOn) {
		// Sizes under 2 become 2. Shape codes outside 0 to 3 draw nothing, so the result stays
		// fully transparent, as a new ARGB_8888 bitmap starts out.
		if (width < 2) width = 2;
		if (height < 2) height = 2;
		
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

		paint.clearShadowLayer();
		paint.setColor(0xFF888888);
		paint.setStyle(Style.FILL);
				
		// The bezel is the full-size shape, fading from white at the top to a fixed colour at the
		// bottom.
		paint.setShader(new LinearGradient(0, 0, 0, height, 0xFFFFFFFF, 0xFF888888, TileMode.CLAMP));
		
		if (size == 0) canvas.drawOval(rectOf(0, 0, width, height), paint);
		else if (size == 1) canvas.drawRect(0, 0, width, height, paint);
		else if (size == 2) {
			pathBuffer.reset();
			pathBuffer.moveTo(0, 0);
	        pathBuffer.lineTo(width, height / 2);
	        pathBuffer.lineTo(0, height);
			pathBuffer.lineTo(0, 0);
			canvas.drawPath(pathBuffer, paint);
		} else if (size == 3) {
			pathBuffer.reset();
			pathBuffer.moveTo(0, height / 2);
			pathBuffer.lineTo(width, 0);
			pathBuffer.lineTo(width, height);
			pathBuffer.lineTo(0, height / 2);
			canvas.drawPath(pathBuffer, paint);
		}

		// The ring is the same shape inset by a twenty-fifth on each side, with the bezel's
		// gradient reversed. For a 100 by 50 rectangle, it spans x 4..96, y 2..48.
		paint.setShader(new LinearGradient(0, 0, 0, height, 0xFF888888, 0xFFFFFFFF, TileMode.CLAMP));
		
		if (size == 0) canvas.drawOval(rectOf(width / 25, height / 25, width * 24 / 25, height * 24 / 25), paint);
		else if (size == 1) canvas.drawRect(width / 25, height / 25, width * 24 / 25, height * 24 / 25, paint);
		else if (size == 2) {
			pathBuffer.reset();
			pathBuffer.moveTo(width / 25, height / 25);
	        pathBuffer.lineTo(width * 24 / 25, height / 2);
	        pathBuffer.lineTo(width / 25, height * 24 / 25);
			pathBuffer.lineTo(width / 25, height / 25);
			canvas.drawPath(pathBuffer, paint);
		} else if (size == 3) {
			pathBuffer.reset();
			pathBuffer.moveTo(width / 25, height / 2);
			pathBuffer.lineTo(width * 24 / 25, height / 25);
			pathBuffer.lineTo(width * 24 / 25, height * 24 / 25);
			pathBuffer.lineTo(width / 25, height / 2);
			canvas.drawPath(pathBuffer, paint);
		}
			
		paint.setColor(foregroundColor);
		
		// The unlit face uses a vertical gradient over its own height: white at the top to 0.85
		// brightness at the middle, then from 0.85 brightness to the full colour at the bottom.
		if (!isOn) 
			paint.setShader(new LinearGradient(
				0, height / 10, 0, height * 9 / 10,
					intsOf(
						0xFFFFFFFF, 
						ColorUtils.scaleBrightness(foregroundColor, 0.85f), 
						ColorUtils.scaleBrightness(foregroundColor, 0.85f), 
						foregroundColor),
					floatsOf(0, 0.5f, 0.5f, 1),
					TileMode.CLAMP));
		else {
			// The lit face uses a radial gradient from white to 0.85 brightness, with a radius of
			// half the height. For triangles the centre moves to a third of the width for size 2
			// and to two thirds for size 3, which places it in the triangle's wide body.
			if (size < 2) paint.setShader(new RadialGradient(width / 2, height / 2, height / 2, 0xFFFFFFFF, ColorUtils.scaleBrightness(foregroundColor, 0.85f), TileMode.CLAMP));
			if (size == 2) paint.setShader(new RadialGradient(width / 3, height / 2, height / 2, 0xFFFFFFFF, ColorUtils.scaleBrightness(foregroundColor, 0.85f), TileMode.CLAMP));
			if (size == 3) paint.setShader(new RadialGradient(width * 2 / 3, height / 2, height / 2, 0xFFFFFFFF, ColorUtils.scaleBrightness(foregroundColor, 0.85f), TileMode.CLAMP));
		}
		
		// The face is inset by a tenth: for size 2 at 50 by 40, the triangle has corners (5, 4),
		// (45, 20) and (5, 36).
		if (size == 0) canvas.drawOval(rectOf(width / 10, height / 10, width * 9 / 10, height * 9 / 10), paint);
		else if (size == 1) canvas.drawRect(width / 10, height / 10, width * 9 / 10, height * 9 / 10, paint);
		else if (size == 2) {
			pathBuffer.reset();
			pathBuffer.moveTo(width / 10, height / 10);
	        pathBuffer.lineTo(width * 9 / 10, height / 2);
	        pathBuffer.lineTo(width / 10, height * 9 / 10);
			pathBuffer.lineTo(width / 10, height / 10);
			canvas.drawPath(pathBuffer, paint);
		} else if (size == 3) {
			pathBuffer.reset();
			pathBuffer.moveTo(width / 10, height / 2);
			pathBuffer.lineTo(width * 9 / 10, height / 10);
			pathBuffer.lineTo(width * 9 / 10, height * 9 / 10);
			pathBuffer.lineTo(width / 10, height / 2);
			canvas.drawPath(pathBuffer, paint);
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
			
			// display 0 lights on "true", and display 1 lights on "false". Other tag text, or a
			// display other than 0 or 1, keeps the image and sets alpha 127.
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
