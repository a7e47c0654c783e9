/*
 * Shows a two-state button for a boolean tag using two prebuilt bitmaps. applyLayout looks up the
 * tag's "false" and "true" value rows, draws one bitmap for each with that row's label text, and
 * shows the off image first. updateView picks the image from the tag's current value text and
 * records the state in on. A click writes the opposite of on through TagManager; onClick itself
 * does not change the image, which changes only in updateView. Clicks are handled only after
 * setFunctions registers the listener.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import modbus.tesla.client.TagManager;
import modbus.tesla.provider.TagHelper;
import modbus.tesla.provider.TagValueHelper;
import modbus.tesla.util.ColorUtils;
import modbus.tesla.util.UiEffects;

public final class ToggleButtonObjectView extends TagObjectView implements
		OnClickListener {

	private final String tag5 = "ToggleButtonObjectView:";
	/**
	 * Either bitmap stays unset when its value row is missing.
	 */
	private Bitmap onBitmap;
	private Bitmap offBitmap;
	/**
	 * State last shown by updateView; onClick writes its opposite.
	 */
	private boolean on;

	public ToggleButtonObjectView(Context context) {
		view = new ImageView(context);
	}

	/**
	 * scalex and scaley are used directly as the bitmap's width and height in pixels, and each is
	 * raised to at least 1.
	 */
	public final static Bitmap createToggleBitmap(int scalex, int scaley,
			int backgroundColor, int textColor, String text, boolean on) {
		if (scalex <= 0)
			scalex = 1;

		if (scaley <= 0)
			scaley = 1;

		int width = scalex;
		int height = scaley;

		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		paint.clearShadowLayer();
		paint.setColor(backgroundColor);
		paint.setStyle(Style.FILL);
		// Fades from white at the top to the background at 0.85 brightness at mid-height, then
		// darkens to 0.65 at the bottom.
		paint.setShader(new LinearGradient(0, 0, 0, height, intsOf(Color.WHITE,
				ColorUtils.scaleBrightness(backgroundColor, .85f),
				ColorUtils.scaleBrightness(backgroundColor, .85f),
				ColorUtils.scaleBrightness(backgroundColor, .65f)), floatsOf(
				0, 0.5f, 0.5f, 1), TileMode.CLAMP));

		canvas.drawRect(0, 0, width, height, paint);

		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(height / 20);
		paint.setShader(new LinearGradient(0, 0, 0, height, backgroundColor,
				ColorUtils.scaleBrightness(backgroundColor, .5f), TileMode.CLAMP));
		canvas.drawRect(0, 0, width, height, paint); // outer

		// The indicator bar is lit with the text color when on and drawn at 0.4 brightness of the
		// background when off. For a 100 by 60 button it spans x 20 to 80 and y 42 to 48.
		if (on)
			paint.setColor(textColor);
		else
			paint.setColor(ColorUtils.scaleBrightness(backgroundColor, .4f));
		paint.setShader(null);
		paint.setStyle(Style.FILL);
		canvas.drawRoundRect(rectOf(width / 5, height * 7 / 10, width * 4 / 5,
				height * 4 / 5), height / 20, height / 20, paint);

		paint.setTextSize(height * 2 / 5);
		paint.setShadowLayer(1, 1, 1, Color.BLACK);
		paint.setColor(textColor);
		paint.setTypeface(Typeface.DEFAULT);
		paint.getTextBounds(text, 0, text.length(), tempRect);

		// The label is centred horizontally from its measured bounds, with its baseline at half
		// the height.
		canvas.drawText(text, width / 2 - (int) (tempRect.width() / 2),
				(int) (height / 2), paint);

		return bitmap;

	}

	@Override
	public final void applyLayout(Cursor cursor, float scalex, float scaley) {
		Log.v("TeslaModbusSCADA", tag5 + "CreateView");
		super.applyLayout(cursor, scalex, scaley);

		int scalex1 = (int) (cursor.getInt(cursor.getColumnIndex("width")) * scalex);
		int scaley1 = (int) (cursor.getInt(cursor.getColumnIndex("height")) * scaley);
		int textColor = ColorUtils.parseArgb(cursor.getString(cursor
				.getColumnIndex("color")));
		int backgroundColor = ColorUtils.parseArgb(cursor.getString(cursor
				.getColumnIndex("backgroundcolor")));

		Cursor tagCursor = TagHelper.getCursorByObjectIdAndTagName(appContext,
				view.getId(), "value");

		if (tagCursor.moveToFirst()) {
			// The tag row's id selects the value rows whose valuetext labels the two states.
			long valueId = (long) tagCursor.getInt(tagCursor
					.getColumnIndex("_id"));

			Cursor valueCursor;

			valueCursor = TagValueHelper.getCursorByTagIdAndValue(appContext,
					valueId, "false");

			if (valueCursor.moveToFirst()) // assuming only one row
				offBitmap = createToggleBitmap(
						scalex1,
						scaley1,
						backgroundColor,
						textColor,
						valueCursor.getString(valueCursor
								.getColumnIndex("valuetext")), false);

			valueCursor.close();

			valueCursor = TagValueHelper.getCursorByTagIdAndValue(appContext,
					valueId, "true");

			if (valueCursor.moveToFirst()) // assuming only one row
				onBitmap = createToggleBitmap(
						scalex1,
						scaley1,
						backgroundColor,
						textColor,
						valueCursor.getString(valueCursor
								.getColumnIndex("valuetext")), true);

			valueCursor.close();

			((ImageView) view)
					.setImageBitmap(offBitmap);

		}
		tagCursor.close();
	}

	@Override
	public final void release() {
		// The null checks cover value rows that were missing during layout.
		if (onBitmap != null)
			onBitmap.recycle();
		if (offBitmap != null)
			offBitmap.recycle();
	}

	@Override
	public final void setFunctions() {
		Log.v("TeslaModbusSCADA", tag5 + "setFunctions");
		view.setOnClickListener(this);
	}

	@Override
	public final void updateView() {
		Log.v("TeslaModbusSCADA", tag5 + "UpdateView");
		super.updateView();

		if (tag != null) {
			ImageView imageView = (ImageView) view;
			String stringValue = tag.getValue();

			// A null value leaves the image and alpha as they were. Any text other than "true" or
			// "false" halves the alpha.
			if (stringValue != null)
				if (stringValue.equals("true")) {
					imageView
							.setImageBitmap(onBitmap);
					on = true;
					applyAlpha(imageView, 0xFF);
				} else if (stringValue.equals("false")) {
					imageView
							.setImageBitmap(offBitmap);
					on = false;
					applyAlpha(imageView, 0xFF);
				} else
					applyAlpha(imageView, 0x7F);
		}
	}

	@Override
	public final void onClick(View view) {

		Log.v("TeslaModbusSCADA", tag5 + "onClick");

		if (tag != null) {
			// The field view is used because the parameter of the same name shadows it.
			ImageView imageView = (ImageView) this.view;
			if (UiEffects.scaleAnim != null)
				imageView.startAnimation(UiEffects.scaleAnim);

			String newValue;

			if (!on)
				newValue = "true";
			else
				newValue = "false";

			// The written value is the opposite of on, the last state shown, not of any earlier
			// write; on changes only in updateView.
			TagManager.writeValue(tag, newValue);
			UiEffects.playButtonPress();
		}

	}

}
