/*
 * Renders a conveyor belt for a boolean tag as two prebuilt images and swaps them as the tag
 * changes. applyLayout reads size, colours, drawing style and orientation from the layout cursor
 * and calls the static createConveyorBitmap twice: once with the foreground colour for the on
 * image, and once with the background colour for the off image, which is shown first. updateView
 * then picks an image from the tag text, and release recycles both images, so applyLayout has to
 * run before either of them. createConveyorBitmap draws into a scratch bitmap with the shared
 * paint and path, then copies it through a rotation matrix into a bitmap of the requested size.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RadialGradient;
import android.graphics.Shader.TileMode;
import android.util.Log;
import android.widget.ImageView;

import modbus.tesla.util.ColorUtils;

public final class ConveyorObjectView extends TagObjectView
{
	private final String logTag = "ConveyorObjectView:";

	/**
	 * Image shown while the tag reads "true"; built in applyLayout and recycled in release.
	 */
	private Bitmap onBitmap;
	/**
	 * Image shown while the tag reads "false" and before the first update; it has the same size as
	 * onBitmap, so swapping never changes the layout.
	 */
	private Bitmap offBitmap;
	
	public ConveyorObjectView(Context context)
	{
		view = new ImageView(context);
	}
	
	@Override
	public final void applyLayout(Cursor cursor, float widthScale, float heightScale)
	{
		Log.v("TeslaModbusSCADA", logTag + "CreateView");
		
		super.applyLayout(cursor, widthScale, heightScale);
		
		int width = (int)(cursor.getInt(cursor.getColumnIndex("width")) * widthScale);
		int height = (int)(cursor.getInt(cursor.getColumnIndex("height")) * heightScale);
		int color = ColorUtils.parseArgb(cursor.getString(cursor.getColumnIndex("color")));
		int backgroundColor = ColorUtils.parseArgb(cursor.getString(cursor.getColumnIndex("backgroundcolor")));
		
		// The display column selects the drawing style; if it is missing or not a number, parseInt
		// throws and the style stays 0, the roller frame.
		int display = 0;
		
		try
		{
			display = Integer.parseInt(cursor.getString(cursor.getColumnIndex("display")));
		}
		catch(NumberFormatException ex)
		{
			Log.e("TeslaModbusSCADA", logTag + ex.toString());
		}
		
		// The size column is passed on as the belt orientation: 0 is flat, and 1 and 2 are the two
		// diagonals.
		int size = 0;
		
		try
		{
			size = cursor.getInt(cursor.getColumnIndex("size"));
		}
		catch(NumberFormatException ex)
		{
			Log.e("TeslaModbusSCADA", logTag + ex.toString());
		}
		
		onBitmap = createConveyorBitmap(color, width, height, display, size);
		offBitmap = createConveyorBitmap(backgroundColor, width, height, display, size);
		
		((ImageView)view).setImageBitmap(offBitmap);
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
			
			// Only the exact strings "true" and "false" switch images; any other value, such as
			// "1" or "", keeps the current image and shows it at half opacity.
			if(name.equals("true"))
			{
				tagView.setImageBitmap(onBitmap);
				
				applyAlpha(tagView, 255);
			}
			else if(name.equals("false"))
			{
				tagView.setImageBitmap(offBitmap);
				
				applyAlpha(tagView, 255);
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
		// Both bitmaps are set only in applyLayout, so this needs applyLayout to have run, and the
		// images cannot be drawn again afterwards.
		onBitmap.recycle();
		offBitmap.recycle();
	}
	
	/**
	 * Draws one conveyor image of width by height: style 0 is a frame between two rollers, style 1
	 * is a strip with wave-shaped links, and any other style leaves the image transparent. The
	 * static paint and pathBuffer are reconfigured on every call, so their shader and style carry
	 * over from whatever drew last.
	 */
	public static Bitmap createConveyorBitmap(int color, int width, int height, int style, int pos)
	{
		// Bitmap.createBitmap rejects sizes below 1, so empty or negative sizes become a 1 pixel
		// side.
		if(width <= 0)
		{
			width = 1;
		}
		
		if(height <= 0)
		{
			height = 1;
		}
		
		int tempWidth;
		int tempHeight;
		
		// A diagonal belt is drawn longer and thinner before it is rotated
		if(pos > 0)
		{
			// Dividing by .70 lengthens the belt by about 1.43: a 100 by 60 box gives a 142 by 30
			// scratch image.
			tempWidth = (int)(width / .70);
			tempHeight = height / 2;
		}
		else
		{
			tempWidth = width;
			tempHeight = height;
		}
		
		// Halving can bring a 1 pixel side back to 0, so the clamp is repeated after scaling.
		if(tempWidth <= 0)
		{
			tempWidth = 1;
		}
		
		if(tempHeight <= 0)
		{
			tempHeight = 1;
		}
		
		Bitmap tempBitmap = Bitmap.createBitmap(tempWidth, tempHeight, Bitmap.Config.ARGB_8888);
		
		Canvas tempCanvas = new Canvas(tempBitmap);
		
		switch(style)
		{
			case 0:
			{
				paint.clearShadowLayer();
				paint.setColor(ColorUtils.scaleBrightness(color, .75f));
				paint.setStyle(Style.STROKE);
				// Integer division makes the stroke 0, a hairline, for scratch heights under 20; a
				// height of 40 gives a stroke of 2.
				paint.setStrokeWidth((int)(tempHeight / 20));
				paint.setShader(null);
					
				// The frame spans x from 3/20 to 17/20 of the width, the two roller centres, and
				// for height 40 runs from y 12 to 28, inside rollers of radius 10 centred at y 20.
				tempCanvas.drawRect(tempWidth * 3 / 20, tempHeight / 4 + tempHeight / 20, tempWidth * 17 / 20, tempHeight * 3 / 4 - tempHeight / 20, paint);
				paint.setStyle(Style.FILL);
				
				int[] colors =
				{
					ColorUtils.scaleBrightness(color, .5f),
					Color.WHITE,
					Color.WHITE,
					ColorUtils.scaleBrightness(color, .5f)
				};

				float[] positions =
				{
					0.0f,
					0.5f,
					0.5f,
					1.0f
				};

				// The colour runs from half brightness at the centre to white at half the radius,
				// then back to half brightness at the rim.
				paint.setShader(new RadialGradient(tempWidth * 3 / 20, tempHeight / 2, tempHeight / 4, colors, positions, TileMode.CLAMP));
				tempCanvas.drawCircle(tempWidth * 3 / 20, tempHeight / 2, tempHeight / 4, paint);

				int[] colors2 =
				{
					ColorUtils.scaleBrightness(color, .5f),
					Color.WHITE,
					Color.WHITE,
					ColorUtils.scaleBrightness(color, .5f)
				};

				float[] positions2 =
				{
					0.0f,
					0.5f,
					0.5f,
					1.0f
				};

				paint.setShader(new RadialGradient(tempWidth * 17 / 20, tempHeight / 2, tempHeight / 4, colors2, positions2, TileMode.CLAMP));
				tempCanvas.drawCircle(tempWidth * 17 / 20, tempHeight / 2, tempHeight / 4, paint);
			}
			break;
			case 1:
			{
				paint.clearShadowLayer();
				paint.setColor(color);
				paint.setStyle(Paint.Style.FILL);

				int[] colors =
				{
					color,
					Color.WHITE,
					Color.WHITE,
					ColorUtils.scaleBrightness(color, .5f)
				};
				
				float[] positions =
				{
					0.0f,
					0.15f,
					0.15f,
					1.0f
				};
				
				// The strip fills 45% to 55% of the height, shaded from the colour to white over
				// its top 15%, then darkening to half brightness at its bottom edge.
				paint.setShader(new LinearGradient(0, tempHeight * 45 / 100, 0, tempHeight * 55 / 100, colors, positions, TileMode.CLAMP));

				tempCanvas.drawRect(tempWidth / 20, tempHeight * 45 / 100, tempWidth * 19 / 20, tempHeight * 55 / 100, paint);

				int[] colors2 =
				{
					Color.WHITE,
					ColorUtils.scaleBrightness(color, .5f),
					ColorUtils.scaleBrightness(color, .5f),
					Color.WHITE
				};
				
				float[] positions2 =
				{
					0.0f,
					0.5f,
					0.5f,
					1.0f
				};

				paint.setShader(new LinearGradient(0, tempHeight / 5, 0, tempHeight * 55 / 100, colors2, positions2, TileMode.CLAMP));

				// Starting at 180 degrees and sweeping 180 traces the top half of each oval,
				// giving three upper links over 1/20 to 4/20, 7/20 to 10/20 and 13/20 to 16/20 of
				// the width.
				pathBuffer.reset();
				pathBuffer.moveTo(tempWidth / 20, tempHeight * 45 / 100);
				pathBuffer.addArc(rectOf(tempWidth * 1 / 20, tempHeight / 4, tempWidth * 4 / 20, tempHeight * 65 / 100), 180, 180);
				pathBuffer.lineTo(tempWidth * 4 / 20, tempHeight * 55 / 100);
				pathBuffer.lineTo(tempWidth * 5 / 40, tempHeight * 45 / 100);
				pathBuffer.lineTo(tempWidth / 20, tempHeight * 45 / 100);
				tempCanvas.drawPath(pathBuffer , paint);

				// The path is not reset here, so this drawPath paints the first link again along
				// with the second, using the same shader.
				pathBuffer.moveTo(tempWidth * 7 / 20, tempHeight * 45 / 100);
				pathBuffer.addArc(rectOf(tempWidth * 7 / 20, tempHeight / 4, tempWidth * 10 / 20, tempHeight * 65 / 100), 180, 180);
				pathBuffer.lineTo(tempWidth * 10 / 20, tempHeight * 55 / 100);
				pathBuffer.lineTo(tempWidth * 17 / 40, tempHeight * 45 / 100);
				pathBuffer.lineTo(tempWidth * 7 / 20, tempHeight * 45 / 100);
				tempCanvas.drawPath(pathBuffer , paint);

				pathBuffer.moveTo(tempWidth * 13 / 20, tempHeight * 45 / 100);
				pathBuffer.addArc(rectOf(tempWidth * 13 / 20, tempHeight / 4, tempWidth * 16 / 20, tempHeight * 65 / 100), 180, 180);
				pathBuffer.lineTo(tempWidth * 16 / 20, tempHeight * 55 / 100);
				pathBuffer.lineTo(tempWidth * 29 / 40, tempHeight * 45 / 100);
				pathBuffer.lineTo(tempWidth * 13 / 20, tempHeight * 45 / 100);
				tempCanvas.drawPath(pathBuffer , paint);

				int[] colors3 =
				{
					ColorUtils.scaleBrightness(color, .5f),
					Color.WHITE,
					Color.WHITE,
					ColorUtils.scaleBrightness(color, .5f)
				};

				float[] positions3 =
				{
					0.0f,
					0.5f,
					0.5f,
					1.0f
				};
								
				paint.setShader(new LinearGradient(0, tempHeight * 4 / 5, 0, tempHeight * 45 / 100, colors3, positions3, TileMode.CLAMP));

				// The lower links use arcs from 0 sweeping 180, the bottom half of each oval; they
				// sit in the gaps between the upper links, starting at 4/20, 10/20 and 16/20, and
				// all three are drawn by the single drawPath below.
				pathBuffer.reset();
				pathBuffer.moveTo(tempWidth * 4 / 20, tempHeight * 55 / 100);
				pathBuffer.addArc(rectOf(tempWidth * 4 / 20, tempHeight * 35 / 100, tempWidth * 7 / 20, tempHeight * 75 / 100), 0, 180);
				pathBuffer.lineTo(tempWidth * 4 / 20, tempHeight * 45 / 100);
				pathBuffer.lineTo(tempWidth * 11 / 40, tempHeight * 55 / 100);
				pathBuffer.lineTo(tempWidth * 7 / 20, tempHeight * 55 / 100);

				pathBuffer.moveTo(tempWidth * 10 / 20, tempHeight * 55 / 100);
				pathBuffer.addArc(rectOf(tempWidth * 10 / 20, tempHeight * 35 / 100, tempWidth * 13 / 20, tempHeight * 75 / 100), 0, 180);
				pathBuffer.lineTo(tempWidth * 10 / 20, tempHeight * 45 / 100);
				pathBuffer.lineTo(tempWidth * 23 / 40, tempHeight * 55 / 100);
				pathBuffer.lineTo(tempWidth * 13 / 20, tempHeight * 55 / 100);
				
				pathBuffer.moveTo(tempWidth * 16 / 20, tempHeight * 55 / 100);
				pathBuffer.addArc(rectOf(tempWidth * 16 / 20, tempHeight * 35 / 100, tempWidth * 19 / 20, tempHeight * 75 / 100), 0, 180);
				pathBuffer.lineTo(tempWidth * 16 / 20, tempHeight * 45 / 100);
				pathBuffer.lineTo(tempWidth * 35 / 40, tempHeight * 55 / 100);
				pathBuffer.lineTo(tempWidth * 19 / 20, tempHeight * 55 / 100);

				tempCanvas.drawPath(pathBuffer , paint);
			}
			break;	
		}
		
		// The output keeps the requested size, and any part of the scratch image that lands
		// outside it after the transform is clipped.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(bitmap);
		
		Matrix matrix = new Matrix();
		
		// Place and rotate the belt for the requested orientation
		if(pos == 2)
		{
			// preRotate applies the rotation before the translation: orientation 2 turns the belt
			// 45 degrees clockwise about its top centre, then shifts it by width/20 and height/5,
			// which for 100 by 80 is 5 and 16 pixels.
			matrix.setTranslate(width / 20, height / 5);
			
			matrix.preRotate(45f, width / 2, 0f);
		}
		else if(pos == 1)
		{
			// Orientation 1 turns the belt 45 degrees counterclockwise, then shifts it left by a
			// third of the width and down by 9/20 of the height.
			matrix.setTranslate(-width / 3, height * 9 / 20);
			
			matrix.preRotate(-45f, width / 2, 0f);
		}
		else if(pos == 0)
		{
			// A zero rotation leaves the identity matrix, so orientation 0 copies the scratch
			// image unchanged, and values outside 0 to 2 skip every branch with the same result.
			matrix.preRotate(0f, width / 2, height / 2);
		}

		canvas.drawBitmap(tempBitmap, matrix, null);
		
		return bitmap;
	}
}
