/*
 * Draws a two-symbol indicator panel and shows one of two pre-rendered bitmaps depending on
 * whether the bound tag reads true or false. applyLayout reads the size, colours and shape from a
 * layout row and renders both states once through drawIndicator. updateView only swaps between the
 * two bitmaps and changes opacity. Drawing goes through the shared paint and pathBuffer objects,
 * so each step sets its own style, shader and path rather than relying on earlier state. release
 * expects applyLayout to have run first.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.Log;
import android.widget.ImageView;

import modbus.tesla.util.ColorUtils;

/**
 * A object to handle an ImageView like an indicator
 * 
 * 
 */
public final class IndicatorObjectView extends TagObjectView {
	private final String tag3 = "IndicatorObjectView:";
	private Bitmap onBitmap, offBitmap;

	public IndicatorObjectView(Context context) {
		view = new ImageView(context);
	}

	/**
	 * Create a indicator
	 * 
	 * @param innerColor
	 *            the color when on
	 * @param outerColor
	 *            the color when off
	 * @param width
	 *            the draw width
	 * @param height
	 *            the draw height
	 * @param token
	 *            the indicator's status
	 * @param shape
	 *            the indicator's shape
	 * @return the on/off bitmap of the object
	 */

	public static Bitmap drawIndicator(int innerColor, int outerColor,
			int width, int height, boolean token, int shape) {
		// Bitmap.createBitmap rejects non-positive sizes, so the bitmap is always at least 1×1.
		width = (width > 0) ? width : 1;
		height = (height > 0) ? height : 1;

		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		paint.clearShadowLayer();

		paint.setColor(Color.GRAY);
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(new LinearGradient(0f, 0f, 0f, height, Color.WHITE,
				Color.GRAY, Shader.TileMode.CLAMP));
		// Panel body: a vertical white-to-gray fill with corners of height/10. Integer division
		// means heights below 10 give square corners.
		canvas.drawRoundRect(rectOf(0f, 0f, width, height), height / 10,
				height / 10, paint);

		paint.setStyle(Paint.Style.STROKE);
		// Integer division makes this 0 for heights under 40, which Android draws as a hairline.
		paint.setStrokeWidth(height / 40);
		paint.setShader(new LinearGradient(0f, 0f, 0f, height, Color.GRAY,
				Color.WHITE, Shader.TileMode.CLAMP));
		// Inset bezel at 10% to 90% of each side, with the gradient reversed so it looks recessed.
		canvas.drawRoundRect(rectOf(width / 10, height / 10, width * 9 / 10, height * 9 / 10), height / 10,
				height / 10, paint);

		paint.setStyle(Paint.Style.FILL);
		// When token is true, the left symbol (innerColor) is dimmed to 75%–20% brightness; when
		// false, it is lit by a white-centred radial gradient. The right symbol below does the
		// opposite, so only one side looks lit.
		if (token) {
			paint.setShader(new LinearGradient(0f, height * 3 / 20, 0f, height * 17 / 20,
					ColorUtils.scaleBrightness(innerColor, 0.75f),
					ColorUtils.scaleBrightness(innerColor, 0.2f), Shader.TileMode.CLAMP));
		} else {
			// 9/30 of the width is the middle of the left symbol's 3/20–9/20 span; the triangle
			// uses 11/30, which moves the highlight toward its wide edge at 9/20.
			if (shape > 0) {
				paint.setShader(new RadialGradient(width * 9 / 30, height / 2, height * 4 / 10,
						Color.WHITE, innerColor, Shader.TileMode.CLAMP));
			} else {
				paint.setShader(new RadialGradient(width * 11 / 30, height / 2, height * 4 / 10,
						Color.WHITE, innerColor, Shader.TileMode.CLAMP));
			}
		}
		// Shape 0 draws outward-pointing triangles, 1 ovals and 2 rectangles, all spanning 4/20 to
		// 16/20 of the height; any other value draws no symbol but keeps the panel.
		if (shape == 0) {
			pathBuffer.reset();
			pathBuffer.moveTo(width * 3 / 20, height / 2);
			pathBuffer.lineTo(width * 9 / 20, height * 4 / 20);
			pathBuffer.lineTo(width * 9 / 20, height * 16 / 20);
			pathBuffer.lineTo(width * 3 / 20, height / 2);
			canvas.drawPath(pathBuffer, paint);
		} else if (shape == 1) {
			canvas.drawOval(rectOf(width * 3 / 20, height * 4 / 20, width * 9 / 20,
					height * 16 / 20), paint);
		} else if (shape == 2) {
			canvas.drawRect(width * 3 / 20, height * 4 / 20, width * 9 / 20,
					height * 16/ 20, paint);
		}
		

		if (!token) {
			paint.setShader(new LinearGradient(0f, height * 3 / 20, 0f, height * 17 / 20,
					ColorUtils.scaleBrightness(outerColor, 0.75f),
					ColorUtils.scaleBrightness(outerColor, 0.2f), Shader.TileMode.CLAMP));
		} else {
			if (shape > 0) {
				// 21/30 is the middle of the right span from 11/20 to 17/20; the triangle
				// highlight at 19/30 leans toward its wide edge at 11/20.
				paint.setShader(new RadialGradient(width * 21 / 30, height / 2, height * 4/ 10,
						Color.WHITE, outerColor, Shader.TileMode.CLAMP));
			} else {
				paint.setShader(new RadialGradient(width * 19 / 30, height / 2, height * 4 / 10,
						Color.WHITE, outerColor, Shader.TileMode.CLAMP));
			}
		}
		if (shape == 0) {
			pathBuffer.reset();
			pathBuffer.moveTo(width * 17 / 20, height / 2);
			pathBuffer.lineTo(width * 11 / 20, height * 4 / 20);
			pathBuffer.lineTo(width * 11 / 20, height * 16 / 20);
			pathBuffer.lineTo(width * 17 / 20, height / 2);
			canvas.drawPath(pathBuffer, paint);
		} else if (shape == 1) {
			canvas.drawOval(rectOf(width * 17 / 20, height * 4 / 20, width * 11 / 20,
					height * 16 / 20), paint);
		} else if (shape == 2) {
			canvas.drawRect(width * 17 / 20, height * 4 / 20, width * 11 / 20,
					height * 16 / 20, paint);
		}
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(height / 40);
		paint.setShader(new LinearGradient(0f, height * 3 / 20, 0f, height * 17 / 20,
				Color.GRAY, Color.WHITE, Shader.TileMode.CLAMP));
		// pathBuffer still holds the right triangle from the fill step, so that triangle is
		// outlined first and the path is then rebuilt for the left one; reordering these steps
		// would outline the wrong shape.
		if (shape == 0) {
			canvas.drawPath(pathBuffer, paint);
			pathBuffer.reset();
			pathBuffer.moveTo(width * 3 / 20, height / 2);
			pathBuffer.lineTo(width * 9 / 20, height * 4 / 20);
			pathBuffer.lineTo(width * 9 / 20, height * 16 / 20);
			pathBuffer.lineTo(width * 3 / 20, height / 2);
			canvas.drawPath(pathBuffer, paint);
		} else if (shape == 1) {
			canvas.drawOval(rectOf(width * 17 / 20, height * 4 / 20, width * 11 / 20,
					height * 16 / 20), paint);
			canvas.drawOval(rectOf(width * 3 / 20, height * 4 / 20, width * 9 / 20,
					height * 16 / 20), paint);
		} else if (shape == 2) {
			canvas.drawRect(width * 17 / 20, height * 4 / 20, width * 11 / 20,
					height * 16 / 20, paint);
			canvas.drawRect(width * 3 / 20, height * 4 / 20, width * 9 / 20,
					height * 16/ 20, paint);
		}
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
		Log.v("TeslaModbusSCADA", "IndicatorObjectView:CreateView");
		super.applyLayout(cursor, viewWidth, viewHeight);

		ImageView v = (ImageView) view;

		int width = (int) (cursor.getInt(cursor.getColumnIndex("width")) * viewWidth);
		int height = (int) (cursor.getInt(cursor.getColumnIndex("height")) * viewHeight);
		final int color = ColorUtils.parseArgb(cursor.getString(cursor
				.getColumnIndex("color")));
		final int backgroundColor = ColorUtils.parseArgb(cursor.getString(cursor
				.getColumnIndex("backgroundcolor")));
		int size;
		try {
			// Here the display column selects the symbol shape; an unparsable value falls back to
			// 0, the triangles.
			size = Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("display")));
		} catch (NumberFormatException e) {
			Log.e("TeslaModbusSCADA", tag3 + e.toString());
			size = 0;
		}
		// Both states use the same colours and differ only in token: the on bitmap lights the
		// right symbol in color, and the off bitmap lights the left one in backgroundColor.
		onBitmap = drawIndicator(backgroundColor, color, width, height, true,
				size);
		offBitmap = drawIndicator(backgroundColor, color, width, height, false,
				size);

		v.setImageBitmap(offBitmap);
	}

	@Override
	public void release() {
		// Both bitmaps come from applyLayout; once recycled, they cannot be shown again.
		onBitmap.recycle();
		offBitmap.recycle();
	}

	/**
	 * Upload the object view to respond to status changes
	 * 
	 */
	@Override
	public void updateView() {
		Log.v("TeslaModbusSCADA", "IndicatorObjectView:UpdateView");
		super.updateView();
		if (tag != null) {
			ImageView v = (ImageView) view;
			String result = tag.getValue();
			// A null value leaves both image and opacity unchanged; text other than "true" or
			// "false" keeps the last image but halves its opacity.
			if (result != null) {
				if (result.equals("true")) {
					v.setImageBitmap(onBitmap);
					applyAlpha(v, 255);
				} else if (result.equals("false")) {
					v.setImageBitmap(offBitmap);
					applyAlpha(v, 255);
				} else {
					applyAlpha(v, 127);
				}
			}
		}
	}
}
