package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import modbus.tesla.util.ColorUtils;

/**
 * Warning label: a triangle, circle or square sign with a short text. It is shown while its tag is
 * in the warning state ("true" for action 0, "false" for action 1) and hidden in the other state.
 */
public final class GroupObjectView extends TagObjectView {
	private final String logPrefix = "GroupObjectView:";
	private int display;
	private Bitmap bitmap;

	public GroupObjectView(Context context) {
		view = new ImageView(context);
	}

	/**
	 * Draws the sign filled with the background colour and outlined in the text colour. type 0 is
	 * a triangle, 1 a circle, any other value a square.
	 */
	public static Bitmap createWarningBitmap(int backgroundColor, int color, int width, int height, int type, String text) {
		// Bitmap.createBitmap rejects zero or negative sizes.
		width = (width > 0) ? width : 1;
		height = (height > 0) ? height : 1;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The outline is a tenth of the smaller side; half of it lies inside the shape edge.
		float border = Math.min(width, height) / 10;
		paint.clearShadowLayer();
		paint.setShader(null);
		if (type == 0) {
			pathBuffer.reset();
			pathBuffer.moveTo(width / 2, border);
			pathBuffer.lineTo(width - border, height - border);
			pathBuffer.lineTo(border, height - border);
			pathBuffer.close();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(backgroundColor);
			canvas.drawPath(pathBuffer, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(border);
			paint.setColor(color);
			canvas.drawPath(pathBuffer, paint);
		} else {
			RectF shape = rectOf(border / 2, border / 2, width - border / 2, height - border / 2);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(backgroundColor);
			if (type == 1)
				canvas.drawOval(shape, paint);
			else
				canvas.drawRect(shape, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(border);
			paint.setColor(color);
			if (type == 1)
				canvas.drawOval(shape, paint);
			else
				canvas.drawRect(shape, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize(height / 2);
		paint.getTextBounds(text, 0, text.length(), tempRect);
		// The triangle's text sits in its lower part, the other shapes centre it.
		int baseline = (type == 0) ? height - 2 * (int) border : height / 2 + tempRect.height() / 2;
		canvas.drawText(text, width / 2 - tempRect.width() / 2, baseline, paint);
		return bitmap;
	}

	@Override
	public void applyLayout(Cursor cursor, float xRatio, float yRatio) {
		Log.v("TeslaModbusSCADA", logPrefix + "CreateView");
		super.applyLayout(cursor, xRatio, yRatio);
		int width = (int) (cursor.getInt(cursor.getColumnIndex("width")) * xRatio);
		int height = (int) (cursor.getInt(cursor.getColumnIndex("height")) * yRatio);
		int backgroundColor = ColorUtils.parseArgb(cursor.getString(cursor.getColumnIndex("backgroundcolor")));
		int color = ColorUtils.parseArgb(cursor.getString(cursor.getColumnIndex("color")));
		int type = cursor.getInt(cursor.getColumnIndex("size"));
		String name = cursor.getString(cursor.getColumnIndex("name"));
		// A display that is not a number falls back to action 0.
		try {
			display = Integer.parseInt(cursor.getString(cursor.getColumnIndex("display")));
		} catch (NumberFormatException e) {
			Log.e("TeslaModbusSCADA", logPrefix + e.toString());
			display = 0;
		}
		bitmap = createWarningBitmap(backgroundColor, color, width, height, type, name == null ? "" : name);
		((ImageView) view).setImageBitmap(bitmap);
	}

	@Override
	public void release() {
		if (bitmap != null)
			bitmap.recycle();
	}

	@Override
	public void updateView() {
		Log.v("TeslaModbusSCADA", logPrefix + "UpdateView");
		super.updateView();
		if (tag != null) {
			ImageView v = (ImageView) view;
			String value = tag.getValue();
			// Any value other than "true" or "false" shows the label at half alpha.
			if ((value.equals("true") && display == 0) || (value.equals("false") && display == 1)) {
				v.setVisibility(View.VISIBLE);
				applyAlpha(v, 255);
			} else if ((value.equals("true") && display == 1) || (value.equals("false") && display == 0)) {
				v.setVisibility(View.INVISIBLE);
			} else {
				v.setVisibility(View.VISIBLE);
				applyAlpha(v, 127);
			}
		}
	}
}
