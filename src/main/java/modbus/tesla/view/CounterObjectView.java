/*
 * Draws a counter control into a reusable bitmap shown by an ImageView. applyLayout reads size,
 * colors and step from a cursor row, paints a background with minus, plus and SET zones, and must
 * run before updateView, onTouch or release, since it creates the bitmaps and canvas they use.
 * updateView parses the tag's value into value and redraws it. Touches on the outer quarters step
 * value down or up, and lifting a touch in the middle passes the value to TagManager.writeValue.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import modbus.tesla.client.TagManager;
import modbus.tesla.scada.ZoomableRelativeLayout;
import modbus.tesla.util.ColorUtils;
import modbus.tesla.util.UiEffects;

public final class CounterObjectView extends TagScaledObjectView implements View.OnTouchListener
{
	private final String logTag = "CounterObjectView:";

	private Bitmap backgroundBitmap;
	private Bitmap bitmap;
	
	private Canvas canvas;
		
	private int width;
	private int height;
	
	private Typeface typeface;

	private int color;
	private int backgroundColor;

	private double step;
	private double value;

	public CounterObjectView(Context context)
	{
		view = new ImageView(context);
		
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

		try
		{
			// The step comes from the display column; text that is not a number falls back to a
			// step of 1.
			step = Double.parseDouble(cursor.getString(cursor.getColumnIndex("display")));
		}
		catch(NumberFormatException ex)
		{
			step = 1d;
			
			Log.e("TeslaModbusSCADA", logTag + ex.toString());
		}

		// Bitmap.createBitmap rejects zero or negative sizes, so each side is at least 1 pixel.
		bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
		
		canvas = new Canvas(bitmap);
		
		backgroundBitmap = createCounterBitmap(backgroundColor, width, height);
		
		canvas.drawBitmap(backgroundBitmap, 0f, 0f, null);
		
		((ImageView)view).setImageBitmap(bitmap);
		
		// The counter starts at 0 until updateView or a touch changes it.
		value = 0;
	}
	
	@Override
	public final void setFunctions()
	{
		Log.v("TeslaModbusSCADA", logTag + "SetFunctions");
		
		view.setOnTouchListener(this);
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
			
			// A null or empty tag value becomes N/A, which never parses and so takes the alpha 127
			// branch below.
			if((name != null) && !name.equals(""))
			{
				renderedText = formatScaled(name);
			}
			else
			{
				renderedText = "N/A";
			}
			
			try
			{
				value = Double.parseDouble(renderedText);
			}
			catch(NumberFormatException ex)
			{
				Log.e("TeslaModbusSCADA", logTag + ex.toString());
				
				// Returns before drawing, so both value and the drawn text keep their previous
				// state while the reading does not parse.
				applyAlpha(tagView, 127);
				
				return;
			}
			
			applyAlpha(tagView, 255);
			
			drawValue(renderedText);
		}
	}

	@Override
	public final void release()
	{
		backgroundBitmap.recycle();
		bitmap.recycle();
	}
	
	public static Bitmap createCounterBitmap(int color, int width, int height)
	{
		if(width <= 0)
		{
			width = 1;
		}
		
		if(height <= 0)
		{
			height = 1;
		}
		
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(bitmap);
		
		paint.clearShadowLayer();
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		
		int[] colors =
		{
			ColorUtils.scaleBrightness(color, .75f),
			Color.WHITE,
			Color.WHITE,
			ColorUtils.scaleBrightness(color, .75f)
		};

		float[] positions =
		{
			0.0f,
			0.5f,
			0.5f,
			1.0f
		};

		paint.setShader(new LinearGradient(0, 0, 0, height, colors, positions, TileMode.CLAMP));

		// The outer body uses corner radii of width/4 and height/2, so its ends are rounded and
		// its middle is straight.
		canvas.drawRoundRect(rectOf(0f, 0f, width, height), width / 4, height / 2, paint);

		paint.setShader(new LinearGradient(0, 0, 0, height, Color.WHITE, ColorUtils.scaleBrightness(color, .75f), TileMode.CLAMP));

		// The middle band spans width/4 to 3*width/4; for width 200 that is 50 to 150, and the
		// inner face drawn next spans 55 to 145.
		canvas.drawRect(width / 4, 0, width * 3 / 4, height, paint);

		paint.setShader(new LinearGradient(0, height / 20, 0, height / 4, Color.WHITE, ColorUtils.scaleBrightness(color, .1f), TileMode.CLAMP));

		canvas.drawRect(width * 11 / 40, height / 20, width * 29 / 40, height * 15 / 20, paint);

		paint.setColor(ColorUtils.scaleBrightness(color, .1f));
		paint.setTextSize(height);
		paint.setTypeface(Typeface.DEFAULT);
		paint.getTextBounds("+", 0, 1, tempRect);
		// Centres the plus sign in the right quarter: for width 200 and a glyph 20 wide, x = 150 +
		// (50 - 20) / 2 = 165.
		canvas.drawText("+", width * 3 / 4 + (width / 4 - tempRect.width()) / 2, height * 4 / 5, paint);

		paint.getTextBounds("-", 0, 1, tempRect);
		canvas.drawText("-", (width / 4 - tempRect.width()) / 2, height * 3 / 4, paint);

		paint.setTextSize(height / 5);
		paint.getTextBounds("SET", 0, 3, tempRect);
		canvas.drawText("SET", width / 2 - tempRect.width() / 2, height * 19 / 20, paint);

		return bitmap;
	}
	
	private void drawValue(String renderedValue)
	{
		ImageView tagView = (ImageView)view;
		
		// Repaints the stored background first, so the old number is wiped before the new one is
		// drawn.
		canvas.drawBitmap(backgroundBitmap, 0f, 0f, null);
		
		paint.setShader(null);
		paint.clearShadowLayer();
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(height * 13 / 20);
		paint.setTypeface(typeface);
		paint.getTextBounds(renderedValue, 0, renderedValue.length(), tempRect);
		// Right-aligns the number at 28/40 of the width; for width 200 it ends at x = 140.
		canvas.drawText(renderedValue, width * 28 / 40 - tempRect.width(), height * 13 / 20, paint);
		
		tagView.setImageBitmap(bitmap);
	}
	
	// Left quarter decrements, right quarter increments, the middle writes the value
	@Override
	public final boolean onTouch(View view, MotionEvent event)
	{
		ZoomableRelativeLayout layout = (ZoomableRelativeLayout)view.getParent();

		// Touch coordinates are in zoomed pixels, so the zones scale with the layout; width 200 at
		// scale 1.5 gives a left zone below 75 and a right zone above 225.
		int parentWidth = (int)(width * layout.getScale());
		
		if(event.getX() < parentWidth / 4)
		{
			switch(event.getAction())
			{	
				case MotionEvent.ACTION_DOWN:
				{
					value -= step;
					
					if(scaled)
					{
						if(value < minValue)
						{
							value = minValue;

							// Leaving the switch here skips the sound when value was clamped to
							// the minimum.
							break;
						}
					}

					UiEffects.playButtonLow();
				}
				break;
			}
		}
		else if(event.getX() > parentWidth * 3 / 4)
		{
			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					value += step;
					
					if(scaled)
					{
						if(value > maxValue)
						{
							value = maxValue;

							break;
						}
					}

					UiEffects.playButtonLow();
				}
				break;
			}
		}
		else
		{
			switch(event.getAction())
			{
				case MotionEvent.ACTION_UP:
				{
					String nameTemp = formatUnscaled(Double.toString(value));
					
					// When writeValue returns false, updateView reloads value from the tag and
					// redraws it.
					if(!TagManager.writeValue(tag, nameTemp))
					{
						updateView();
					}
						
					ImageView tagView = (ImageView)view;
					
					if(UiEffects.scaleAnim != null)
					{
						tagView.startAnimation(UiEffects.scaleAnim);
					}
					
					UiEffects.playButtonPress();
				}
				break;
			}
		}

		// Runs after every touch event, not only presses: with decimals 2, 1.23456 becomes
		// rint(123.456) / 100 = 1.23.
		value = Math.rint(value * Math.pow(10, decimals)) / Math.pow(10, decimals);
		
		drawValue(Double.toString(value));

		return true;
	}
}
