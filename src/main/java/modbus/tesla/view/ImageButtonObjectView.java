/*
 * Shows a two-state image button bound to a tag and toggles that tag between "true" and "false"
 * when tapped. applyLayout reads the size and colour from the layout cursor, finds the object's
 * "value" tag and the picture paths stored for its "false" and "true" values, and pre-renders an
 * off bitmap and an on bitmap. updateView swaps these bitmaps as the tag changes and records isOn,
 * which onClick reads to choose the value to write. Clicks reach onClick only after setFunctions
 * has run.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import modbus.tesla.client.TagManager;
import modbus.tesla.provider.TagHelper;
import modbus.tesla.provider.TagValueHelper;
import modbus.tesla.scada.R;
import modbus.tesla.scada.StoragePaths;
import modbus.tesla.util.ColorUtils;
import modbus.tesla.util.UiEffects;

public final class ImageButtonObjectView extends TagObjectView
	implements View.OnClickListener
{
	
	private final String logPrefix = "ImageButtonObjectView:";
	/**
	 * This is the last state shown from the tag. It stays false until updateView sees "true", so
	 * the first tap writes "true".
	 */
	private boolean isOn;
	/**
	 * Both bitmaps are rendered by applyLayout only when a matching value row exists; otherwise
	 * they stay null, and showing them displays no picture.
	 */
	private Bitmap onBitmap = null;
	private Bitmap offBitmap = null;
	
	public ImageButtonObjectView( Context c )
	{
		view = new ImageView(c);
	}

	private static Bitmap createButtonBitmap(int width, int height, int color, String path)
	{
		// Sizes below 1 are clamped to 1 because Bitmap.createBitmap rejects zero or negative
		// dimensions.
		if (width <= 0)
			width = 1;
		if (height <= 0)
			height = 1;
		
		Bitmap tempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas tempCanvas = new Canvas(tempBitmap);
		drawButtonBackground(tempCanvas, width, height, color);
		
		// Picture from file, centered on the button background
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// The picture is drawn at its own size, not scaled, so one larger than the button is
		// cropped at the edges. A missing or unreadable file leaves only the background.
		Bitmap picBitmap = BitmapFactory.decodeFile(path, opt);
		if (picBitmap != null)
		{
			// Centring uses integer halves: a 40x20 picture on a 100x50 button is placed at (30,
			// 15).
			tempCanvas.drawBitmap(picBitmap, width/2 - picBitmap.getWidth()/2,
				height/2 - picBitmap.getHeight()/2, null);
		}
		
		return tempBitmap;
	}
	
	/**
	 * Renders a fixed 100x50 button with the bulb_on drawable centred on it. It is public and
	 * static, so callers need no instance of this view.
	 */
	public static Bitmap createBulbBitmap( int color, Context c )
	{
		int width = 100;
		int height = 50;
		
		Bitmap tempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas tempCanvas = new Canvas(tempBitmap);
		drawButtonBackground(tempCanvas, width, height, color);
		
		Bitmap bulbBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.bulb_on);
		if (bulbBitmap != null)
		{
			tempCanvas.drawBitmap(bulbBitmap, width/2 - bulbBitmap.getWidth()/2,
				height/2 - bulbBitmap.getHeight()/2, null);
		}
		
		return tempBitmap;
	}
	
	// Rounded rectangle with a vertical gradient fill and a gradient border
	private static void drawButtonBackground(Canvas canvas, int width, int height, int color)
	{
		// paint is a static field, so the shadow, style, stroke width and shader set here remain
		// on it after this method returns.
		paint.clearShadowLayer();
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		// The fill runs top to bottom from the full colour to 85% brightness at the middle, then
		// to 50% at the bottom. The two stops at 0.5 share a colour, so the halves meet without a
		// jump.
		paint.setShader(new LinearGradient(0, 0, 0, height,
			intsOf(
				color,
				ColorUtils.scaleBrightness(color, .85f),
				ColorUtils.scaleBrightness(color, .85f),
				ColorUtils.scaleBrightness(color, .5f)),
			floatsOf(0.f, .5f, .5f, 1.f), Shader.TileMode.CLAMP));
		// The corner radius is a tenth of the height, using integer division: a height of 50 gives
		// a radius of 5, and a height under 10 gives square corners.
		canvas.drawRoundRect(new RectF(0, 0, width, height), height/10, height/10, paint);
		
		paint.setStyle(Paint.Style.STROKE);
		// The border is height/20 wide: 50 gives 2 px. Below 20 the width becomes 0, which Android
		// draws as a one-pixel hairline.
		paint.setStrokeWidth(height/20);
		paint.setShader(new LinearGradient(0, 0, 0, height,
			ColorUtils.scaleBrightness(color, .95f),
			ColorUtils.scaleBrightness(color, .5f),
			Shader.TileMode.CLAMP));
			canvas.drawRoundRect(new RectF(0, 0, width, height), height/10, height/10, paint);
	}
	@Override
	public void applyLayout(Cursor cursor, float ratioWidth, float ratioHeight)
	{
		Log.v("TeslaModbusSCADA", logPrefix + "CreateView");
		super.applyLayout(cursor, ratioWidth, ratioHeight);
		
		ImageView view = (ImageView)this.view;
		
		// Scaled sizes are truncated toward zero: a width of 75 at ratio 0.5 becomes 37.
		int width = (int)(cursor.getInt(cursor.getColumnIndex("width")) * ratioWidth);
		int height = (int)(cursor.getInt(cursor.getColumnIndex("height")) * ratioHeight);
		
		int color = ColorUtils.parseArgb( cursor.getString(cursor.getColumnIndex("backgroundcolor")) );
		// Picture paths are found through the object's tag named "value", looked up by this view's
		// id. If there is no such tag, both bitmaps stay null.
		Cursor cursorTag = TagHelper.getCursorByObjectIdAndTagName(appContext, this.view.getId(), "value");
		if (cursorTag.moveToFirst()) {
			long tagId = cursorTag.getInt(cursorTag.getColumnIndex("_id"));
			
			Cursor cursorValueFalse = TagValueHelper.getCursorByTagIdAndValue(appContext, tagId, "false");
			if (cursorValueFalse.moveToFirst()) {
				String pathFalse = cursorValueFalse.getString(cursorValueFalse.getColumnIndex("valuetext"));
				
				// The stored valuetext is a path relative to the pictures directory.
				offBitmap = createButtonBitmap(width, height, color, StoragePaths.picturesDir + pathFalse);
			}
			// Each cursor is closed as soon as it has been read, so none stay open across repeated
			// layouts.
			cursorValueFalse.close();
			
			Cursor cursorValueTrue = TagValueHelper.getCursorByTagIdAndValue(appContext, tagId, "true");
			if (cursorValueTrue.moveToFirst()) {
				String pathTrue = cursorValueTrue.getString(cursorValueTrue.getColumnIndex("valuetext"));
				
				onBitmap = createButtonBitmap(width, height, color, StoragePaths.picturesDir + pathTrue);
			}
			cursorValueTrue.close();
		}
		cursorTag.close();
		
		// The button shows the off picture until updateView reports a state.
		view.setImageBitmap(offBitmap);
	}

	@Override
	public void setFunctions()
	{
		Log.v("TeslaModbusSCADA", logPrefix + "setFunctions");
		this.view.setOnClickListener(this);
	}
	
	@Override
	public void updateView()
	{
		Log.v("TeslaModbusSCADA", logPrefix + "UpdateView");
		super.updateView();
		
		if (tag != null) {
			ImageView button = (ImageView)this.view;
			String value = tag.getValue();
			
			// A null value changes nothing. Text other than "true" or "false" keeps the last
			// picture and isOn, but makes the button half-transparent (alpha 127).
			if (value != null) {
				if (value.equals("true")) {
					button.setImageBitmap(onBitmap);
					isOn = true;
					
					applyAlpha(button, 255);
				} else if (value.equals("false")) {
					button.setImageBitmap(offBitmap);
					isOn = false;
					
					applyAlpha(button, 255);
				} else {
					applyAlpha(button, 127);
				}
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		Log.v("TeslaModbusSCADA", logPrefix + "onClick");
		
		if (tag != null) {
			ImageView button = (ImageView)this.view;
			
			if (UiEffects.scaleAnim != null)
				button.startAnimation(UiEffects.scaleAnim);
			
			// The value written is the opposite of the last state shown, not of the tag's live
			// value. The picture changes only when updateView later sees the new value.
			String newValue = isOn ? "false" : "true";
			
			TagManager.writeValue(tag, newValue);
			
			UiEffects.playButtonPress();
		}
	}

}
