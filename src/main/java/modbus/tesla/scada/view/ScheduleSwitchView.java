/*
 * Draws a schedule switch block and, on update, writes its display flag to a bound output tag
 * while the current time lies inside a daily start–end window on the selected weekdays. The
 * constructor loads the day mask, the HH:mm start and end strings and the flag from the object
 * row, plus the output tag's node and server ids, and parses the times into hour and minute
 * fields. createView paints a bitmap from those values. update checks today's mask bit and the
 * window, then arms timers for the start time and the next midnight, whose tasks only set the
 * dirty flag. Until registerTags runs, writes go to the placeholder Tag created at field
 * initialisation.
 */
package modbus.tesla.scada.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

import modbus.tesla.client.Tag;
import modbus.tesla.client.TagListener;
import modbus.tesla.client.TagManager;
import modbus.tesla.provider.ObjectHelper;
import modbus.tesla.provider.TagHelper;

public final class ScheduleSwitchView extends ElementView implements TagListener {
	/**
	 * Before a timer is replaced, the old one is cancelled, so each view has at most one start
	 * timer and one midnight timer pending.
	 */
	Timer startTimer, midnightTimer;
	/**
	 * These are static, so every createView call overwrites the size for all instances.
	 */
	protected static int viewWidth;
	protected static int viewHeight;
	private String tag = "SwitchOnScheduleObject:";
	Tag boundTag = new Tag();

	/**
	 * Parses the stored times as 24-hour HH:mm, e.g. "18:45" gives hour 18, minute 45; being
	 * static, it is shared by every instance.
	 */
	public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	String startTime, endTime;
	int startHour, startMinute, endHour, endMinute;
	/**
	 * Bit 0 is drawn as the digit "1" through bit 6 as "7"; update maps bit 0 to Monday and bit 6
	 * to Sunday.
	 */
	byte dayMask;
	boolean displayed;

	String nodeId;
	Long serverId;

	public ScheduleSwitchView(Context context, Cursor cursor) {
		super(cursor);
		// Column names are read as they stand: size holds the day mask, backgroundcolor the start
		// time, color the end time.
		Cursor objectCursor = ObjectHelper.getCursorById(context, (long) rowId);
		if (objectCursor.moveToFirst()) {
			dayMask = (byte)objectCursor.getInt(objectCursor.getColumnIndex("size"));
			startTime = objectCursor.getString(objectCursor.getColumnIndex("backgroundcolor"));
			endTime = objectCursor.getString(objectCursor.getColumnIndex("color"));
			// A display value other than "true" or "false" leaves displayed at its default false.
			if (objectCursor.getString(objectCursor.getColumnIndex("display")).equals("true"))
				displayed = true;
			else if (objectCursor.getString(objectCursor.getColumnIndex("display")).equals("false"))
				displayed = false;
		}
		objectCursor.close();

		// The row named "output" supplies the ids registerTags uses to look up boundTag; without
		// such a row both stay null.
		Cursor tagCursor = TagHelper.getCursorByObjectIdAndTagName(context, rowId, "output");
		if (tagCursor.moveToFirst()) {
			nodeId = tagCursor.getString(tagCursor.getColumnIndex("nodeid"));
			serverId = tagCursor.getLong(tagCursor.getColumnIndex("serverid"));
		}
		tagCursor.close();

		// The four fields are assigned only after both strings parse, so any failure, including a
		// null string from a missing row, leaves all of them 0 (start and end both midnight) and
		// is only logged.
		try {
			Date startDate = timeFormat.parse(startTime);
			Date endDate = timeFormat.parse(endTime);

			startHour = startDate.getHours();
			startMinute = startDate.getMinutes();
			endHour = endDate.getHours();
			endMinute = endDate.getMinutes();
		} catch (Exception ex) {
			Log.e("TeslaModbusSCADA", tag+"SwitchOnScheduleScript: "+ex.toString());
		}
	}

	@Override
	public void update2() {
		this.dirty = true;
	}

	@Override
	public void createView(Context context, Cursor cursor, float scaleDensityWidth, float scaleDensityHeight) {
		Log.v("TeslaModbusSCADA", tag+"CreateView");
		
		view = new ImageView(context);
		super.createView(context, cursor, scaleDensityWidth, scaleDensityHeight);
		///Get view width and height for scheduleSwitch Object.
		viewWidth = (int)(300.0F * scaleDensityWidth);
		viewHeight = (int)(80.0F * scaleDensityHeight);

		///Build the weekday digits from the day mask.
		String dayString = "";
		// Example: dayMask 0x15 sets bits 0, 2 and 4 and yields "135"; an empty mask yields an
		// empty string.
		if ((dayMask & 0x01) > 0)
			dayString += "1";
		if ((dayMask & 0x02) > 0)
			dayString += "2";
		if ((dayMask & 0x04) > 0)
			dayString += "3";
		if ((dayMask & 0x08) > 0)
			dayString += "4";
		if ((dayMask & 0x10) > 0)
			dayString += "5";
		if ((dayMask & 0x20) > 0)
			dayString += "6";
		if ((dayMask & 0x40) > 0)
			dayString += "7";

		String displayText;

		if (displayed)
			displayText = "true";
		else
			displayText = "false";

		ImageView imageView = (ImageView)view;
		String padStartTime = startTime;
		String padEndTime = endTime;
		String padNodeId = nodeId;

		Bitmap others = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		Canvas bitmapcanvas = new Canvas(others);

		///Reset Paint object.
		paint.clearShadowLayer();

		// paint is shared, and the text steps below leave a shadow layer on it, so the shadow is
		// cleared before the body is filled.
		paint.setColor(Color.LTGRAY);
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(new LinearGradient(0, 0, 0, viewHeight, Color.WHITE, Color.LTGRAY, Shader.TileMode.CLAMP));

		// The body spans the middle fifth of the width, e.g. x 120 to 180 when viewWidth is 300,
		// with a corner radius of a tenth of the height; it is filled with a white-to-grey
		// gradient, then the same rectangle is outlined.
		bitmapcanvas.drawRoundRect(rectF(2 * viewWidth / 5, 0, 3 * viewWidth / 5, viewHeight), viewHeight / 10, viewHeight / 10, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(viewHeight / 40);
		paint.setShader(new LinearGradient(0, 0, 0, viewHeight, Color.DKGRAY, Color.BLACK, Shader.TileMode.CLAMP));
		bitmapcanvas.drawRoundRect(rectF(2 * viewWidth / 5, 0, 3 * viewWidth / 5, viewHeight), viewHeight / 10, viewHeight / 10, paint);

		///Draw sub-rectangles for Schedule Switch.
		bitmapcanvas.drawRoundRect(rectF(2 * viewWidth / 5 - viewWidth / 30, viewHeight / 3 - viewHeight / 20, 2 * viewWidth / 5, viewHeight / 3 + viewHeight / 20), viewHeight / 40, viewHeight / 40, paint);
		// Two stubs stick out left of the body at one and two thirds of the height, next to the
		// start and end times, and one sticks out right at half height, next to the node id.
		bitmapcanvas.drawRoundRect(rectF(2 * viewWidth / 5 - viewWidth / 30, 2 * viewHeight / 3 - viewHeight / 20, 2 * viewWidth / 5, 2 * viewHeight / 3 + viewHeight / 20), viewHeight / 40, viewHeight / 40, paint);
		bitmapcanvas.drawRoundRect(rectF(3 * viewWidth / 5, viewHeight / 2 - viewHeight / 20, 3 * viewWidth / 5 + viewWidth / 30, viewHeight / 2 + viewHeight / 20), viewHeight / 40, viewHeight / 40, paint);

		///Draw text for ScheduleText.
		paint.setTextSize(viewHeight / 5);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setShader(null);
		paint.setStyle(Paint.Style.FILL);
		paint.setShadowLayer(0.25f, 0.25f, 0.25f, Color.BLACK);
		paint.setColor(Color.BLUE);
		paint.getTextBounds("SCH", 0, "SCH".length(), scratchBounds);
		// Centred by subtracting half the measured text width from the middle; the y value is the
		// text baseline.
		bitmapcanvas.drawText("SCH", viewWidth / 2 - scratchBounds.width() / 2, 1 * viewHeight / 3, paint);
		
		///Draw text for EnableText.
		paint.setShadowLayer(0.1f, 0.1f, 0.1f, Color.BLACK);
		// This size and the lighter shadow stay on paint for all remaining text.
		paint.setTextSize(viewHeight / 6);
		paint.getTextBounds(displayText, 0, displayText.length(), scratchBounds);
		bitmapcanvas.drawText(displayText, viewWidth / 2 - scratchBounds.width() / 2, viewHeight / 2 + viewHeight / 20, paint);
		
		///Draw text for DayText.
		paint.getTextBounds(dayString, 0, dayString.length(), scratchBounds);
		bitmapcanvas.drawText(dayString, viewWidth / 2 - scratchBounds.width() / 2, 4 * viewHeight / 5, paint);
		
		///Draw text for StartTimeText
		paint.getTextBounds(padStartTime, 0, padStartTime.length(), scratchBounds);
		// Times are right-aligned to end 2 px left of their stubs, with the baseline on the stub's
		// lower edge; the node id instead starts 2 px right of the output stub.
		bitmapcanvas.drawText(padStartTime, 2 * viewWidth / 5 - viewWidth / 30 - 2 - scratchBounds.width(), viewHeight / 3 + viewHeight / 20, paint);
	
		///Draw text for EndTimeText.
		paint.getTextBounds(padEndTime, 0, padEndTime.length(), scratchBounds);
		bitmapcanvas.drawText(padEndTime, 2 * viewWidth / 5 - viewWidth / 30 - 2 - scratchBounds.width(), 2 * viewHeight / 3 + viewHeight / 20, paint);
		
		///Draw text for NodeId.		
		bitmapcanvas.drawText(padNodeId, 3 * viewWidth / 5 + viewWidth / 30 + 2, viewHeight / 2 + viewHeight / 20, paint);

		imageView.setImageBitmap(others);
	}

	@Override
	public void update() {
		Log.v("TeslaModbusSCADA", tag+"Update");

		///Convert calendar day to 2^n.
		Calendar current = Calendar.getInstance();
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7; moving Sunday to 8 lets 2^(day-2) map
		// Monday to bit 0 and Sunday to bit 6. Example: Wednesday is 4, which gives 0x04, the
		// digit "3".
		int currentDay = current.get(Calendar.DAY_OF_WEEK);
		if (currentDay == Calendar.SUNDAY)
			currentDay = 8;
		boolean included = (dayMask & (int)Math.pow(2, currentDay - 2)) > 0;
		Log.v("TeslaModbusSCADA", tag+"Included:"+Boolean.toString(included));
		if (included) {
			// Both calendars keep today's date and get only the time of day replaced. The window
			// is half-open, from the start minute up to but not including the end minute. An end
			// not after the start, such as 22:00 to 06:00, never matches, so nothing is written.
			Calendar startCalendar, endCalendar;
			///Schedule for current date if within time range.
			startCalendar = Calendar.getInstance();
			endCalendar = Calendar.getInstance();
			startCalendar.set(Calendar.HOUR_OF_DAY, startHour);
			startCalendar.set(Calendar.MINUTE, startMinute);
			startCalendar.set(Calendar.SECOND, 0);
			startCalendar.set(Calendar.MILLISECOND, 0);
			endCalendar.set(Calendar.HOUR_OF_DAY, endHour);
			endCalendar.set(Calendar.MINUTE, endMinute);
			endCalendar.set(Calendar.SECOND, 0);
			endCalendar.set(Calendar.MILLISECOND, 0);

			///Start if within time range.
			if (current.compareTo(startCalendar) >= 0 && current.compareTo(endCalendar) < 0)
				TagManager.writeValue(boundTag, Boolean.toString(displayed));

			// A one-shot timer is armed only before today's start time; once the start has passed,
			// no new timer is armed and any earlier one is left as it is.
			if (current.compareTo(startCalendar) < 0) {
				///Schedule for start later if before time range.
				if (startTimer != null)
					startTimer.cancel();
				startTimer = new Timer();
				startTimer.schedule(new ScheduleStartTask(this), startCalendar.getTime());
			}
		}

		///Schedule for midnight regardless.
		Calendar midnightCalendar = Calendar.getInstance();
		// Tomorrow at 00:00:00. Milliseconds are not reset, so the run time keeps the current
		// millisecond offset within that second.
		midnightCalendar.add(Calendar.DAY_OF_MONTH, 1);
		midnightCalendar.set(Calendar.HOUR_OF_DAY, 0);
		midnightCalendar.set(Calendar.MINUTE, 0);
		midnightCalendar.set(Calendar.SECOND, 0);

		// Cancelling first keeps a single pending midnight timer per view, however often update
		// runs.
		if (midnightTimer != null)
			midnightTimer.cancel();
		midnightTimer = new Timer();
		midnightTimer.schedule(new ScheduleMidnightTask(this), midnightCalendar.getTime());
		super.update();
	}
	
	@Override
	public void registerTags() {
		super.registerTags();
		Log.v("TeslaModbusSCADA", tag+"registerTags");
		// Replaces the placeholder with the tag that the output row names; if the lookup returns
		// null, no listener is added.
		boundTag = TagManager.getTag(serverId, nodeId);
		if (boundTag != null) {
			boundTag.addListener(this);
		}
	}
}
