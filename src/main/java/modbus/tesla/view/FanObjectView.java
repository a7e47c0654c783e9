/*
 * Shows a tag's on/off state as a fan image that spins while on. applyLayout draws two square fan
 * bitmaps, one in the on colour and one in the off colour, and starts on the off image. onAttach
 * and updateView then choose the image, animation and alpha from the tag's true/false value, with
 * displayIndex 1 inverting the mapping. release recycles both bitmaps.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Log;
import android.widget.ImageView;

import modbus.tesla.util.ColorUtils;
import modbus.tesla.util.UiEffects;

public final class FanObjectView extends TagObjectView
{

	private Bitmap offBitmap, onBitmap;
	private int displayIndex;
	private final String logPrefix = "FanObjectView:";
	
	public FanObjectView(Context appContext)
	{
		view = new ImageView(appContext);
	}
	
	
	public static Bitmap createFanBitmap(int baseColor, int width, int height)
	{
		// Bitmap.createBitmap rejects sizes of zero or less, so each dimension is raised to at
		// least 1; the blade sizes below are clamped the same way.
		if (width <= 0)
			width = 1;
		if (height <= 0)
			height = 1;
		Bitmap contentBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas contentCanvas = new Canvas(contentBitmap);
		
		// Each blade is a fifth of the width and half the height, reaching from the top edge to
		// the centre; e.g. a 100 px fan has 20 by 50 px blades.
		int bladeWidth = width / 5, bladeHeight = height / 2;
		if (bladeWidth <= 0)
			bladeWidth = 1;
		if (bladeHeight <= 0)
			bladeHeight = 1;
		Bitmap bladeBitmap = Bitmap.createBitmap(bladeWidth,bladeHeight, Bitmap.Config.ARGB_8888);
		Canvas bladeCanvas = new Canvas(bladeBitmap);

		pathBuffer.reset();
		// Outline is a tapered blade, narrow at the bottom hub end and widening toward the top,
		// with its top-left corner rounded by a quarter arc.
		pathBuffer.moveTo(bladeWidth / 4, bladeHeight);
		pathBuffer.lineTo(0, bladeHeight / 5);		
		pathBuffer.arcTo(new RectF(0, 0, bladeWidth / 2, bladeHeight / 5), 180, 90);		
		pathBuffer.lineTo(bladeWidth, 0);		
		pathBuffer.lineTo(bladeWidth * 3 / 4, bladeHeight);
		pathBuffer.lineTo(bladeWidth / 4, bladeHeight);
		paint.clearShadowLayer();			
		paint.setColor(baseColor);			
		paint.setStyle(Paint.Style.FILL);			
		// Horizontal gradient shades each blade from half brightness on its left edge to the full
		// colour on its right.
		paint.setShader(new LinearGradient(0,0,bladeWidth,0, ColorUtils.scaleBrightness(baseColor, 0.5f), baseColor, Shader.TileMode.CLAMP));
		bladeCanvas.drawPath(pathBuffer, paint);
		
		// Draw the blade eight times around the hub
		Matrix matrix = new Matrix();
		// The translation centres the blade on width / 2, and the pivot (width / 10, height / 2)
		// in blade coordinates lands on the fan centre; for 100 px that is offset 40 and pivot
		// (10, 50), i.e. (50, 50).
		matrix.setTranslate(width / 2 - width / 10, 0);
		for (int radians = 0; radians < 360; radians += 45)
		{
			// preRotate adds to the matrix on each pass, so the angles accumulate to 0, 45, 135,
			// 270, 450, 675, 945 and 1260, which modulo 360 are the eight distinct multiples of
			// 45.
			matrix.preRotate(radians, width / 10, height / 2);
			contentCanvas.drawBitmap(bladeBitmap, matrix, null);
		}
		
		paint.clearShadowLayer();
		paint.setShader(null);
		paint.setColor(baseColor);			
		paint.setStyle(Paint.Style.FILL);
		// Hub of radius width / 10 covers the inner blade ends.
		contentCanvas.drawCircle(width / 2, height / 2, width / 10, paint);
		
		return contentBitmap;
	}

	@Override
	public final void applyLayout(Cursor objectCursor, float xScale, float yScale) 
	{
		Log.v("TeslaModbusSCADA", logPrefix + "CreateView");
		super.applyLayout(objectCursor, xScale, yScale);

		int width = (int) (objectCursor.getInt(objectCursor.getColumnIndex("width")) * xScale);
		int onColor = ColorUtils.parseArgb(objectCursor.getString(objectCursor.getColumnIndex("color")));
		// The backgroundcolor column supplies the off colour.
		int offColor = ColorUtils.parseArgb(objectCursor.getString(objectCursor.getColumnIndex("backgroundcolor")));
		// displayIndex 0 shows on for true and 1 shows on for false; unparsable input falls back
		// to 0.
		try
		{ displayIndex = Integer.parseInt(objectCursor.getString(objectCursor.getColumnIndex("display"))); }
		catch(NumberFormatException ex)
		{ Log.e("TeslaModbusSCADA", logPrefix + ex.toString()); displayIndex = 0; }
		

		// Both bitmaps are square, using the scaled width for the height too.
		onBitmap = createFanBitmap(onColor, width, width);
		offBitmap = createFanBitmap(offColor, width, width);
		((ImageView) view).setImageBitmap(offBitmap);
	}


	@Override
	public final void release()
	{
		// Recycled bitmaps cannot be drawn again, so this belongs at the end of the view's life.
		onBitmap.recycle();
		offBitmap.recycle();
	}


	@Override
	public final void onAttach()
	{
		// Refreshes at once so a newly attached view shows the current state rather than the
		// initial off image.
		updateView();
	}
	
	
	@Override
	public final void updateView()
	{
		Log.v("TeslaModbusSCADA", logPrefix + "UpdateView");
		super.updateView();
		if (null == tag)
			return;
			
		ImageView imageView = (ImageView) view;
		// A null value counts as unknown. Anything but
		// "true" or "false", or a displayIndex other than 0 or 1, sets alpha 127 and leaves the
		// image and animation as they were.
		String str = tag.getValue();
		
		if (("true".equals(str) && displayIndex == 0) || ("false".equals(str) && displayIndex == 1))
		{
			imageView.setImageBitmap(onBitmap);
			
			// The rotation runs only when UiEffects has an animation prepared.
			if (UiEffects.rotateAnim != null)
				imageView.startAnimation(UiEffects.rotateAnim);
			applyAlpha(imageView, 255);
		}
		else if (("true".equals(str) && displayIndex == 1) || ("false".equals(str) && displayIndex == 0))
		{
			imageView.setImageBitmap(offBitmap);
			imageView.clearAnimation();
			applyAlpha(imageView, 255);
		}
		else
			applyAlpha(imageView, 127);		
	}

}
