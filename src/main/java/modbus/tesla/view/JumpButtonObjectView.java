/*
 * Renders a static button image with a caption inside one of four shapes, drawn once when the
 * layout is applied. applyLayout reads the size, caption, colours, a display number and the shape
 * code from the cursor, then passes them to createJumpBitmap and sets the result on the ImageView.
 * The class reads no tag value and keeps the display number only for getDisplay. createJumpBitmap
 * draws through the inherited static paint, path buffer and bounds rect. Calls to it therefore
 * share that state with the other views' bitmap builders.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint.Style;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.ImageView;
import modbus.tesla.util.ColorUtils;

public class JumpButtonObjectView extends ObjectView {
    private final String logTag = "JumpButtonObjectView:";

    private int display;
	
	public JumpButtonObjectView(Context context) {
		super();
		view = new ImageView(context);
	}

    @Override
	public final void applyLayout(Cursor data, float scaleX, float scaleY) {
        Log.v("TeslaModbusSCADA", logTag + "CreateView");
		super.applyLayout(data, scaleX, scaleY);
		
		ImageView imgView = (ImageView) view;
		
		int width = (int) (data.getInt(data.getColumnIndex("width")) * scaleX);
        int height = (int) (data.getInt(data.getColumnIndex("height")) * scaleY);
	
		String caption = data.getString(data.getColumnIndex("name"));
		int backgroundColor = ColorUtils.parseArgb(data.getString(data.getColumnIndex("backgroundcolor")));
		int foregroundColor = ColorUtils.parseArgb(data.getString(data.getColumnIndex("color")));
		
		display = Integer.parseInt(data.getString(data.getColumnIndex("display")));

		// The size column selects the shape, as listed on createJumpBitmap, and is not a
		// dimension.
		long plq = data.getLong(data.getColumnIndex("size"));
				
		Bitmap bmBackground = createJumpBitmap(width, height, backgroundColor, foregroundColor, caption, plq);
		imgView.setImageBitmap(bmBackground);
	}
	
	/**
	 * Returns the display number parsed in applyLayout; it stays 0 until then.
	 */
	public final int getDisplay() {
		return display;
	}
	
	// plq selects the shape: 0 = oval, 1 = rectangle, 2 = arrow to the right, 3 = arrow to the left
	public static Bitmap createJumpBitmap(int width, int height, int bgColor, int fgColor, String caption, long plq) {
		// Sizes of zero or below become 1, since createBitmap rejects them. Shape codes other than
		// 0 to 3 draw no shape, which leaves only the caption on a transparent bitmap.
		if (width <= 0) width = 1;
        if (height <= 0) height = 1;

		Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);

		paint.clearShadowLayer();
		paint.setColor(bgColor);
		paint.setStyle(Style.FILL);
				
		// The outer shape fades from white at the top to the background colour at half brightness
		// at the bottom. The inner shape drawn below reverses that gradient, which gives a raised
		// edge.
		paint.setShader(new LinearGradient(0, 0, 0, height, 0xFFFFFFFF, ColorUtils.scaleBrightness(bgColor, 0.5f), TileMode.CLAMP));
				
		if (plq == 0) c.drawOval(rectOf(0, 0, width, height), paint);
		else if (plq == 1) c.drawRect(0, 0, width, height, paint);
		else if (plq == 2) {
			pathBuffer.reset();
			pathBuffer.moveTo(0, height / 5);
			pathBuffer.lineTo(width * 3 / 5, height / 5);
			pathBuffer.lineTo(width * 3 / 5, 0);
			pathBuffer.lineTo(width, height / 2);
			pathBuffer.lineTo(width * 3 / 5, height);
			pathBuffer.lineTo(width * 3 / 5, height * 4 / 5);
			pathBuffer.lineTo(0, height * 4 / 5);
			pathBuffer.lineTo(0, height / 5);
			c.drawPath(pathBuffer, paint);
		}
		else if (plq == 3) {
			pathBuffer.reset();
			pathBuffer.moveTo(width, height / 5);
			pathBuffer.lineTo(width * 2 / 5, height / 5);
			pathBuffer.lineTo(width * 2 / 5, 0);
			pathBuffer.lineTo(0, height / 2);
			pathBuffer.lineTo(width * 2 / 5, height);
			pathBuffer.lineTo(width * 2 / 5, height * 4 / 5);
			pathBuffer.lineTo(width, height * 4 / 5);
			pathBuffer.lineTo(width, height / 5);
			c.drawPath(pathBuffer, paint);
		}
		
		paint.setShader(new LinearGradient(0, height, 0, 0, 0xFFFFFFFF, ColorUtils.scaleBrightness(bgColor, 0.5f), TileMode.CLAMP));
				
		// Ovals and rectangles get an inner copy inset by a fifteenth of the width and a tenth of
		// the height. Arrows get a smaller arrow whose head starts at seven tenths of the width,
		// or at three tenths for the left arrow.
		if (plq == 0) c.drawOval(rectOf(width / 15, height / 10, width * 14 / 15, height * 9 / 10), paint);
		else if (plq == 1) c.drawRect(width / 15, height / 10, width * 14 / 15, height * 9 / 10, paint);
		else if (plq == 2) {
			pathBuffer.reset();
			pathBuffer.moveTo(width / 10, height * 3 / 10);
			pathBuffer.lineTo(width * 7 / 10, height * 3 / 10);
			pathBuffer.lineTo(width * 9 / 10, height / 2);
			pathBuffer.lineTo(width * 7 / 10, height * 7 / 10);
			pathBuffer.lineTo(width / 10, height * 7 / 10);
			pathBuffer.lineTo(width / 10, height * 3 / 10);
			c.drawPath(pathBuffer, paint);
		}
		else if (plq == 3) {
			pathBuffer.reset();
			pathBuffer.moveTo(width * 9 / 10, height * 3 / 10);
			pathBuffer.lineTo(width * 3 / 10, height * 3 / 10);
			pathBuffer.lineTo(width / 10, height / 2);
			pathBuffer.lineTo(width * 3 / 10, height * 7 / 10);
			pathBuffer.lineTo(width * 9 / 10, height * 7 / 10);
			pathBuffer.lineTo(width * 9 / 10, height * 3 / 10);
			c.drawPath(pathBuffer, paint);
		}
		
		// Text size tracks the image: an image 50 pixels high gives 10-pixel text.
		paint.setTextSize(height / 5);
	
		
		// The shader is cleared so the text uses the plain foreground colour. The shadow layer set
		// here stays on the shared paint, and the other builders in these views clear it before
		// drawing.
		paint.setShader(null);
		paint.setShadowLayer(0.5f, 0.5f, 0.5f, 0xFF000000);
		paint.setColor(fgColor);

		Typeface fo = Typeface.DEFAULT;
		paint.setTypeface(fo);
		// Measured text bounds centre the caption. For width 100, height 50 and bounds 40 by 8, x
		// = 50 - 20 = 30 and the baseline y = 25 + 4 = 29.
		paint.getTextBounds(caption, 0, caption.length(), tempRect);
		fo = Typeface.DEFAULT;
		paint.setTypeface (fo);
        c.drawText(caption, width / 2 - tempRect.width() / 2, height / 2 + tempRect.height() / 2, paint);
		
		return bm;
	}
}
