/*
 * Handles the start-time picker result. The chosen hour and minute replace those of the view's
 * current startTime, keeping its date and zeroing seconds and milliseconds. It then clears
 * taskStarted and starts a new ImageUpdateTask on the view.
 */
package modbus.tesla.view;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

import modbus.tesla.util.FileTime;

final class StartTimeListener
    implements TimePickerDialog.OnTimeSetListener
{

    final MultiTrendView trendView;

    @Override
    public final void onTimeSet(TimePicker picker, int hourOfDay, int minute)
    {
        // The date comes from the current startTime, so picking 08:15 over a start of 14:36 gives
        // 08:15:00.000 on that same day.
        GregorianCalendar calendar = trendView.startTime.toLocalCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        trendView.startTime = new FileTime(calendar);
        trendView.taskStarted = false;
        trendView.historyTask = new ImageUpdateTask(trendView);
        trendView.historyTask.execute(new Void[0]);
    }

    StartTimeListener(MultiTrendView trendView)
    {
        this.trendView = trendView;
    }
}
