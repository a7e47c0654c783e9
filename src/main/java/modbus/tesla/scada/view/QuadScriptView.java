/*
 * Extends the one-input, one-output script element with a second input, read from the element's
 * "input2" tag row. Through the constructor chain, the input, output and input2 rows are read in
 * that order. registerTags first lets the parent subscribe to input and output, then looks up
 * input2 and subscribes to it. drawQuadIcon draws the parent's block with two input stubs, at one
 * third and two thirds of the height. Subclasses do the per-update calculation, reading the second
 * input through tag and nodeId.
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

public class QuadScriptView extends BinaryScriptView implements TagListener
{
	private String logTag2 = "ScriptIOObject:";
	String nodeId;
	Long serverId;
	/**
	 * Holds the second input; registerTags replaces it with the lookup result, which may be null.
	 */
	Tag tag = new Tag();

	public QuadScriptView(Context context, Cursor cursor)
	{
		super(context, cursor);

		// If no "input2" row exists, nodeId and serverId stay null.
		Cursor scriptProp2 = TagHelper.getCursorByObjectIdAndTagName(context, rowId, "input2");
		if (scriptProp2.moveToFirst())
		{
			nodeId = scriptProp2.getString(scriptProp2.getColumnIndex("nodeid"));
			serverId = scriptProp2.getLong(scriptProp2.getColumnIndex("serverid"));
		}
		scriptProp2.close();
	}

	/**
	 * Null node ids become empty strings so measuring them cannot throw, but display and name must
	 * be non-null. Example at 300x80: the input stubs span y 22..30 and 49..57, and the output
	 * stub spans y 36..44.
	 */
	protected static Bitmap drawQuadIcon(String nodeid, String nodeid2, String display, String name)
	{

		if (nodeid == null)
			nodeid = "";
		if (nodeid2 == null)
			nodeid2 = "";
		Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);

		paint.clearShadowLayer();

		paint.setColor(Color.LTGRAY);
		paint.setStyle(Style.FILL);

		paint.setShader(new LinearGradient(0, 0, 0, bitmapHeight, Color.WHITE, Color.LTGRAY, Shader.TileMode.CLAMP));

		canvas.drawRoundRect(rectF(bitmapWidth * 2 / 5, 0, bitmapWidth * 3 / 5, bitmapHeight), bitmapHeight / 10, bitmapHeight / 10, paint);

		paint.setStyle(Paint.Style.STROKE);

		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(bitmapHeight / 40);
		paint.setShader(new LinearGradient(0, 0, 0, bitmapHeight, Color.DKGRAY, Color.BLACK, Shader.TileMode.CLAMP));

		canvas.drawRoundRect(rectF(bitmapWidth * 2 / 5, 0, bitmapWidth * 3 / 5, bitmapHeight), bitmapHeight / 10, bitmapHeight / 10, paint);
		canvas.drawRoundRect(rectF(bitmapWidth * 2 / 5 - bitmapWidth / 30, bitmapHeight / 3 - bitmapHeight / 20, bitmapWidth * 2 / 5, bitmapHeight / 3 + bitmapHeight / 20), bitmapHeight / 40,
				bitmapHeight / 40, paint);
		canvas.drawRoundRect(rectF(bitmapWidth * 2 / 5 - bitmapWidth / 30, bitmapHeight * 2 / 3 - bitmapHeight / 20, bitmapWidth * 2 / 5, bitmapHeight * 2 / 3 + bitmapHeight / 20),
				bitmapHeight / 40, bitmapHeight / 40, paint);
		canvas.drawRoundRect(rectF(bitmapWidth * 3 / 5, bitmapHeight / 2 - bitmapHeight / 20, bitmapWidth * 3 / 5 + bitmapWidth / 30, bitmapHeight / 2 + bitmapHeight / 20), bitmapHeight / 40,
				bitmapHeight / 40, paint);

		paint.setTextSize((int) (bitmapHeight / 5));
		paint.setTypeface(Typeface.DEFAULT);

		paint.setShader(null);
		paint.setStyle(Style.FILL);
		paint.setShadowLayer(0.25f, 0.25f, 0.25f, Color.BLACK);

		paint.setColor(Color.BLUE);

		paint.getTextBounds(name, 0, name.length(), scratchBounds);
		canvas.drawText(name, bitmapWidth / 2 - scratchBounds.width() / 2, bitmapHeight * 1 / 3, paint);

		paint.setShadowLayer(0.1f, 0.1f, 0.1f, Color.BLACK);

		paint.setTextSize((int) (bitmapHeight / 6));

		paint.getTextBounds(nodeid, 0, nodeid.length(), scratchBounds);
		// Each input id ends 2 px left of its stub, with its baseline at the stub's bottom edge.
		canvas.drawText(nodeid, bitmapWidth * 2 / 5 - bitmapWidth / 30 - 2 - scratchBounds.width(), bitmapHeight / 3 + bitmapHeight / 20, paint);

		paint.getTextBounds(nodeid2, 0, nodeid2.length(), scratchBounds);
		canvas.drawText(nodeid2, bitmapWidth * 2 / 5 - bitmapWidth / 30 - 2 - scratchBounds.width(), bitmapHeight * 2 / 3 + bitmapHeight / 20, paint);

		// display is drawn beside the single output stub at mid-height.
		canvas.drawText(display, bitmapWidth * 3 / 5 + bitmapWidth / 30 + 2, bitmapHeight / 2 + bitmapHeight / 20, paint);
		return bitmap;
	}

	@Override
	public final void update2()
	{
		super.update2();
	}

	@Override
	public void createView(Context context, Cursor cursor, float mMaxScaleX, float mMaxScaleY)
	{
		Log.v("TeslaModbusSCADA", logTag2 + "CreateView");
		super.createView(context, cursor, mMaxScaleX, mMaxScaleY);
		// Assigns the same values the parent just set, so the shared size is unchanged.
		bitmapHeight = (int) (80 * mMaxScaleY);
		bitmapWidth = (int) (300 * mMaxScaleX);
	}

	@Override
	public void update()
	{
		super.update();
	}

	@Override
	public final void registerTags()
	{
		// The parent runs first, so the input and output listeners are added before the one for
		// the second input.
		super.registerTags();
		Log.v("TeslaModbusSCADA", logTag2 + "registerTags");
		tag = TagManager.getTag(serverId, nodeId);
        if (tag != null)
        	tag.addListener(this);
	}
}
