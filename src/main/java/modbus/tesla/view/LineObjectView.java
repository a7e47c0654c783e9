/*
 * Draws a line shape for a tag and switches it between two states. applyLayout reads the scaled
 * size, two colors, a shape code and a quarter-turn count from the current cursor row. It renders
 * an "on" bitmap in the foreground color and an "off" bitmap in the background color through
 * createLineBitmap, then shows the "off" one. updateView picks the bitmap from the tag's value.
 * release recycles both bitmaps, so it has to come after applyLayout.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;
import android.widget.ImageView;
import modbus.tesla.util.ColorUtils;

public final class LineObjectView extends TagObjectView {
	private final String	logPrefix	= "LineObjectView:";
	private Bitmap			onBitmap;
	private Bitmap			offBitmap;

	public LineObjectView(final Context ctx) {
		view = new ImageView(ctx);
	}

	/**
	 * Draws shape display into a width by height bitmap and returns it turned by direction quarter
	 * turns clockwise; an unknown display code leaves the bitmap transparent. Sizes below one are
	 * raised to one.
	 */
	public static Bitmap createLineBitmap(int color, int width, int height, int display, int direction) {
		Bitmap bmap = null;
		if (width <= 0)
			width = 1;
		if (height <= 0)
			height = 1;
		bmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmap);
		switch (display) {
		case 0: {
			// Straight line
			paint.clearShadowLayer();
			paint.setColor(color);
			paint.setStyle(Paint.Style.STROKE);
			// Integer division gives a zero stroke for heights under 10, which Android draws as a
			// one-pixel hairline.
			paint.setStrokeWidth(height / 10);
			paint.setShader(null);
			canvas.drawLine(0, height / 2, width, height / 2, paint);
			break;
		}
		case 1: {
			// Line ending in a dot on the right
			paint.clearShadowLayer();
			paint.setColor(color);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(height / 10);
			paint.setShader(null);
			canvas.drawLine(0, height / 2, width - height / 10, height / 2, paint);
			paint.setStyle(Paint.Style.FILL);
			// With width 100 and height 20 the stroke is 2, the line ends at x 98 and the dot is
			// centred at x 97 with radius 2.
			canvas.drawCircle(width - height / 10 - 1, height / 2, height / 10, paint);
			break;
		}
		case 2: {
			// Arrow pointing right
			paint.clearShadowLayer();
			paint.setColor(color);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(height / 10);
			paint.setShader(null);
			canvas.drawLine(0, height / 2, width - height / 20, height / 2, paint);
			canvas.drawLine(width * 3 / 4, 0 + height / 20, width - height / 20, height / 2, paint);
			canvas.drawLine(width * 3 / 4, height - height / 20, width - height / 20, height / 2, paint);
			break;
		}
		case 3: {
			// Line splitting into a fork on the right
			paint.clearShadowLayer();
			paint.setColor(color);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(height / 10);
			paint.setShader(null);
			canvas.drawLine(0, height / 2, width * 3 / 4, height / 2, paint);
			canvas.drawLine(width * 3 / 4, height / 2, width - height / 20, 0 + height / 20, paint);
			canvas.drawLine(width * 3 / 4, height / 2, width - height / 20, height - height / 20, paint);
			break;
		}
		default:
			break;
		}
		// Rotate the drawing by direction quarter turns into a bitmap of the rotated size
		Bitmap newbmap = null;
		// Quarter and three-quarter turns swap the output bitmap's width and height.
		if (direction == 0 || direction == 2)
			newbmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		else
			newbmap = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);
		Canvas newcanvas = new Canvas(newbmap);
		Matrix matrix = new Matrix();
		// For width 100 and height 20, turning about (50,10) leaves the content at x 40..60, y
		// -40..60. The translate of (-40,40) is applied after the rotation and moves it to x
		// 0..20, y 0..100, filling the 20 by 100 bitmap.
		if (direction == 1 || direction == 3)
			matrix.setTranslate(height / 2 - width / 2, width / 2 - height / 2);
		matrix.preRotate(direction * 90, width / 2, height / 2);
		newcanvas.drawBitmap(bmap, matrix, null);
		return newbmap;
	}

	@Override
	public final void applyLayout(final Cursor layout, final float factor, final float msize) {
		Log.v("TeslaModbusSCADA", logPrefix + "CreateView");
		super.applyLayout(layout, factor, msize);
		// Width is scaled by factor, height by msize.
		int width = (int) (layout.getInt(layout.getColumnIndex("width")) * factor);
		int height = (int) (layout.getInt(layout.getColumnIndex("height")) * msize);
		int color = ColorUtils.parseArgb(layout.getString(layout.getColumnIndex("color")));
		int bgcolor = ColorUtils.parseArgb(layout.getString(layout.getColumnIndex("backgroundcolor")));
		// Stays 0, the straight line, when the column is not a number.
		int display = 0;
		try {
			display = Integer.parseInt(layout.getString(layout.getColumnIndex("display")));
		} catch (NumberFormatException e) {
			Log.e("TeslaModbusSCADA", logPrefix + e.toString());
		}
		// Direction in quarter turns
		int size = 0;
		try {
			size = layout.getInt(layout.getColumnIndex("size"));
		} catch (NumberFormatException e) {
			Log.e("TeslaModbusSCADA", logPrefix + e.toString());
		}
		// For turns 1 and 3 the sizes are passed swapped, and createLineBitmap's own swap restores
		// them. The result is width by height, with the shape drawn along the short side.
		if (size == 0 || size == 2) {
			onBitmap = createLineBitmap(color, width, height, display, size);
			offBitmap = createLineBitmap(bgcolor, width, height, display, size);
		} else {
			onBitmap = createLineBitmap(color, height, width, display, size);
			offBitmap = createLineBitmap(bgcolor, height, width, display, size);
		}
		((ImageView) view).setImageBitmap(offBitmap);
	}

	@Override
	public final void release() {
		onBitmap.recycle();
		offBitmap.recycle();
	}

	@Override
	public final void updateView() {
		Log.v("TeslaModbusSCADA", logPrefix + "UpdateView");
		super.updateView();
		if (tag != null) {
			ImageView v = (ImageView) view;
			String state = tag.getValue();
			// Any other value keeps the last bitmap and shows it at half opacity.
			if (state.equals("true")) {
				v.setImageBitmap(onBitmap);
				applyAlpha(v, 255);
			} else if (state.equals("false")) {
				v.setImageBitmap(offBitmap);
				applyAlpha(v, 255);
			} else {
				applyAlpha(v, 127);
			}
		}
	}
}
