/*
 * Renders a fixed text label from its layout row into a bitmap shown by an ImageView. applyLayout
 * works out a scaled height, and createTextBitmap sizes the bitmap to fit the text.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.ImageView;
import modbus.tesla.util.ColorUtils;

public final class TextObjectView extends ObjectView {
	private final String tag = "TextObjectView:";

	public TextObjectView(Context context) {
		view = new ImageView(context);
	}

	/**
	 * Text size is two thirds of the bitmap height and the baseline sits at three quarters of it.
	 * For textsize 30 the text is 20 high with its baseline at y 22. The width is the measured
	 * text width plus 5.
	 */
	static public Bitmap createTextBitmap(int textsize, int color, String text) {
		if (textsize <= 0)
			textsize = 1;

		paint.setShader(null);
		paint.setColor(color);
		paint.setStyle(Style.FILL);
		// The shadow is left set on the shared paint after this method returns.
		paint.setShadowLayer(1, 1, 1, Color.BLACK);
		paint.setTextSize(textsize * 2 / 3);
		paint.setTypeface(Typeface.DEFAULT);
		paint.getTextBounds(text, 0, text.length(), tempRect);

		int textWidth = tempRect.width() * 1 + 5;
		if (textWidth <= 0)
			textWidth = 1;

		if (textWidth <= 0)
			textWidth = 1;

		if (textsize <= 0)
			textsize = 1;

		Bitmap bitmap = Bitmap.createBitmap(textWidth, textsize,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		canvas.drawText(text, 0, textsize * 3 / 4, paint);

		return bitmap;
	}

	@Override
	public final void applyLayout(Cursor cursor, float scalex, float scaley) {
		Log.v("TeslaModbusSCADA", tag + "CreateView");
		super.applyLayout(cursor, scalex, scaley);

		int cursorSize = cursor.getInt(cursor.getColumnIndex("size"));
		int cursorHeight = cursor.getInt(cursor.getColumnIndex("height"));

		// A zero height falls back to 1.5 times the size column, so 12 gives 18, or to 20 when
		// size is not positive. Scaling is applied after this.
		if (cursorHeight == 0)
			if (cursorSize > 0)
				cursorHeight = (int) (cursorSize * 1.5);
			else
				cursorHeight = 20;

		cursorHeight = (int) (cursorHeight * scaley);
		int color = ColorUtils.parseArgb(cursor.getString(cursor
				.getColumnIndex("color")));
		String display = cursor
				.getString(cursor.getColumnIndex("display"));

		((ImageView) view)
				.setImageBitmap(createTextBitmap(cursorHeight, color, display));
	}
}
