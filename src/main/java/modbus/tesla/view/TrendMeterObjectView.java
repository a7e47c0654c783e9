/*
 * Draws a time-trend chart of one tag's recorded samples into an off-screen bitmap and shows it in
 * an ImageView. applyLayout reads the size and colours from a cursor and builds the reusable frame
 * bitmap, its canvas and a cached background, so it must run before any redraw. Each redraw lays
 * down the background and the range-label strip, then keeps only the samples inside a window that
 * ends at the current time. From those it adds time labels, value labels and the trend line.
 * updateView and touches on the top strip both lead to redraw, and release recycles the bitmaps
 * redraw depends on. All drawing shares one static paint, so each step sets every paint attribute
 * it relies on.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.Date;
import java.util.GregorianCalendar;

import modbus.tesla.scada.ZoomableRelativeLayout;
import modbus.tesla.util.ColorUtils;
import modbus.tesla.util.UiEffects;

public final class TrendMeterObjectView extends TagScaledObjectView implements
        View.OnTouchListener {
    /**
     * Pixel size after applyLayout scales the cursor's width and height; every chart coordinate is
     * a fraction of these two values.
     */
    private int height;
    private int width;
    private int color;
    private int backgroundColor;
    /**
     * Length of the visible window; touches on the label strip set it to 1, 3, 6, 10 or 20.
     */
    private long timeRangeMinutes;
    /**
     * Window bounds in epoch milliseconds; redraw recomputes both so the window ends at the
     * current time.
     */
    private long startTime;
    private long endTime;
    /**
     * Arrays copied from the tag's sample and sample-time lists on the last redraw, matched by
     * index.
     */
    String[] values;
    Long[] timestamps;

    /**
     * Built once per layout and copied over the whole frame at the start of every redraw, which
     * erases the previous chart; viewBitmap holds the finished frame the ImageView displays.
     */
    private Bitmap backgroundBitmap;
    private Bitmap viewBitmap;
    private Canvas viewCanvas;

    private final String logTag8 = "TrendMeterObjectView:";

    /**
     * The window starts as the last minute; the ImageView gets no bitmap until applyLayout runs.
     */
    public TrendMeterObjectView(final Context context) {
        view = new ImageView(context);

        timeRangeMinutes = 1;

        endTime = new Date().getTime();
        startTime = endTime - timeRangeMinutes * 60 * 1000;
    }

    /**
     * Linear scan seeded with the first element, so the array must be non-empty; redraw calls this
     * and minValue only after at least one sample passed the window filter.
     */
    private static double maxValue(final double[] array) {
        double max = array[0];
        for (int i = 1; i < array.length; ++i) {
            if (array[i] > max)
                max = array[i];
        }
        return max;
    }

    private static double minValue(final double[] array) {
        double min = array[0];
        for (int i = 1; i < array.length; ++i) {
            if (array[i] < min)
                min = array[i];
        }
        return min;
    }

    /**
     * Sizes below 2 are raised to 2 before createBitmap; each section resets the style and shader
     * it needs because the paint is shared.
     */
    public static Bitmap createBackground(final int baseColor, int width,
            int height) {
        if (width < 2)
            width = 2;
        if (height < 2)
            height = 2;
        final Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        paint.clearShadowLayer();

        // Background
        paint.setColor(ColorUtils.scaleBrightness(baseColor, 0.20F));
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(null);
        canvas.drawRect(0, 0, width, height, paint);

        // Chart panel background
        paint.setColor(ColorUtils.scaleBrightness(baseColor, 0.5F));
        // The gradient starts at height/5, the top of the plot, while the rounded panel starts
        // higher at 3/20 of the height, above the range-label strip.
        paint.setShader(new LinearGradient(0, height / 5, 0, height,
                ColorUtils.scaleBrightness(baseColor, 0.85F), ColorUtils.scaleBrightness(
                        baseColor, 0.3F),
                Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, height * 3 / 20, width, height),
                width / 30, width / 30, paint);

        paint.setColor(ColorUtils.scaleBrightness(baseColor, 0.1F));
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width / 200);
        canvas.drawRoundRect(new RectF(0, height * 3 / 20, width, height),
                width / 30, width / 30, paint);

        // Draw background grids
        paint.setColor(baseColor);
        paint.setStrokeWidth(width / 100);
        canvas.drawLine(width / 20, height * 4 / 5, width * 33 / 40, height * 4 / 5, paint);
        canvas.drawLine(width * 4 / 5, height / 5, width * 4 / 5, height * 17 / 20, paint);

        // j takes only 0 and 3, giving two ticks below the axis: one at the plot's left edge and
        // one 3/8 of the width further right; for width 400 these are x=20 and x=170.
        for (int j = 0; j < 6; j += 3) {
            canvas.drawLine(width / 20 + j * width / 8, height * 4 / 5, width / 20 + j * width / 8,
                    height * 17 / 20, paint);
        }

        // Three short ticks on the right of the vertical axis, at the same heights as the
        // horizontal grid lines the value labels sit under.
        for (int j = 0; j < 3; j++) {
            canvas.drawLine(width * 33 / 40, height / 5 + j * height / 5, width * 4 / 5, height / 5 + j * height / 5,
                    paint);
        }
        paint.setStrokeWidth(width / 200);

        // Thin grid of six vertical lines width/8 apart from width/20, and three horizontal lines
        // at 1/5, 2/5 and 3/5 of the height; with the axis at 4/5 they split the plot into three
        // bands.
        for (int i = 0; i < 6; ++i) {
            canvas.drawLine(width / 20 + i * width / 8, height / 5, width / 20 + i * width / 8,
                    height * 4 / 5, paint);
        }

        for (int i = 0; i < 3; ++i) {
            canvas.drawLine(width / 20, height / 5 + i * height / 5, width * 4 / 5, height / 5 + i * height / 5,
                    paint);
        }
        return bitmap;
    }

    /**
     * The bitmap covers only the top 3/20 of the view; the text baseline sits at height/10, inside
     * that strip, and the label x positions are where onTouch's hit zones start.
     */
    private static Bitmap createTimeLabels(final int baseColor, int width,
            int height, final long timeRangeMinutes) {
        int labelsHeight = height * 3 / 20;

        if (width < 2)
            width = 2;
        if (height < 2)
            height = 2;
        if (labelsHeight < 2)
            labelsHeight = 2;
        final Bitmap bitmap = Bitmap.createBitmap(width, labelsHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);

        // Time range labels, the selected one in white
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(baseColor);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(height / 12);
        paint.setShader(null);

        // Two passes: every unselected label in the base colour, then the selected one in white; a
        // range matching no label leaves all five in the base colour.
        if (timeRangeMinutes != 1)
            canvas.drawText("1m", width / 20, height / 10, paint);
        if (timeRangeMinutes != 3)
            canvas.drawText("3m", width * 5 / 20, height / 10, paint);
        if (timeRangeMinutes != 6)
            canvas.drawText("6m", width * 9 / 20, height / 10, paint);
        if (timeRangeMinutes != 10)
            canvas.drawText("10m", width * 13 / 20, height / 10, paint);
        if (timeRangeMinutes != 20)
            canvas.drawText("20m", width * 17 / 20, height / 10, paint);

        paint.setColor(Color.WHITE);
        if (timeRangeMinutes == 1)
            canvas.drawText("1m", width / 20, height / 10, paint);
        if (timeRangeMinutes == 3)
            canvas.drawText("3m", width * 5 / 20, height / 10, paint);
        if (timeRangeMinutes == 6)
            canvas.drawText("6m", width * 9 / 20, height / 10, paint);
        if (timeRangeMinutes == 10)
            canvas.drawText("10m", width * 13 / 20, height / 10, paint);
        if (timeRangeMinutes == 20)
            canvas.drawText("20m", width * 17 / 20, height / 10, paint);

        return bitmap;
    }

    /**
     * Maps the first timestamp to x=0 and the last to x=width, and max to y=0 and min to y=height.
     * The x value is computed in long arithmetic, so it is truncated to whole pixels. With a
     * single sample the loop never runs and the bitmap stays blank.
     */
    private static Bitmap createTrendLine(final int baseColor,
            final long[] timeSet, final double[] priceSet, final double max,
            final double min, final int width, final int height) {
        final Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);

        final long startTime = timeSet[0];
        final long endTime = timeSet[timeSet.length - 1];
        final double scaleY = max - min;
        final long scaleX = endTime - startTime;

        // Draw lines
        paint.clearShadowLayer();
        paint.setColor(baseColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width / 50);
        paint.setShader(null);
        // Example with min 0, max 100 and height 60: the value 25 gives y = 60 - 25*60/100 = 45.
        for (int i = 1; i < timeSet.length; ++i) {
            canvas.drawLine((timeSet[i - 1] - timeSet[0]) * width / scaleX,
                    (float) (height - (priceSet[i - 1] - min) * height / scaleY),
                    (timeSet[i] - timeSet[0]) * width / scaleX, (float) (height - (priceSet[i] - min)
                            * height / scaleY), paint);
        }
        return bitmap;
    }

    /**
     * Depends on viewCanvas and backgroundBitmap from applyLayout.
     */
    private void redraw() {
        // Because the window follows the clock, old samples drop out on later redraws even when no
        // new data arrives.
        endTime = new Date().getTime();
        startTime = endTime - timeRangeMinutes * 60 * 1000;

        final ImageView iv = (ImageView) view;
        viewCanvas.drawBitmap(backgroundBitmap, 0, 0, null);

        final Bitmap timeLabelsBitmap = createTimeLabels(backgroundColor, width,
                height, timeRangeMinutes);
        viewCanvas.drawBitmap(timeLabelsBitmap, 0, 0, null);
        timeLabelsBitmap.recycle();

        // Without samples the frame shows only the background and the range labels.
        if ((tag == null) || tag.getSampleTimes() == null ||
                tag.getSampleTimes().isEmpty() || tag.getSamples() == null ||
                tag.getSamples().isEmpty()) {
            iv.setImageBitmap(viewBitmap);
            return;
        }

        values = tag.getSamples().toArray(new String[tag.getSamples().size()]);
        // timestamps is read with the same index as values, so the time list must be at least as
        // long as the sample list.
        timestamps = tag.getSampleTimes().toArray(new Long[] { });

        if ((values == null) || (timestamps == null))
            return;

        paint.clearShadowLayer();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(height / 12);
        paint.setShader(null);

        if (values != null) {
            Log.v("TeslaModbusSCADA", logTag8 + "values.length=" +
                    values.length);
            final double[] valueSamples = new double[values.length];
            final long[] timeSamples = new long[values.length];

            // j counts the kept samples; the scratch arrays are sized for every sample and trimmed
            // to j below.
            int j = 0;
            for (int i = 0; i < values.length; ++i) {
                final long time = timestamps[i];
                if (time >= startTime && time <= endTime) {
                    valueSamples[j] = this.scaleValue(values[i]);
                    timeSamples[j] = time;
                    j++;
                }
            }
            Log.v("TeslaModbusSCADA", logTag8 + "j=" + Integer.toString(j));

            // If every sample lies outside the window, the plot is left empty.
            if (j == 0) {
                iv.setImageBitmap(viewBitmap);
                return;
            }

            final double[] priceSet = new double[j];
            final long[] timeSet = new long[j];

            System.arraycopy(valueSamples, 0, priceSet, 0, j);
            System.arraycopy(timeSamples, 0, timeSet, 0, j);

            // %TT formats a 24-hour hours:minutes:seconds time; the middle label uses the average
            // of the first and last kept timestamps, not an actual sample time.
            final GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(timeSet[0]);
            final String startTimeText = String.format("%TT", calendar);

            calendar.setTimeInMillis(timeSet[timeSet.length - 1]);
            final String endTimeText = String.format("%TT", calendar);

            calendar.setTimeInMillis((timeSet[0] + timeSet[timeSet.length - 1]) / 2);
            paint.setTextSize(height / 12);
            final String midTimeText = String.format("%TT", calendar);

            viewCanvas.drawText(startTimeText, width / 60, height * 19 / 20, paint);
            viewCanvas.drawText(endTimeText, width * 14 / 20, height * 19 / 20, paint);
            viewCanvas.drawText(midTimeText, width * 13 / 40, height * 19 / 20, paint);

            double max = maxValue(priceSet);
            double min = minValue(priceSet);

            // A flat series would make the vertical scale zero, so the range is widened by 10%
            // each way: 50 becomes 45 to 55. A flat zero series is widened by 1 each way.
            if (min == max) {
                final double margin = (min == 0) ? 1 : Math.abs(min) * 0.1;
                min -= margin;
                max += margin;
            }

            // midMax sits one third up the range and midMin two thirds up. With min 0 and max 90,
            // midMax is 30, drawn at 25/40 of the height under the 3/5 grid line. midMin is 60,
            // drawn at 17/40 under the 2/5 line.
            final double midMax = (max - min) / 3 + min;
            final double midMin = (max - min) * 2 / 3 + min;

            final String maxText = String.format("%.1f", max);
            final String minText = String.format("%.1f", min);
            final String midMaxText = String.format("%.1f", midMax);
            final String midMinText = String.format("%.1f", midMin);

            paint.setColor(color);
            // The max and min labels sit just below the top grid line and the horizontal axis,
            // right of the plot at 67/80 of the width.
            viewCanvas.drawText(maxText, width * 67 / 80, height * 9 / 40, paint);
            viewCanvas.drawText(minText, width * 67 / 80, height * 33 / 40, paint);
            viewCanvas.drawText(midMaxText, width * 67 / 80, height * 25 / 40, paint);
            viewCanvas.drawText(midMinText, width * 67 / 80, height * 17 / 40, paint);

            // A bitmap 3/4 wide and 3/5 high placed at (width/20, height/5) spans the plot from
            // the left grid line to the vertical axis and from the top grid line to the horizontal
            // axis.
            final Bitmap trendLineBitmap = createTrendLine(color, timeSet, priceSet, max, min, width * 3 / 4,
                    height * 3 / 5);
            viewCanvas.drawBitmap(trendLineBitmap, width / 20, height / 5, null);
            trendLineBitmap.recycle();
        }
        iv.setImageBitmap(viewBitmap);
    }

    @Override
    public final void applyLayout(final Cursor cursor, final float xScale, final float yScale) {
        Log.v("TeslaModbusSCADA", logTag8 + "CreateView");
        super.applyLayout(cursor, xScale, yScale);

        width = (int) (cursor.getInt(cursor
                .getColumnIndex("width")) * xScale);
        height = (int) (cursor.getInt(cursor
                .getColumnIndex("height")) * yScale);
        color = ColorUtils.parseArgb(cursor.getString(cursor
                .getColumnIndex("color")));
        backgroundColor = ColorUtils.parseArgb(cursor.getString(cursor
                .getColumnIndex("backgroundcolor")));

        viewBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        viewCanvas = new Canvas(viewBitmap);
        try {
            backgroundBitmap = createBackground(backgroundColor, width, height);

            // The first frame has no data; the trend appears after the first updateView.
            final Bitmap timeLabelsBitmap = createTimeLabels(backgroundColor,
                    width, height, timeRangeMinutes);
            viewCanvas.drawBitmap(backgroundBitmap, 0, 0, null);
            viewCanvas.drawBitmap(timeLabelsBitmap, 0, 0, null);
        }
        catch (IllegalArgumentException e) {
            Log.e("TeslaModbusSCADA", logTag8 + e.toString());
        }

        final ImageView iv = (ImageView) view;
        iv.setImageBitmap(viewBitmap);
    }

    @Override
    public final void release() {
        backgroundBitmap.recycle();
        viewBitmap.recycle();
    }

    @Override
    public final void setFunctions() {
        Log.v("TeslaModbusSCADA", logTag8 + "SetFunctions");
        // Registering here lets onTouch handle the range-label strip.
        view.setOnTouchListener(this);
    }

    @Override
    public final void updateView() {
        // The chart is redrawn before the superclass update runs.
        Log.v("TeslaModbusSCADA", logTag8 + "UpdateView");
        redraw();
        super.updateView();
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        final ZoomableRelativeLayout viewLayout = (ZoomableRelativeLayout) this.view
                .getParent();
        final int newWidth = (int) (width * viewLayout.getScale());
        final int newHeight = (int) (height * viewLayout.getScale());

        // A tap on the label strip at the top selects the time range
        if ((event.getY() > 0) && (event.getY() < newHeight * 3 / 20)) {

            UiEffects.playButtonPress();
            if ((event.getX() >= 0) && (event.getX() <= newWidth * 5 / 20)) {
                timeRangeMinutes = 1;
            }
            if ((event.getX() > newWidth * 5 / 20)
                    && (event.getX() <= newWidth * 9 / 20)) {
                timeRangeMinutes = 3;
            }
            if ((event.getX() > newWidth * 9 / 20)
                    && (event.getX() <= newWidth * 13 / 20)) {
                timeRangeMinutes = 6;
            }
            if ((event.getX() > newWidth * 13 / 20)
                    && (event.getX() <= newWidth * 17 / 20)) {
                timeRangeMinutes = 10;
            }
            if ((event.getX() > newWidth * 17 / 20)) {
                timeRangeMinutes = 20;
            }
            redraw();
        }

        return false;
    }
}
