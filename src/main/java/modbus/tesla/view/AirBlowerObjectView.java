/*
 * Renders an air blower graphic twice, once in the layout colour and once in the background
 * colour, and shows one or the other as the bound tag reports true or false. applyLayout reads the
 * box size, colours, display state and quarter-turn rotation from a layout row and builds both
 * bitmaps through drawBlower. updateView only swaps between those bitmaps and changes opacity.
 * applyLayout must run before updateView or release, because it creates the bitmaps they use.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.Log;
import android.widget.ImageView;

import modbus.tesla.util.ColorUtils;

/**
 * A object to handle an ImageView like an air blower
 * 
 * 
 */
public final class AirBlowerObjectView extends TagObjectView {
	private final String tag2 = "AirBlowerObjectView:";
	private int displayState;
	private Bitmap onBitmap, offBitmap;

	public AirBlowerObjectView(Context context) {
		view = new ImageView(context);
	}

	/**
	 * Create a air blower
	 * 
	 * @param color
	 *            the color of the blower
	 * @param width
	 *            the draw width
	 * @param height
	 *            the draw height
	 * @param value
	 *            the rotation of the blower in quarter turns
	 * @return the rotated bitmap of the blower
	 */

	public static Bitmap drawBlower(int color, int width, int height, int value) {
		// Bitmap.createBitmap rejects zero or negative sizes, so a degenerate layout box still
		// yields at least a 1×1 image.
		width = (width > 0) ? width : 1;
		height = (height > 0) ? height : 1;

		Bitmap objectBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas all = new Canvas(objectBitmap);

		Bitmap blowerBitmap = PipeObjectView.createPipeBitmap(color, width / 2,
				height, 0, 0);
		
		// The pipe stub covers the right half and is lifted by 3/10 of the height; it is drawn
		// first so the circles painted afterwards sit on top of it.
		all.drawBitmap(blowerBitmap, width/2, -height*3/10, null);

		// paint is shared with other drawing code, so any leftover shadow is cleared before it is
		// reused here.
		paint.clearShadowLayer();

		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		// Outer rim of radius height/2: the colour darkened by 25% at 80% and 100% of the radius,
		// with white at 90%, gives a highlighted ring; inside 80% the clamp keeps the darker tone.
		paint.setShader(new RadialGradient(width / 2, height / 2, height / 2,
				intsOf(ColorUtils.scaleBrightness(color, 0.75f), Color.WHITE,
						Color.WHITE, ColorUtils.scaleBrightness(color, 0.75f)), floatsOf(0.8f,
						0.9f, 0.9f, 1f), Shader.TileMode.CLAMP));
		all.drawCircle(width / 2, height / 2, height / 2, paint);

		paint.setShader(new RadialGradient(width / 2, height / 2, width / 2,
				color, ColorUtils.scaleBrightness(color, 0.5f), Shader.TileMode.CLAMP));
		// Inner disc at 4/10 of the height, fading from the colour at the centre to half
		// brightness.
		all.drawCircle(width / 2, height / 2, height * 4 / 10, paint);

		Bitmap bitmap;
		if (value == 0 || value == 2) {
			bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
		} else {
			bitmap = Bitmap.createBitmap(height, width,
					Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(bitmap);
		Matrix matrix = new Matrix();
		// Example: width 100, height 60, value 1 gives a 60×100 target; the translate of (-20, 20)
		// applied after a 90° turn about (50, 30) moves that centre to (30, 50), the middle of the
		// target.
		if (value == 1 || value == 3) {
			matrix.setTranslate(height/2-width/2, width/2-height/2);
		}
		matrix.preRotate(value * 90, width / 2, height / 2);
		canvas.drawBitmap(objectBitmap, matrix, null);

		return bitmap;
	}

	/**
	 * Apply the every attribute to the object in a Cursor object
	 * 
	 * @param cursor
	 *            the Cursor object
	 * @param viewWidth
	 *            the view canvas width
	 * @param viewHeight
	 *            the view canvas height
	 */
	@Override
	public void applyLayout(Cursor cursor, float viewWidth, float viewHeight) {
		Log.v("TeslaModbusSCADA", "AirBlowerObjectView:CreateView");
		super.applyLayout(cursor, viewWidth, viewHeight);

		int width = (int) (cursor.getInt(cursor.getColumnIndex("width")) * viewWidth);
		int height = (int) (cursor.getInt(cursor.getColumnIndex("height")) * viewHeight);
		final int color = ColorUtils.parseArgb(cursor.getString(cursor
				.getColumnIndex("color")));
		final int backgroundColor = ColorUtils.parseArgb(cursor.getString(cursor
				.getColumnIndex("backgroundcolor")));
		try {
			displayState = Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("display")));
		} catch (NumberFormatException e) {
			Log.e("TeslaModbusSCADA", tag2 + e.toString());
			displayState = 0;
		}
		int size;
		try {
			size = cursor.getInt(cursor
					.getColumnIndex("size"));
		} catch (NumberFormatException e) {
			Log.e("TeslaModbusSCADA", tag2 + e.toString());
			size = 0;
		}
		// For odd quarter turns, width and height are swapped here and swapped back inside
		// drawBlower, so both bitmaps end up matching the width×height layout box.
		if (size==0||size==2) onBitmap = drawBlower(color, width, height, size);
		else onBitmap = drawBlower(color, height, width, size);
		

		if (size==0||size==2) offBitmap = drawBlower(backgroundColor, width, height, size);
		else offBitmap = drawBlower(backgroundColor, height, width, size);

		((ImageView)view).setImageBitmap(offBitmap);
	}

	@Override
	public void release() {
		// Expects applyLayout to have created both bitmaps; once recycled, they cannot be drawn
		// again.
		onBitmap.recycle();
		offBitmap.recycle();
	}

	/**
	 * Upload the object view to respond to status changes
	 * 
	 */
	@Override
	public void updateView() {
		Log.v("TeslaModbusSCADA", "AirBlowerObjectView:UpdateView");
		super.updateView();
		if (tag != null) {
			ImageView v = (ImageView) view;
			String result = tag.getValue();
			// displayState 0 shows the on image for "true", and 1 inverts that; any other tag text
			// or display state keeps the current image but dims it to half opacity.
			if ((result.equals("true") && displayState == 0)
					|| (result.equals("false") && displayState == 1)) {
				v.setImageBitmap(onBitmap);
				applyAlpha(v, 255);
			} else if ((result.equals("true") && displayState == 1)
					|| (result.equals("false") && displayState == 0)) {
				v.setImageBitmap(offBitmap);
				applyAlpha(v, 255);
			} else {
				applyAlpha(v, 127);
			}
		}
	}

}
