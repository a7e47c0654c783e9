/*
 * Draws a multi-tag trend chart into a bitmap that an ImageView shows, in one of two modes. Mode 0
 * shows a rolling window ending now, whose length is picked by tapping header labels. Mode 1 shows
 * a start-to-finish window whose bounds are set through time pickers. applyLayout sizes the
 * bitmaps and paints the static frame and header, and updateView starts an ImageUpdateTask.
 * updateHistory renders each tag's samples, clipped to the window, over that frame using one
 * shared min/max scale. The time listeners and report dialogs hold a reference to this view and
 * read or write its package-private fields directly.
 */
package modbus.tesla.view;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import modbus.tesla.client.Tag;
import modbus.tesla.scada.R;
import modbus.tesla.scada.ZoomableRelativeLayout;
import modbus.tesla.util.ColorUtils;
import modbus.tesla.util.FileTime;
import modbus.tesla.util.UiEffects;

public final class MultiTrendView extends MultiTagsObjectView implements View.OnLongClickListener, View.OnTouchListener {

	/**
	 * Layout size in pixels, already scaled by applyLayout's base factors; onTouch multiplies it
	 * again by the parent zoom scale before comparing it with touch positions.
	 */
	int width;
	int height;
	/**
	 * Bitmap handed to the ImageView; canvas draws into it, so every draw on canvas appears in the
	 * view.
	 */
	Bitmap chartBitmap;
	/**
	 * Frame and grid image built once per layout; updateHistory draws it first to erase the
	 * previous chart.
	 */
	Bitmap backgroundBitmap;
	int backgroundColor;
	Canvas canvas;
	/**
	 * Window length for mode 0. updateHistory counts each unit as 60,000 ms, so the selectable
	 * values 1, 3, 6, 12 and 20 give windows of that many minutes.
	 */
	long intervalMonths;
	FileTime startTime;
	FileTime finishTime;
	/**
	 * 0 selects the rolling window with interval labels and 1 the start/finish window; applyLayout
	 * reads it from the display column.
	 */
	int displayMode;
	Context context;

	ImageUpdateTask historyTask;
	/**
	 * Makes updateView start a task only on its first call; the time listeners clear it when they
	 * start a replacement task.
	 */
	boolean taskStarted;
	StartTimeListener startTimeListener;
	FinishTimeListener finishTimeListener;
	Bitmap cacheBitmap;

	public MultiTrendView(Context context) {
		taskStarted = false;
		startTimeListener = new StartTimeListener(this);
		finishTimeListener = new FinishTimeListener(this);
		view = new ImageView(context);
		intervalMonths = 1L;
		startTime = FileTime.now();
		// Start defaults to the previous whole minute, so at 14:37:25.500 local time it becomes
		// 14:36:00.000.
		GregorianCalendar calendar = startTime.toLocalCalendar();
		calendar.add(Calendar.MINUTE, -1);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		startTime = new FileTime(calendar);

		// Finish is start plus intervalMonths × 10·60·1000·10000 = 6,000,000,000 FileTime ticks
		// with the default interval of 1.
		finishTime = new FileTime(startTime.getTicks() + intervalMonths * 10L
				* 60L * 1000L * 10000L);
		displayMode = 0;
		this.context = context;
	}

	/**
	 * Turns a sample string into a double. The literal "N/A" and any unparsable text map to 0.0,
	 * so a bad sample plots at zero instead of aborting the chart; parse failures are logged.
	 */
	private static double parseValue(String valueString)
	{
		double value = 0.0;

		try
		{
			if (valueString.equals("N/A"))
				return value;
			else
				return Double.parseDouble(valueString);
		}
		catch (NumberFormatException ex)
		{
			Log.e("TeslaModbusSCADA", "MultiTrend2ObjectView:" + valueString + " " + ex.toString());
		}
		return value;
	}

	/**
	 * Linear scan for the largest element. Index 0 is read unconditionally, so the array must be
	 * non-empty; updateHistory ensures this by rejecting series with no samples in range.
	 */
	private static double maxValue(double values[])
	{
		double maxValue = values[0];
		for(int i = 1; i < values.length; i++)
			if(values[i] > maxValue)
				maxValue = values[i];

		return maxValue;
	}

	/**
	 * Paints the static frame at full view size: a fill at 0.2 brightness, a rounded gradient
	 * panel from 3h/20 down, axes in the base color, and a grid. The grid has six vertical lines
	 * every w/8 from w/20 and horizontal lines at h/5, 2h/5 and 3h/5. With w=400 and h=200 the
	 * plot area spans x 20..320 and y 40..160, the same rectangle where updateHistory places each
	 * series bitmap. Sizes of zero or less are raised to 1, because createBitmap needs positive
	 * dimensions.
	 */
	private static Bitmap createBackgroundBitmap(int color, int w, int h)
	{
		if (w <= 0)
			w = 1;
		if (h <= 0)
			h = 1;
		Bitmap result = Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint mainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mainPaint.clearShadowLayer();
		mainPaint.setColor(ColorUtils.scaleBrightness(color, 0.2F));
		mainPaint.setStyle(android.graphics.Paint.Style.FILL);
		mainPaint.setShader(null);
		canvas.drawRect(0.0F, 0.0F, w, h, mainPaint);
		mainPaint.setColor(ColorUtils.scaleBrightness(color, 0.5F));

		mainPaint.setShader(new LinearGradient(0.0F, h / 5, 0.0F, h, ColorUtils.scaleBrightness(color, 0.85F), ColorUtils.scaleBrightness(color, 0.3F), android.graphics.Shader.TileMode.CLAMP));
		canvas.drawRoundRect(new RectF(0.0F, (3 * h) / 20, w, h), w / 30, w / 30, mainPaint);
		mainPaint.setColor(ColorUtils.scaleBrightness(color, 0.1F));
		mainPaint.setShader(null);
		mainPaint.setStyle(android.graphics.Paint.Style.STROKE);
		// Integer division: views narrower than 200 px get stroke width 0, which Android draws as
		// a one-pixel hairline.
		mainPaint.setStrokeWidth(w / 200);
		canvas.drawRoundRect(new RectF(0.0F, (3 * h) / 20, w, h), w / 30, w / 30, mainPaint);
		mainPaint.setColor(color);
		mainPaint.setStrokeWidth(w / 100);
		canvas.drawLine(w / 20, (4 * h) / 5, (33 * w) / 40, (4 * h) / 5, mainPaint);
		canvas.drawLine((4 * w) / 5, h / 5, (4 * w) / 5, (17 * h) / 20, mainPaint);
		// i takes only 0 and 3, so tick marks below the axis appear under the first and fourth
		// vertical grid lines.
		for(int i = 0; i < 6; i += 3)
			canvas.drawLine((w / 20) + (w * i) / 8, (4 * h) / 5, (w / 20) + (w * i) / 8, (17 * h) / 20, mainPaint);

		for(int j = 0; j < 3; j++)
			canvas.drawLine((33 * w) / 40, (h / 5) + (h * j) / 5, (4 * w) / 5, (h / 5) + (h * j) / 5, mainPaint);

		mainPaint.setStrokeWidth(w / 200);
		for(int k = 0; k < 6; k++)
			canvas.drawLine((w / 20) + (w * k) / 8, h / 5, (w / 20) + (w * k) / 8, (4 * h) / 5, mainPaint);

		for(int l = 0; l < 3; l++)
			canvas.drawLine(w / 20, (h / 5) + (h * l) / 5, (4 * w) / 5, (h / 5) + (h * l) / 5, mainPaint);

		return result;
	}

	/**
	 * Asks for a row count, prefilled with 10, before exporting to path. OK passes the text field
	 * and path to ParseCountClickListener; Cancel goes to CancelDialogClickListener.
	 */
	static void showRowCountDialog(MultiTrendView trend, String path) {
		AlertDialog.Builder builder = new AlertDialog.Builder(trend.context);
		builder.setTitle(R.string.save_report_title);
		builder.setMessage(R.string.save_report_message2);
		EditText editText = new EditText(trend.context);
		// decimal number input
		editText.setInputType(0x2002);
		editText.setText("10");
		builder.setView(editText);
		builder.setPositiveButton(R.string.okbtn,
				new ParseCountClickListener(trend, editText, path));
		builder.setNegativeButton(R.string.cancelbtn,
				new CancelDialogClickListener(trend));
		builder.show();
	}

	/**
	 * Renders one frame into canvas and returns true. It returns false when tagList is null, when
	 * no tag has both samples and sample times, or when any usable series has no sample inside the
	 * window. Order: pick the window, collect the sample arrays, draw the background and header,
	 * label the time axis, clip each series, compute a shared min/max, label the value axis, then
	 * draw each series as its own bitmap.
	 */
	static boolean updateHistory(Bitmap backgroundBitmap, Canvas canvas, List tagList, Map colorMap, long intervalMonths,
			int color, int w, int h, int displayMode, FileTime startTime, FileTime finishTime) {
		Log.v("TeslaModbusSCADA", "MultiTrend2ObjectView:UpdateHistory");
		long fromMillis = 0L;
		long toMillis = 0L;
		List<String[]> valueSeries = new ArrayList<String[]>();
		List<Long[]> timeSeries = new ArrayList<Long[]>();
		if (displayMode == 0) {
			toMillis = new Date().getTime();
			// Mode 0 ends now and spans intervalMonths minutes; with 3 and now at 10:20:00 it
			// covers 10:17:00 to 10:20:00.
			fromMillis = toMillis - 60L * intervalMonths * 1000L;
		} else if (displayMode == 1) {
			toMillis = finishTime.toUnixMillis();
			fromMillis = startTime.toUnixMillis();
			// a start time later than now belongs to the previous day
			if (FileTime.now().compareTo(startTime) < 0) {
				// Only the lower bound moves back by 86,400,000 ms; toMillis stays at finishTime
				// as set.
				fromMillis -= 86400000L;
			}
		}
		if (tagList != null) {
			valueSeries.clear();
			timeSeries.clear();
			List<String> seriesColors = new ArrayList<String>();
			// valueSeries, timeSeries and seriesColors are appended together, so one index
			// addresses the same tag in all three lists. The color string comes from colorMap
			// keyed by the Tag and is parsed later with ColorUtils.parseArgb.
			for (Tag tag : (List<Tag>) tagList) {
				if (tag != null && tag.getSampleTimes() != null && !tag.getSampleTimes().isEmpty()
						&& tag.getSamples() != null && !tag.getSamples().isEmpty()) {
					String[] values = (String[]) tag.getSamples().toArray(new String[tag.getSamples().size()]);
					Long[] times = (Long[]) tag.getSampleTimes().toArray(new Long[0]);
					if (values == null) {
						return false;
					}
					if (times == null) {
						return false;
					}
					valueSeries.add(values);
					timeSeries.add(times);
					seriesColors.add((String) colorMap.get(tag));
				}
			}
			if (valueSeries.isEmpty()) {
				return false;
			}
			// The background goes down first so the previous frame is covered, then the header
			// strip for the current mode is laid on top.
			canvas.drawBitmap(backgroundBitmap, 0.0F, 0.0F, null);
			Bitmap headerBitmap = null;
			if (displayMode == 0) {
				headerBitmap = createIntervalBitmap(color, w, h, intervalMonths);
			} else if (displayMode == 1) {
				headerBitmap = createRangeBitmap(color, w, h, startTime, finishTime);
			}
			canvas.drawBitmap(headerBitmap, 0.0F, 0.0F, null);
			Paint mainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mainPaint.clearShadowLayer();
			mainPaint.setStyle(android.graphics.Paint.Style.FILL);
			mainPaint.setColor(-1);
			mainPaint.setTypeface(Typeface.DEFAULT);
			mainPaint.setTextSize(h / 12);
			mainPaint.setShader(null);
			// Time labels come only from the first series' first and last sample, clamped to the
			// window, plus their midpoint. Samples from 09:58:00 to 10:10:00 in a
			// 10:00:00..10:20:00 window give the labels 10:00:00, 10:05:00 and 10:10:00.
			Long[] firstTimes = timeSeries.get(0);
			long firstMillis = firstTimes[0];
			if (firstMillis < fromMillis) {
				firstMillis = fromMillis;
			}
			long lastMillis = firstTimes[firstTimes.length - 1];
			if (lastMillis > toMillis) {
				lastMillis = toMillis;
			}
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTimeInMillis(firstMillis);
			String firstLabel = String.format("%TT", calendar);
			calendar.setTimeInMillis(lastMillis);
			String lastLabel = String.format("%TT", calendar);
			calendar.setTimeInMillis((firstMillis + lastMillis) / 2L);
			mainPaint.setTextSize(h / 12);
			String middleLabel = String.format("%TT", calendar);
			canvas.drawText(firstLabel, w / 60, (h * 19) / 20, mainPaint);
			canvas.drawText(lastLabel, (w * 14) / 20, (h * 19) / 20, mainPaint);
			canvas.drawText(middleLabel, (w * 13) / 40, (h * 19) / 20, mainPaint);
			List<double[]> rangedValues = new ArrayList<double[]>();
			List<long[]> rangedTimes = new ArrayList<long[]>();
			double maxY = 0.0;
			double minY = 0.0;
			// Each series keeps only samples timed inside [fromMillis, toMillis], packed to the
			// front and then copied into exact-length arrays. A series with none returns false
			// after the background, header and time labels have already been drawn on canvas.
			for (int series = 0; series < valueSeries.size(); series++) {
				String[] values = valueSeries.get(series);
				Long[] times = timeSeries.get(series);
				if (values != null) {
					double[] seriesValues = new double[values.length];
					long[] seriesTimes = new long[values.length];
					int count = 0;
					for (int k = 0; k < values.length && k < times.length; k++) {
						long time = times[k];
						if (time >= fromMillis && time <= toMillis) {
							seriesValues[count] = parseValue(values[k]);
							seriesTimes[count] = time;
							count++;
						}
					}
					if (count == 0) {
						return false;
					}
					double[] valuesInRange = new double[count];
					long[] timesInRange = new long[count];
					System.arraycopy(seriesValues, 0, valuesInRange, 0, count);
					System.arraycopy(seriesTimes, 0, timesInRange, 0, count);
					rangedValues.add(valuesInRange);
					rangedTimes.add(timesInRange);
					double seriesMax = maxValue(valuesInRange);
					double seriesMin = minValue(valuesInRange);
					// The first series seeds the shared range and later ones can only widen it, so
					// every series is scaled against the same min and max.
					if (series == 0) {
						minY = seriesMin;
						maxY = seriesMax;
					} else {
						if (seriesMax > maxY) {
							maxY = seriesMax;
						}
						if (seriesMin < minY) {
							minY = seriesMin;
						}
					}
				}
			}
			// widen a flat range so the chart has a non-zero height
			if (minY == maxY) {
				// Zero widens to -1..1; any other flat value widens by 10% of its magnitude, so 5
				// becomes 4.5..5.5 and -5 becomes -5.5..-4.5.
				if (minY == 0.0) {
					minY -= 1.0;
					maxY += 1.0;
				} else {
					minY -= Math.abs(minY) * 0.1;
					maxY += Math.abs(maxY) * 0.1;
				}
			}
			// Value labels mark min, one third, two thirds and max; a 0..30 range reads 0.0, 10.0,
			// 20.0 and 30.0, drawn at x = 67w/80 beside the right axis.
			double lowerThird = (maxY - minY) / 3.0 + minY;
			double upperThird = (maxY - minY) * 2.0 / 3.0 + minY;
			String maxLabel = String.format("%.1f", Double.valueOf(maxY));
			String minLabel = String.format("%.1f", Double.valueOf(minY));
			String lowerLabel = String.format("%.1f", Double.valueOf(lowerThird));
			String upperLabel = String.format("%.1f", Double.valueOf(upperThird));
			mainPaint.clearShadowLayer();
			mainPaint.setStyle(android.graphics.Paint.Style.FILL);
			mainPaint.setColor(-1);
			mainPaint.setTypeface(Typeface.DEFAULT);
			mainPaint.setTextSize(h / 12);
			mainPaint.setShader(null);
			canvas.drawText(maxLabel, (w * 67) / 80, (h * 9) / 40, mainPaint);
			canvas.drawText(minLabel, (w * 67) / 80, (h * 33) / 40, mainPaint);
			canvas.drawText(lowerLabel, (w * 67) / 80, (h * 25) / 40, mainPaint);
			canvas.drawText(upperLabel, (w * 67) / 80, (h * 17) / 40, mainPaint);
			for (int series = 0; series < rangedValues.size(); series++) {
				double[] values = rangedValues.get(series);
				long[] times = rangedTimes.get(series);
				// Each series bitmap is 3w/4 by 3h/5 and placed at (w/20, h/5), so it exactly
				// covers the background's plot area; maxY and minY serve as its top and bottom
				// values.
				canvas.drawBitmap(createSeriesBitmap(ColorUtils.parseArgb(seriesColors.get(series)), times, values, maxY, minY,
						(w * 3) / 4, (h * 3) / 5), w / 20, h / 5, null);
			}
			return true;
		}
		return false;
	}

	/**
	 * Reads size, background color and display mode from the layout row, allocates the chart
	 * bitmap and its canvas, and paints the empty frame with the header for the current mode.
	 */
	@Override
	public final void applyLayout(Cursor layoutCursor, float baseScaleX, float baseScaleY) {
		Log.v("TeslaModbusSCADA", "MultiTrend2ObjectView:CreateView");
		super.applyLayout(layoutCursor, baseScaleX, baseScaleY);
		width = (int) (layoutCursor.getInt(layoutCursor.getColumnIndex("width")) * baseScaleX);
		height = (int) (layoutCursor.getInt(layoutCursor.getColumnIndex("height")) * baseScaleY);
		backgroundColor = ColorUtils.parseArgb(layoutCursor.getString(layoutCursor.getColumnIndex("backgroundcolor")));
		chartBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(chartBitmap);

		backgroundBitmap = createBackgroundBitmap(backgroundColor, width, height);
		Bitmap horizontalGridBitmap = null;
		try {
			// If the display column doesn't parse, displayMode keeps its current value, which is 0
			// from the constructor on the first layout.
			displayMode = Integer.parseInt(layoutCursor.getString(layoutCursor.getColumnIndex("display")));
		} catch (NumberFormatException e) {
			Log.e("TeslaModbusSCADA", "MultiTrend2ObjectView:" + e.toString());
		}
		if (displayMode == 0)
			horizontalGridBitmap = createIntervalBitmap(backgroundColor, width, height, intervalMonths);
		else if (displayMode == 1)
			horizontalGridBitmap = createRangeBitmap(backgroundColor, width, height, startTime, finishTime);

		canvas.drawBitmap(backgroundBitmap, 0.0F, 0.0F, null);
		canvas.drawBitmap(horizontalGridBitmap, 0.0F, 0.0F, null);

		((ImageView) view).setImageBitmap(chartBitmap);
	}

	/**
	 * Builds the mode-0 header strip, 3h/20 tall and at least 1 px. It draws five labels at x =
	 * w/20, 5w/20, 9w/20, 13w/20 and 17w/20 on baseline h/10. All are in the base color except the
	 * current interval, which the second pass draws in white (-1 as an ARGB int). The label
	 * positions line up with the touch bands in onTouch.
	 */
	private static Bitmap createIntervalBitmap(int color, int w, int h, long intervalMonths)
	{
		if (w <= 0)
			w = 1;
		if (h <= 0)
			h = 1;
		Bitmap result = Bitmap.createBitmap(w, 3 * h / 20 <= 0 ? 1 : 3 * h / 20, android.graphics.Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint mainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mainPaint.setStyle(android.graphics.Paint.Style.FILL);
		mainPaint.setColor(color);
		mainPaint.setTypeface(Typeface.DEFAULT);
		mainPaint.setTextSize(h / 12);
		mainPaint.setShader(null);
		if (intervalMonths != 1L)
			canvas.drawText("1m", w / 20, h / 10, mainPaint);
		if (intervalMonths != 3L)
			canvas.drawText("3m", (w * 5) / 20, h / 10, mainPaint);
		if (intervalMonths != 6L)
			canvas.drawText("6m", (w * 9) / 20, h / 10, mainPaint);
		if (intervalMonths != 12L)
			canvas.drawText("12m", (w * 13) / 20, h / 10, mainPaint);
		if (intervalMonths != 20L)
			canvas.drawText("20m", (w * 17) / 20, h / 10, mainPaint);
		mainPaint.setColor(-1);
		if (intervalMonths == 1L)
			canvas.drawText("1m", w / 20, h / 10, mainPaint);
		if (intervalMonths == 3L)
			canvas.drawText("3m", (w * 5) / 20, h / 10, mainPaint);
		if (intervalMonths == 6L)
			canvas.drawText("6m", (w * 9) / 20, h / 10, mainPaint);
		if (intervalMonths == 12L)
			canvas.drawText("12m", (w * 13) / 20, h / 10, mainPaint);
		if (intervalMonths == 20L)
			canvas.drawText("20m", (w * 17) / 20, h / 10, mainPaint);
		return result;
	}

	/**
	 * Builds the mode-1 header strip, with a Start box centered at w/4 and a Finish box at 3w/4,
	 * each showing local HH:MM. Each box is as wide as its measured text plus w/20 on each side.
	 * It is filled with a vertical gradient from the base color to 0.2 brightness, with white text
	 * on top. tempRect is re-measured right before each box, so each box's width depends on its
	 * own string.
	 */
	static Bitmap createRangeBitmap(int color, int w, int h, FileTime startTime, FileTime finishTime)
	{
		if (w <= 0)
			w = 1;
		if (h <= 0)
			h = 1;
		Bitmap result = Bitmap.createBitmap(w, 3 * h / 20 <= 0 ? 1 : 3 * h / 20, android.graphics.Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint mainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mainPaint.clearShadowLayer();
		mainPaint.setStyle(android.graphics.Paint.Style.FILL);
		mainPaint.setColor(color);
		mainPaint.setTypeface(Typeface.DEFAULT);
		mainPaint.setTextSize(h / 12);
		mainPaint.setShader(null);
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(startTime.toUnixMillis());
		String startString = String.format("Start:%TH:%TM", new Object[] {calendar, calendar});
		mainPaint.getTextBounds(startString, 0, startString.length(), tempRect);
		mainPaint.setShader(new LinearGradient(0.0F, 0.0F, 0.0F, (h * 3) / 20, color, ColorUtils.scaleBrightness(color, 0.2F), android.graphics.Shader.TileMode.CLAMP));
		canvas.drawRect((w / 4 - tempRect.width() / 2) - w / 20, 0.0F, w / 4 + tempRect.width() / 2 + w / 20, (3 * h) / 20, mainPaint);
		mainPaint.setColor(-1);
		mainPaint.setShader(null);
		canvas.drawText(startString, w / 4 - tempRect.width() / 2, h / 10, mainPaint);
		calendar.setTimeInMillis(finishTime.toUnixMillis());
		String finishString = String.format("Finish:%TH:%TM", new Object[] {calendar, calendar});
		mainPaint.getTextBounds(finishString, 0, finishString.length(), tempRect);
		mainPaint.setShader(new LinearGradient(0.0F, 0.0F, 0.0F, (h * 3) / 20, color, ColorUtils.scaleBrightness(color, 0.2F), android.graphics.Shader.TileMode.CLAMP));
		mainPaint.setColor(color);
		canvas.drawRect((3 * w / 4 - tempRect.width() / 2) - w / 20, 0.0F, (3 * w / 4 + tempRect.width() / 2) + w / 20, (3 * h) / 20, mainPaint);
		mainPaint.setColor(-1);
		mainPaint.setShader(null);
		canvas.drawText(finishString, (3 * w / 4) - tempRect.width() / 2, h / 10, mainPaint);
		return result;
	}

	/**
	 * Draws one series as a polyline filling w by h, with x = w·(t − t0)/(tLast − t0) and y = h −
	 * (v − yOffset)·h/(yScale − yOffset). With w=300, h=120 and range 0..30, a value of 10 lands
	 * at y=80. The time axis spans the series' own first and last samples, not the query window. A
	 * zero span is forced to 1; a single sample draws nothing, since each segment needs two
	 * points.
	 */
	static Bitmap createSeriesBitmap(int color, long unixMillisTime[], double historySeries[], double yScale, double yOffset, int w, int h)
	{
		if (w <= 0)
			w = 1;
		if (h <= 0)
			h = 1;
		Bitmap result = Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);

		long startTime = unixMillisTime[0];
		long finishTime = unixMillisTime[unixMillisTime.length - 1];
		// Never zero when called from updateHistory, because a flat range is widened there first.
		double dy = yScale - yOffset;
		long dx = finishTime - startTime;
		if (dx == 0L)
			dx = 1L;
		Paint mainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mainPaint.clearShadowLayer();
		mainPaint.setColor(color);
		mainPaint.setStyle(android.graphics.Paint.Style.STROKE);
		mainPaint.setStrokeWidth(w / 100);
		mainPaint.setShader(null);
		for (int i = 1; i < unixMillisTime.length; i++) {
			canvas.drawLine(
				(w * (unixMillisTime[i - 1] - unixMillisTime[0])) / dx,
				(float) (h - ((historySeries[i - 1] - yOffset) * h / dy)),
				(w * (unixMillisTime[i] - unixMillisTime[0])) / dx,
				(float) (h - ((historySeries[i] - yOffset) * h / dy)),
				mainPaint
			);
		}
		return result;
	}

	/**
	 * Smallest element, by the same scan as maxValue and with the same non-empty precondition.
	 */
	static double minValue(double values[])
	{
		double minValue = values[0];
		for(int i = 1; i < values.length; i++)
			if(values[i] < minValue)
				minValue = values[i];

		return minValue;
	}

	@Override
	public final void release() {
		historyTask.cancel(true);
	}

	/**
	 * onTouch returns false, so touches are not consumed and the view's own handling can still
	 * detect a long press.
	 */
	@Override
	public final void setFunctions() {
		Log.v("TeslaModbusSCADA", "MultiTrend2ObjectView:SetFunctions");
		view.setOnTouchListener(this);
		view.setOnLongClickListener(this);
	}

	/**
	 * Starts an ImageUpdateTask only while taskStarted is false. Once set, repeated updates start
	 * nothing until a time listener clears the flag.
	 */
	@Override
	public final void updateView() {
		Log.v("TeslaModbusSCADA", "MultiTrend2ObjectView:UpdateView");
		super.updateView();
		if (!taskStarted) {
			taskStarted = true;
			historyTask = new ImageUpdateTask(this);
			historyTask.execute(new Void[0]);
		}
	}

	/**
	 * Opens a dialog asking for a report file name; SaveReportClickListener handles OK and
	 * NoOpClickListener handles Cancel. Returning false leaves the long press unconsumed.
	 */
	@Override
	public final boolean onLongClick(View v) {
		Log.v("TeslaModbusSCADA", "MultiTrend2ObjectView:LongClick");
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.save_report_title);
		builder.setMessage(R.string.save_report_message);
		EditText edittext = new EditText(context);
		builder.setView(edittext);
		builder.setPositiveButton(R.string.okbtn, new SaveReportClickListener(
				this, edittext));
		builder.setNegativeButton(R.string.cancelbtn, new NoOpClickListener(
				this));
		builder.show();
		return false;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		// Only touches inside the header strip, the top 3h/20, take effect. The bands are computed
		// on width and height multiplied by the parent ZoomableRelativeLayout scale.
		int screenWidth = (int) (width * ((ZoomableRelativeLayout) this.view
				.getParent()).getScale());
		int screenHeight = (int) (height * ((ZoomableRelativeLayout) this.view
				.getParent()).getScale());
		if (event.getY() > 0.0F && event.getY() < (3 * screenHeight) / 20) {
			UiEffects.playButtonPress();
			// In mode 0, any action inside one of five bands sets the interval; on a 400 px wide
			// view, x=150 falls in (100, 180] and selects 3. In mode 1, only action 0 (down)
			// counts. The left half opens a picker preset to startTime's local hour and minute,
			// and the right half one preset to finishTime's.
			if (displayMode == 0) {
				if (event.getX() >= 0.0F
						&& event.getX() <= (5 * screenWidth) / 20)
					intervalMonths = 1L;
				if (event.getX() > (5 * screenWidth) / 20
						&& event.getX() <= (9 * screenWidth) / 20)
					intervalMonths = 3L;
				if (event.getX() > (9 * screenWidth) / 20
						&& event.getX() <= (13 * screenWidth) / 20)
					intervalMonths = 6L;
				if (event.getX() > (13 * screenWidth) / 20
						&& event.getX() <= (17 * screenWidth) / 20)
					intervalMonths = 12L;
				if (event.getX() > (17 * screenWidth) / 20)
					intervalMonths = 20L;
			} else if (displayMode == 1 && event.getAction() == 0) {
				// The picker opens in 24-hour mode at the current time.
				if (event.getX() >= 0.0F && event.getX() <= screenWidth / 2) {
					(new TimePickerDialog(context, startTimeListener,
							startTime.toLocalCalendar().get(Calendar.HOUR_OF_DAY), startTime
									.toLocalCalendar().get(Calendar.MINUTE), true)).show();
				} else if (event.getX() > screenWidth / 2
						&& event.getX() <= screenWidth) {
					(new TimePickerDialog(context, finishTimeListener,
							finishTime.toLocalCalendar().get(Calendar.HOUR_OF_DAY), finishTime
									.toLocalCalendar().get(Calendar.MINUTE), true)).show();
				}
			}
		}
		return false;
	}
}
