package modbus.tesla.view;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.GregorianCalendar;

import modbus.tesla.util.FileTime;

/**
 * Replaces the hour and minute of finishTime. The date is kept and seconds and milliseconds are
 * zeroed. A new history task is then started.
 */
final class FinishTimeListener
    implements TimePickerDialog.OnTimeSetListener
{

    final MultiTrendView trendView;

    @Override
    public final void onTimeSet(TimePicker timepicker, int i, int j)
    {
        GregorianCalendar gregoriancalendar = trendView.finishTime.toLocalCalendar();
        gregoriancalendar.set(11, i);
        gregoriancalendar.set(12, j);
        gregoriancalendar.set(13, 0);
        gregoriancalendar.set(14, 0);
        trendView.finishTime = new FileTime(gregoriancalendar);
        trendView.taskStarted = false;
        trendView.historyTask = new ImageUpdateTask(trendView);
        trendView.historyTask.execute(new Void[0]);
    }

    FinishTimeListener(MultiTrendView multitrendobjectview)
    {
        trendView = multitrendobjectview;
    }
}
