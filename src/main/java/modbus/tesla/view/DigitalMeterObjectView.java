/*
 * Shows a tag's scaled value as digits on a meter face drawn in code. applyLayout builds a static
 * face with the background colour and a caption from the display column, then copies it into a
 * working bitmap that the canvas field wraps and the ImageView shows. Each updateView repaints the
 * face onto that canvas to wipe the previous digits, then draws the formatted value on top in the
 * bundled digital font and the foreground colour. release recycles both bitmaps.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.ImageView;

import modbus.tesla.util.ColorUtils;

public final class DigitalMeterObjectView extends TagScaledObjectView
{
	private final String logTag = "DigitalMeterObjectView:";

	private Bitmap backgroundBitmap;
	private Bitmap bitmap;
		
	/**
	 * Wraps bitmap, so updates draw straight into the image the view shows.
	 */
	private Canvas canvas;
		
	private int width;
	private int height;

	private String displayText;
	
	private Typeface typeface;
	
	private int color;
	private int backgroundColor;
	
	public DigitalMeterObjectView(Context context)
	{
		view = new ImageView(context);
		
		// Loaded once per instance from the app assets and reused for every update.
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DS-DIGIB.TTF");
	}
	
	@Override
	public final void applyLayout(Cursor cursor, float widthScale, float heightScale)
	{
		Log.v("TeslaModbusSCADA", logTag + "CreateView");
		
		super.applyLayout(cursor, widthScale, heightScale);
		
		width = (int)(cursor.getInt(cursor.getColumnIndex("width")) * widthScale);
		height = (int)(cursor.getInt(cursor.getColumnIndex("height")) * heightScale);
		color = ColorUtils.parseArgb(cursor.getString(cursor.getColumnIndex("color")));
		backgroundColor = ColorUtils.parseArgb(cursor.getString(cursor.getColumnIndex("backgroundcolor")));

		displayText = cursor.getString(cursor.getColumnIndex("display"));
		
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		
		canvas = new Canvas(bitmap);
		
		// If building or copying the face throws IllegalArgumentException, it is logged and the
		// working bitmap is left without the face.
		try
		{
			backgroundBitmap = createDigitalMeterBitmap(backgroundColor, width, height, displayText);
			
			canvas.drawBitmap(backgroundBitmap, 0f, 0f, null);
		}
		catch(IllegalArgumentException ex)
		{
			Log.e("TeslaModbusSCADA", logTag + ex.toString());
		}
		
		((ImageView)view).setImageBitmap(bitmap);
	}

	@Override
	public final void updateView()
	{
		Log.v("TeslaModbusSCADA", logTag + "UpdateView");
		
		super.updateView();
		
		if(tag != null)
		{
			ImageView tagView = (ImageView)view;
			
			String name = tag.getValue();
			
			String renderedText;
			
			if((name != null) && !name.equals(""))
			{
				renderedText = formatScaled(name);
			}
			else
			{
				// An empty or missing value becomes "N/A", which the check below treats like an
				// empty formatted result: the last digits stay and the view dims to half opacity.
				renderedText = "N/A";
			}
				
			if((renderedText != null) && !renderedText.equals("") && !renderedText.equals("N/A"))
			{
				applyAlpha(tagView, 255);
				
				// Repainting the face first erases the previous value, since the same bitmap is
				// drawn over on every update.
				canvas.drawBitmap(backgroundBitmap, 0f, 0f, null);

				// The paint is shared, so the gradient shader and default typeface left by
				// createDigitalMeterBitmap are replaced before the digits are drawn.
				paint.setShader(null);
				paint.clearShadowLayer();
				paint.setColor(color);
				paint.setStyle(Paint.Style.FILL);
				paint.setTextSize(height / 2);
				paint.setTypeface(typeface);
				paint.getTextBounds(renderedText, 0, renderedText.length(), tempRect);
				// The text is right aligned so its measured right edge sits at 13/15 of the width:
				// for width 150 and a value 40 pixels wide it starts at x 90, on a baseline at
				// 9/14 of the height.
				canvas.drawText(renderedText, width * 13 / 15 - tempRect.width(), height * 9 / 14, paint);
				
				tagView.setImageBitmap(bitmap);
			}
			else
			{
				applyAlpha(tagView, 127);
			}
		}
	}

	@Override
	public final void release()
	{
		backgroundBitmap.recycle();
		bitmap.recycle();
	}
	
	/**
	 * Draws the meter face in layers: an outer block shaded from white to the colour, an inset
	 * frame with the reverse shading, a display window, and the caption near the bottom left.
	 * Sizes under 2 are raised to 2 so the bitmap can be created. For height 70 the window runs
	 * from y 10 to 50, and the caption is size 11 on a baseline at y 60.
	 */
	public static Bitmap createDigitalMeterBitmap(int color, int width, int height, String text)
	{
		if(width < 2)
		{
			width = 2;
		}
		
		if(height < 2)
		{
			height = 2;
		}
		
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(bitmap);
		
		paint.clearShadowLayer();
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(new LinearGradient(0, 0, 0, height, Color.WHITE, color, TileMode.CLAMP));
		
		canvas.drawRect(0, 0, width, height, paint);
		
		paint.setShader(new LinearGradient(0, 0, 0, height, color, Color.WHITE, TileMode.CLAMP));

		canvas.drawRect(width / 25, height / 12, width * 24 / 25, height * 11 / 12, paint);
		
		// The window fades from white at 1/7 of the height to one tenth brightness at 2/7, and
		// with CLAMP stays dark down to its bottom edge.
		paint.setShader(new LinearGradient(0, height / 7, 0, height * 2 / 7, Color.WHITE, ColorUtils.scaleBrightness(color, .1f), TileMode.CLAMP));
	
		canvas.drawRect(width / 15, height / 7, width * 14 / 15, height * 5 / 7, paint);
		
		paint.setColor(ColorUtils.scaleBrightness(color, .1f));
		paint.setTextSize(height / 6);
		paint.setTypeface(Typeface.DEFAULT);
		// The window shader set above is still on the paint when the caption is drawn, so it
		// shades the caption text as well.
		canvas.drawText(text, width / 15, height * 12 / 14, paint);
		
		return bitmap;
	}
}
