/*
 * Base for script elements with one input tag and one output tag. The constructor reads the
 * element's "input" and "output" tag rows by its row id. registerTags looks both up through
 * TagManager and adds this object as a listener. drawTripleIcon draws the block icon at the size
 * held in static fields. createView sets those fields, so it must run before any icon is drawn.
 * update2 only marks the element dirty, and the inherited update clears that flag.
 */
package modbus.tesla.scada.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.Log;

import modbus.tesla.client.Tag;
import modbus.tesla.client.TagListener;
import modbus.tesla.client.TagManager;
import modbus.tesla.provider.TagHelper;

public class BinaryScriptView extends ElementView implements TagListener
{
	/**
	 * Shared by all script views and 0 until a createView call sets it; Bitmap.createBitmap throws
	 * on a zero width or height, so no icon can be drawn before that.
	 */
	protected static int bitmapWidth, bitmapHeight;
	private String logTag = "ScriptIOObject:";
	String inputNodeId;
	Long inputServerId;
	/**
	 * Replaced in registerTags by the TagManager result, which may be null, so code reading it
	 * must check for null.
	 */
	Tag inputTag = new Tag();
	String outputNodeId;
	Long outputServerId;
	Tag outputTag = new Tag();

	public BinaryScriptView(Context context, Cursor cursor)
	{
		super(cursor);
		// Only the first matching row is used; if there is none, inputNodeId and inputServerId
		// stay null.
		Cursor inputProp = TagHelper.getCursorByObjectIdAndTagName(context, rowId, "input");
		if (inputProp.moveToFirst())
		{
			inputNodeId = inputProp.getString(inputProp.getColumnIndex("nodeid"));
			inputServerId = inputProp.getLong(inputProp.getColumnIndex("serverid"));
		}
		inputProp.close();
		Cursor outputProp = TagHelper.getCursorByObjectIdAndTagName(context, rowId, "output");
		if (outputProp.moveToFirst())
		{
			outputNodeId = outputProp.getString(outputProp.getColumnIndex("nodeid"));
			outputServerId = outputProp.getLong(outputProp.getColumnIndex("serverid"));
		}
		outputProp.close();
	}

	/**
	 * Draws the body in the middle fifth of the width, with one connector stub on each side at
	 * mid-height. Example at 300x80: the body spans x 120..180, and each stub is 10 wide and spans
	 * y 36..44. The name is centred at a third of the height; theNodeId ends left of the input
	 * stub and display starts right of the output stub.
	 */
	protected static Bitmap drawTripleIcon(String theNodeId, String display, String name)
	{
		Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);

		// The static paint keeps every setting from the previous drawing, so shadow, colour, style
		// and shader are reset here before use.
		paint.clearShadowLayer();

		paint.setColor(Color.LTGRAY);
		paint.setStyle(Style.FILL);

		paint.setShader(new LinearGradient(0, 0, 0, bitmapHeight, Color.WHITE, Color.LTGRAY, Shader.TileMode.CLAMP));

		canvas.drawRoundRect(rectF(bitmapWidth * 2 / 5, 0, bitmapWidth * 3 / 5, bitmapHeight), bitmapHeight / 10, bitmapHeight / 10, paint);

		paint.setStyle(Paint.Style.STROKE);

		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(bitmapHeight / 40);
		paint.setShader(new LinearGradient(0, 0, 0, bitmapHeight, Color.DKGRAY, Color.BLACK, Shader.TileMode.CLAMP));

		// The stroke pass repeats the filled rectangle so the border lies exactly on the body's
		// edge.
		canvas.drawRoundRect(rectF(bitmapWidth * 2 / 5, 0, bitmapWidth * 3 / 5, bitmapHeight), bitmapHeight / 10, bitmapHeight / 10, paint);
		canvas.drawRoundRect(rectF(bitmapWidth * 2 / 5 - bitmapWidth / 30, bitmapHeight / 2 - bitmapHeight / 20, bitmapWidth * 2 / 5, bitmapHeight / 2 + bitmapHeight / 20), bitmapHeight / 40,
				bitmapHeight / 40, paint);
		canvas.drawRoundRect(rectF(bitmapWidth * 3 / 5, bitmapHeight / 2 - bitmapHeight / 20, bitmapWidth * 3 / 5 + bitmapWidth / 30, bitmapHeight / 2 + bitmapHeight / 20), bitmapHeight / 40,
				bitmapHeight / 40, paint);

		paint.setTextSize((int) (bitmapHeight / 5));
		paint.setTypeface(Typeface.DEFAULT);

		paint.setShader(null);
		paint.setStyle(Style.FILL);
		paint.setShadowLayer(0.25f, 0.25f, 0.25f, Color.BLACK);

		paint.setColor(Color.BLUE);

		// scratchBounds is shared, so its width is read right away to centre the name before the
		// next measurement overwrites it.
		paint.getTextBounds(name, 0, name.length(), scratchBounds);
		canvas.drawText(name, bitmapWidth / 2 - scratchBounds.width() / 2, bitmapHeight * 1 / 3, paint);

		paint.setShadowLayer(0.1f, 0.1f, 0.1f, Color.BLACK);
		paint.setTextSize((int) (bitmapHeight / 6));

		// theNodeId must be non-null, since its length is taken here; its text ends 2 px left of
		// the input stub, with the baseline at the stub's bottom edge.
		paint.getTextBounds(theNodeId, 0, theNodeId.length(), scratchBounds);
		canvas.drawText(theNodeId, bitmapWidth * 2 / 5 - bitmapWidth / 30 - 2 - scratchBounds.width(), bitmapHeight / 2 + bitmapHeight / 20, paint);

		canvas.drawText(display, bitmapWidth * 3 / 5 + bitmapWidth / 30 + 2, bitmapHeight / 2 + bitmapHeight / 20, paint);
		return bitmap;
	}

	@Override
	public void update2()
	{
		// Only flags the element; the redraw or recalculation happens when update runs later.
		dirty = true;
	}

	@Override
	public void createView(Context context, Cursor cursor, float mMaxScaleX, float mMaxScaleY)
	{
		Log.v("TeslaModbusSCADA", logTag + "CreateView");
		super.createView(context, cursor, mMaxScaleX, mMaxScaleY);
		// Each call overwrites the size shared by every instance, scaling a base of 300x80; for
		// example, scale 2.0 gives 600x160.
		bitmapHeight = (int) (80 * mMaxScaleY);
		bitmapWidth = (int) (300 * mMaxScaleX);
	}

	@Override
	public void update()
	{
		super.update();
	}

	@Override
	public void registerTags()
	{

		Log.v("TeslaModbusSCADA", logTag + "registerTags");
		// Either lookup may give null; that side then gets no listener, and the subclasses' update
		// methods check before using it.
		inputTag = TagManager.getTag(inputServerId, inputNodeId);
        if (inputTag != null)
        	inputTag.addListener(this);
        outputTag = TagManager.getTag(outputServerId, outputNodeId); 
        if (outputTag != null)
        	outputTag.addListener(this);
	}

	
}
