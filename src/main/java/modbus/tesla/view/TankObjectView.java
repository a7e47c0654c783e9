/*
 * Draws a tank-shaped level gauge for one tag. applyLayout reads the scaled size and colors,
 * renders the empty tank once into backgroundBitmap, and loads the range from the tag's tagmin and
 * tagmax columns. Each updateView copies that background over the displayed bitmap, then draws a
 * fill bar whose height is the value's share of the range, and adds the percentage as text. The
 * static paint and pathBuffer are shared by all drawing here, so each step sets its own style,
 * shader and shadow. applyLayout must run before updateView or release.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint.Style;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.ImageView;
import modbus.tesla.provider.TagHelper;
import modbus.tesla.util.ColorUtils;

public final class TankObjectView extends TagObjectView {
	private final String tag4 = "TankObjectView:";
	private int width;
	private int height;
	/**
	 * Both stay 0 when the tag has no row.
	 */
	private long maxValue;
	private long minValue;
	private int color;
	private int backgroundColor;
	private Bitmap bitmap;
	/**
	 * Empty tank, copied over bitmap at the start of each update to cover the previous fill.
	 */
	private Bitmap backgroundBitmap;
	private StringBuilder text;
	/**
	 * Built on the first update and reused afterwards.
	 */
	private LinearGradient gradient;
	private Canvas canvas;

	public TankObjectView(Context context) {
		view = new ImageView(context);
		text = new StringBuilder();
	}

	/**
	 * Sizes below 1 are raised to 1 because Bitmap.createBitmap rejects zero or negative
	 * dimensions.
	 */
	static public Bitmap createTankBitmap(int color, int width, int height) {
		if (width <= 0)
			width = 1;

		if (height <= 0)
			height = 1;
        
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		pathBuffer.reset();
		pathBuffer.moveTo(width * 0,  height / 10);
		// The oval spans the top fifth of the height, and sweeping 180 degrees from 180 traces its
		// upper half, which forms the dome above the body.
		pathBuffer.arcTo(rectOf(width * 0, 0, width, height * 2 / 10), 180, 180);
		pathBuffer.lineTo(width * 0, height / 10);
		
		paint.clearShadowLayer();
		paint.setColor(color);
		paint.setStyle(Style.FILL);
		paint.setShader(new LinearGradient(0, 0, 0, height / 10, Color.WHITE,
				ColorUtils.scaleBrightness(color, .65f), TileMode.CLAMP));
		canvas.drawPath(pathBuffer, paint);
		
		paint.setColor(color);
		paint.setStyle(Style.FILL);
		paint.setShader(new LinearGradient(0, 0, width, 0, intsOf(
				ColorUtils.scaleBrightness(color, .65f), Color.WHITE,
				Color.WHITE, ColorUtils.scaleBrightness(color, .65f)),
				floatsOf(.10f, .50f, .50f, .90f),
				TileMode.CLAMP));
		
		canvas.drawRect(0, height / 10, width, height / 2, paint);
		
		pathBuffer.reset();

		pathBuffer.moveTo(0, height / 2);
		pathBuffer.lineTo(width * 7 / 20, height * 19 / 20);
		pathBuffer.lineTo(width * 13 / 20, height * 19 / 20);
		pathBuffer.lineTo(width, height / 2);
		pathBuffer.lineTo(0, height / 2);

		canvas.drawPath(pathBuffer, paint);
		
		paint.setColor(color);
		paint.setStyle(Style.FILL);
		paint.setShader(new LinearGradient(0, 0, width, 0, intsOf(
				ColorUtils.scaleBrightness(color, .5f), Color.WHITE,
				Color.WHITE, ColorUtils.scaleBrightness(color, .50f)),
				floatsOf(.35f, .50f, .50f, .65f),
				TileMode.CLAMP));
		
		canvas.drawRect(width * 7 / 20, height * 19 / 20, width * 13 / 20,
				height, paint);

		// Level glass geometry, repeated in updateView. For width 200 and height 400 this gives
		// tankWidth 20, tankHeight 300, tankLeft 70 and tankTop 60.
		int tankWidth = width * 1 / 10;
		int tankHeight = height * 3 / 4;
		int tankLeft = width / 2 - width * 3 / 20;
		int tankTop = height * 3 / 20;

		paint.clearShadowLayer();
		paint.setColor(color);
		paint.setStyle(Style.FILL);
		paint.setShader(new LinearGradient(tankLeft, 0, tankLeft + tankWidth, 0,
				intsOf(color, ColorUtils.scaleBrightness(color, .5f),
						ColorUtils.scaleBrightness(color, .5f), color),
						floatsOf(.0f, .5f, .5f, 1f),
				TileMode.CLAMP));

		canvas.drawRoundRect(rectOf(tankLeft, tankTop, tankLeft + tankWidth, tankTop + tankHeight), tankWidth / 4, tankWidth / 4, paint);

		paint.setColor(ColorUtils.scaleBrightness(color, .5f));
		paint.setShader(null);
		paint.setStyle(Style.STROKE);
		// Widths under 60 give a stroke width of 0, which Android draws as a hairline.
		paint.setStrokeWidth(width / 60);
		canvas.drawRect(tankLeft, tankTop, tankLeft + tankWidth, tankTop + tankHeight, paint); // outer

		canvas.drawRoundRect(rectOf(tankLeft, tankTop, tankLeft + tankWidth, tankTop + tankHeight), tankWidth / 4, tankWidth / 4, paint); // sides

		return bitmap;
	}

	@Override
	public final void applyLayout(Cursor cursor, float scalex, float scaley) {
		Log.v("TeslaModbusSCADA", tag4 + "CreateView");
		super.applyLayout(cursor, scalex, scaley);

		width = (int) (cursor.getInt(cursor.getColumnIndex("width")) * scalex);
		height = (int) (cursor.getInt(cursor.getColumnIndex("height")) * scaley);

		color = ColorUtils.parseArgb(cursor.getString(cursor
				.getColumnIndex("color")));
		backgroundColor = ColorUtils.parseArgb(cursor.getString(cursor
				.getColumnIndex("backgroundcolor")));

		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		backgroundBitmap = createTankBitmap(backgroundColor, width, height);
		canvas.drawBitmap(backgroundBitmap, 0, 0, null);

		((ImageView) view).setImageBitmap(bitmap);

		// If no row matches, minValue and maxValue keep their previous values.
		Cursor cursorTag = TagHelper.getCursorByObjectIdAndTagName(appContext,
				view.getId(), "value");
		if (cursorTag.moveToFirst()) {
			maxValue = cursorTag.getLong(cursorTag.getColumnIndex("tagmax"));
			minValue = cursorTag.getLong(cursorTag.getColumnIndex("tagmin"));
		}
		cursorTag.close();
	}

	@Override
	public final void release() {
		backgroundBitmap.recycle();
		bitmap.recycle();
	}

	@Override
	public final void updateView() {
		Log.v("TeslaModbusSCADA", tag4 + "UpdateView");
		super.updateView();

		if (tag != null) {
			ImageView imageView = (ImageView) view;
			// A missing or empty value is written back as minValue, so it draws as an empty tank.
			if ((tag.getValue() == null) || (tag.getValue().equals("")))
				tag.setValue(Long.toString(minValue));
			long parsedValueNumeric;
			try {
				String parsedValueText = tag.getValue();
				// Only the integer part is parsed: "42.7" gives 42 and "-3.5" gives -3, while ".5"
				// leaves an empty string and lands in the catch.
				int parsedValueDecimalPlacePos = parsedValueText
						.lastIndexOf(".");
				if (parsedValueDecimalPlacePos < 0)
					parsedValueDecimalPlacePos = parsedValueText.length();

				parsedValueNumeric = Long.parseLong(parsedValueText.substring(
						0, parsedValueDecimalPlacePos));
			} catch (NumberFormatException ex) {
				Log.e("TeslaModbusSCADA", "Value=min");
				// Halves the alpha and keeps the last drawn level.
				applyAlpha(imageView, 0x7F);
				return;
			}
			applyAlpha(imageView, 0xFF);

			canvas.drawBitmap(backgroundBitmap, 0, 0, null);

			int tankWidth = width * 1 / 10;
			int tankHeight = height * 3 / 4;
			int tankLeft = width / 2 - width * 3 / 20;
			int tankTop = height * 3 / 20;

			long level;
			// distance from the tank top down to the fill level
			float levelOffset;
			// Out-of-range values pin the gauge to empty or full. These checks come first, and the
			// zero-span check guards the division below.
			if (parsedValueNumeric < minValue) {
				levelOffset = tankHeight;
				level = 0;
			} else if (parsedValueNumeric > maxValue) {
				level = 100;
				levelOffset = 0;
			} else if (maxValue - minValue <= 0) {
				level = 0;
				levelOffset = tankHeight;
			} else {
				// With min 0, max 200, value 50 and tankHeight 300: level = 50 * 100 / 200 = 25
				// and levelOffset = 300 - 50 * 300 / 200 = 225, so the fill covers the bottom 75
				// pixels. The long arithmetic truncates before the float conversion.
				level = (parsedValueNumeric - minValue) * 100 / (maxValue - minValue);
				levelOffset = tankHeight - (parsedValueNumeric - minValue) * tankHeight / (maxValue - minValue);
			}

			paint.clearShadowLayer();
			paint.setStyle(Style.FILL);
			paint.setColor(color);

			if (gradient == null)
				gradient = new LinearGradient(tankLeft, 0, tankLeft + tankWidth,
						0, intsOf(ColorUtils.scaleBrightness(color, .65f), Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, .65f)), floatsOf(.10f, .50f, .50f, .90f), TileMode.CLAMP);
			paint.setShader(gradient);

			canvas.drawRect(tankLeft, tankTop + levelOffset, tankLeft + tankWidth, tankTop + tankHeight, paint);

			paint.setShader(null);
			paint.setStyle(Style.FILL);
			paint.setColor(color);
			paint.setTextSize(tankHeight / 10);
			paint.setTypeface(Typeface.DEFAULT);
			// The shadow stays on the shared paint, so later drawing must clear it, as
			// createTankBitmap does.
			paint.setShadowLayer(0.5f, 0.5f, 0.5f, Color.BLACK);

			text.setLength(0);
			text.append(level);
			text.append('%');

			// The label sits one fifth of tankWidth to the right of the glass, with its baseline
			// at the glass's vertical middle.
			canvas.drawText(text.toString(), tankWidth * 6 / 5 + tankLeft, tankHeight / 2 + tankTop, paint);
			imageView.setImageBitmap(bitmap);

		}
	}
}
