/*
 * Screen element that exports a trend report when a trigger tag turns true. The constructor reads
 * the display name, size and interval choice from the object row, then walks the element's tag
 * rows. The first row gives the trigger tag; every later row adds a tag to the report list and its
 * name to the name map. createView draws a REPORT icon showing the size and interval. update
 * compares the trigger's value with the state saved at the last update and starts a
 * ReportExportTask on a change from false to true.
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
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import modbus.tesla.client.Tag;
import modbus.tesla.client.TagListener;
import modbus.tesla.client.TagManager;
import modbus.tesla.provider.ObjectHelper;
import modbus.tesla.provider.TagHelper;

public final class ReportView extends ElementView implements TagListener
{
	private String logTag = "ReportScript:";

	/**
	 * Values 0 to 4 select 1h to 24h; any other value leaves intervalMillis at 0 and intervalLabel
	 * null.
	 */
	private int intevalIndex;
	private int size;
	String intervalLabel;
	long intervalMillis;
	String nodeId;
	Long serverId;
	String displayName;
	Tag tag;
	/**
	 * Report tags in row order, including null entries for lookups that found nothing.
	 */
	List tags = new ArrayList();
	/**
	 * Keyed by the Tag object; the value is that row's name column.
	 */
	Map tagNames = new HashMap();

	public ReportView(Context context, Cursor cursor)
	{
		super(cursor);
		Cursor reportProp = ObjectHelper.getCursorById(context, (long) rowId);
		if (reportProp.moveToFirst())
		{
			displayName = reportProp.getString(reportProp.getColumnIndex("display"));
			size = reportProp.getInt(reportProp.getColumnIndex("size"));
			try
			{
				// The report interval index is stored in the backgroundcolor column
				intevalIndex = Integer.parseInt(reportProp.getString(reportProp.getColumnIndex("backgroundcolor")));

			}

			catch (NumberFormatException e)
			{
				// After a parse failure intevalIndex keeps its default of 0, so the 1h interval is
				// chosen.
				Log.e("TeslaModbusSCADA", logTag + e.toString());
			}

			switch (intevalIndex)
			{
			case 0:

				// 3 600 000 ms is one hour; the later cases are 3, 6, 12 and 24 times that.
				intervalMillis = 3600000;
				intervalLabel = "1h";
				break;
			case 1:
				intervalMillis = 10800000l;
				intervalLabel = "3h";
				break;
			case 2:
				intervalMillis = 21600000l;
				intervalLabel = "6h";
				break;
			case 3:
				intervalMillis = 43200000l;
				intervalLabel = "12h";
				break;
			case 4:
				intervalMillis = 86400000l;
				intervalLabel = "24h";
				break;
			}

		}

		reportProp.close();

		Cursor scriptProp = TagHelper.getCursorByObjectId(context, rowId);
		// On an empty cursor isAfterLast is true at once, so the loop is skipped and tag stays
		// null.
		scriptProp.moveToFirst();
		while (!scriptProp.isAfterLast())
		{
			// The first row is the trigger tag, the following rows are the reported tags
			if (scriptProp.isFirst())
			{
				nodeId = scriptProp.getString(scriptProp.getColumnIndex("nodeid"));
				serverId = scriptProp.getLong(scriptProp.getColumnIndex("serverid"));

				tag = TagManager.getTag(serverId, nodeId);
				if (tag != null)
				{
					// Seeds the saved previous value as false, so a trigger that is already true
					// at the first update counts as a rising edge.
					tag.setState("false");
				}
			}

			else
			{
				String nodeid = null;

				try
				{
					nodeid = scriptProp.getString(scriptProp.getColumnIndex("nodeid"));
					Long serverid = scriptProp.getLong(scriptProp.getColumnIndex("serverid"));

					Tag theTag = TagManager.getTag(serverid, nodeid);
					if (theTag != null)
					{
						String tagName = scriptProp.getString(scriptProp.getColumnIndex("name"));
						tagNames.put(theTag, tagName);
					}
					// Added even when the lookup gave null, so the list keeps one entry per row.
					tags.add(theTag);
				}

				catch (IllegalArgumentException e)
				{
					Log.e("TeslaModbusSCADA", logTag + "Couldn't decode " + nodeid);
				}
			}
			scriptProp.moveToNext();
		}
		scriptProp.close();
	}

	@Override
	public final void update2()
	{
		dirty = true;
	}

	/**
	 * Base icon size in unscaled units; createView multiplies it by the screen scale.
	 */
	static final int bitmapWidth = 300;
	final static int bitmapHeight = 80;

	@Override
	public final void createView(Context context, Cursor cursor, float mMaxScaleX, float mMaxScaleY)
	{
		Log.v("TeslaModbusSCADA", logTag + "CreateView");
		// The view must exist before super.createView, which sets its id and layout params.
		view = new ImageView(context);
		super.createView(context, cursor, mMaxScaleX, mMaxScaleY);
		int w = (int) (bitmapWidth * mMaxScaleX);
		int h = (int) (bitmapHeight * mMaxScaleY);
		// Example at scale 1.0: w is 300 and h is 80, so the body spans x 120..180 and the stubs
		// span y 36..44.
		int intagw = (w * 2) / 5;
		int textYoffset = h * 1 / 3;
		float marginh = h / 10;
		int metall = 2;

		int size = this.size;
		// interval and nodeid are measured below, so they must be non-null, which needs a valid
		// interval index and at least one tag row.
		String interval = intervalLabel;

		String nodeid = nodeId;
		String display = displayName;

		ImageView image = (ImageView) view;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);

		paint.clearShadowLayer();

		paint.setColor(Color.LTGRAY);
		paint.setStyle(Style.FILL);

		paint.setShader(new LinearGradient(0, 0, 0, h, Color.WHITE, Color.LTGRAY, Shader.TileMode.CLAMP));

		canvas.drawRoundRect(rectF(intagw, 0, w * 3 / 5, h), marginh, marginh, paint);

		paint.setStyle(Paint.Style.STROKE);

		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(h / 40);
		paint.setShader(new LinearGradient(0, 0, 0, h, Color.DKGRAY, Color.BLACK, Shader.TileMode.CLAMP));

		canvas.drawRoundRect(rectF(intagw, 0, w * 3 / 5, h), marginh, marginh, paint);

		// Connector stubs on the left and right side, centred vertically
		int msHalfHeight = h / 20;
		canvas.drawRoundRect(rectF(intagw - w / 30, h / 2 - msHalfHeight, intagw, h / 2 + msHalfHeight), h / 40, h / 40, paint);
		canvas.drawRoundRect(rectF(w * 3 / 5, h / 2 - msHalfHeight, w * 3 / 5 + w / 30, h / 2 + msHalfHeight), h / 40, h / 40, paint);

		paint.setTextSize(h / 5);
		paint.setTypeface(Typeface.DEFAULT);

		paint.setShader(null);
		paint.setStyle(Style.FILL);
		paint.setShadowLayer(0.25f, 0.25f, 0.25f, Color.BLACK);

		paint.setColor(Color.BLUE);
		String numtext = "REPORT";
		paint.getTextBounds(numtext, 0, numtext.length(), scratchBounds);
		canvas.drawText(numtext, w / 2 - scratchBounds.width() / 2, textYoffset, paint);

		paint.setShadowLayer(0.1f, 0.1f, 0.1f, Color.BLACK);

		paint.setTextSize((int) (h / 6));

		// Size and interval are centred inside the body, at the stub baseline and at four fifths
		// of the height.
		numtext = Integer.toString(size);
		paint.getTextBounds(numtext, 0, numtext.length(), scratchBounds);
		canvas.drawText(numtext, w / 2 - scratchBounds.width() / 2, h / 2 + msHalfHeight, paint);

		paint.getTextBounds(interval, 0, interval.length(), scratchBounds);
		canvas.drawText(interval, w / 2 - scratchBounds.width() / 2, h * 4 / 5, paint);

		paint.setShadowLayer(0.1f, 0.1f, 0.1f, Color.BLACK);
		paint.setTextSize((int) (h / 6));

		paint.getTextBounds(nodeid, 0, nodeid.length(), scratchBounds);
		// The trigger node id ends 2 px left of the input stub, mirroring the display text on the
		// right.
		canvas.drawText(nodeid, intagw - w / 30 - metall - scratchBounds.width(), h / 2 + msHalfHeight, paint);

		int outtagw = w * 3 / 5;
		canvas.drawText(display, outtagw + w / 30 + metall, h / 2 + msHalfHeight, paint);

		image.setImageBitmap(bitmap);
	}

	@Override
	public final void update()
	{
		try
		{
			if (tag == null)
				return;
			// getState holds the value seen at the previous update, or the "false" seeded in the
			// constructor.
			boolean state = Boolean.parseBoolean(tag.getState());
			// Export only on the rising edge of the trigger tag
			if (!state && Boolean.parseBoolean(tag.getValue()))
			{
				new ReportExportTask(this).execute();
			}

		}

		catch (NumberFormatException e)
		{
			Log.e("TeslaModbusSCADA", logTag + e.toString());
		}

		// Saved after the check so the next update compares against this value.
		tag.setState(tag.getValue());
		super.update();
	}

	@Override
	public final void registerTags()
	{
		super.registerTags();
		Log.v("TeslaModbusSCADA", logTag + "registerTags");
        if (tag != null)
        	tag.addListener(this);

	}
}
