package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Log;
import android.widget.ImageView;

import modbus.tesla.util.ColorUtils;

/**
 * Air louvers: a frame with slats, drawn in the on colour ("color") while the tag is "true" and in
 * the off colour ("backgroundcolor") while it is "false"; action 1 swaps the two states.
 */
public final class VenlouversObjectView extends TagObjectView {
	private final String logPrefix = "VenlouversObjectView:";
	private int display;
	private Bitmap onBitmap, offBitmap;

	public VenlouversObjectView(Context context) {
		view = new ImageView(context);
	}

	/**
	 * Draws the louvers. For angle 0 and 2 the slats lie across the height (stacked top to bottom);
	 * for the quarter turns 1 and 3 they stand upright, stacked left to right.
	 */
	public static Bitmap createLouversBitmap(int color, int width, int height, int angle) {
		// Bitmap.createBitmap rejects zero or negative sizes.
		width = (width > 0) ? width : 1;
		height = (height > 0) ? height : 1;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		boolean upright = (angle == 1 || angle == 3);
		int length = upright ? width : height;
		int across = upright ? height : width;
		// The frame is a tenth of the short side wide, at least one pixel.
		int border = Math.max(1, across / 10);

		paint.clearShadowLayer();
		paint.setShader(null);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(border);
		paint.setColor(ColorUtils.scaleBrightness(color, 0.5f));
		canvas.drawRect(rectOf(border / 2, border / 2, width - border / 2, height - border / 2), paint);

		// One slat per half of the short side, e.g. 4 slats on a 20x40 louver.
		int slats = Math.max(1, length / Math.max(1, across / 2));
		float step = (float) (length - 2 * border) / slats;
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < slats; i++) {
			float start = border + i * step + step / 4;
			float end = start + step / 2;
			if (upright) {
				paint.setShader(new LinearGradient(start, 0, end, 0, color, ColorUtils.scaleBrightness(color, 0.5f), Shader.TileMode.CLAMP));
				canvas.drawRect(start, border, end, height - border, paint);
			} else {
				paint.setShader(new LinearGradient(0, start, 0, end, color, ColorUtils.scaleBrightness(color, 0.5f), Shader.TileMode.CLAMP));
				canvas.drawRect(border, start, width - border, end, paint);
			}
		}
		paint.setShader(null);
		return bitmap;
	}

	@Override
	public void applyLayout(Cursor cursor, float xRatio, float yRatio) {
		Log.v("TeslaModbusSCADA", logPrefix + "CreateView");
		super.applyLayout(cursor, xRatio, yRatio);
		int width = (int) (cursor.getInt(cursor.getColumnIndex("width")) * xRatio);
		int height = (int) (cursor.getInt(cursor.getColumnIndex("height")) * yRatio);
		int color = ColorUtils.parseArgb(cursor.getString(cursor.getColumnIndex("color")));
		int backgroundColor = ColorUtils.parseArgb(cursor.getString(cursor.getColumnIndex("backgroundcolor")));
		int angle = cursor.getInt(cursor.getColumnIndex("size"));
		// A display that is not a number falls back to action 0.
		try {
			display = Integer.parseInt(cursor.getString(cursor.getColumnIndex("display")));
		} catch (NumberFormatException e) {
			Log.e("TeslaModbusSCADA", logPrefix + e.toString());
			display = 0;
		}
		onBitmap = createLouversBitmap(color, width, height, angle);
		offBitmap = createLouversBitmap(backgroundColor, width, height, angle);
		((ImageView) view).setImageBitmap(offBitmap);
	}

	@Override
	public void release() {
		// Valid only after applyLayout has made both bitmaps.
		onBitmap.recycle();
		offBitmap.recycle();
	}

	@Override
	public void updateView() {
		Log.v("TeslaModbusSCADA", logPrefix + "UpdateView");
		super.updateView();
		if (tag != null) {
			ImageView v = (ImageView) view;
			String result = tag.getValue();
			// Any other value keeps the last image and dims it to half alpha.
			if ((result.equals("true") && display == 0) || (result.equals("false") && display == 1)) {
				v.setImageBitmap(onBitmap);
				applyAlpha(v, 255);
			} else if ((result.equals("true") && display == 1) || (result.equals("false") && display == 0)) {
				v.setImageBitmap(offBitmap);
				applyAlpha(v, 255);
			} else {
				applyAlpha(v, 127);
			}
		}
	}
}
