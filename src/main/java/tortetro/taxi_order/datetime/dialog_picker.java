/*
 * Lets the user pick a pre-order date and then a time in two chained dialogs, both starting at the
 * current moment. The result goes to Tools.text_clock in a machine format and to order_activity's
 * two static text lines. Those views must already be set when a time is chosen.
 */
package tortetro.taxi_order.datetime;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import tortetro.taxi_order.Tools;
import tortetro.taxi_order.order_activity;

// Выбор даты и времени предварительного заказа
public class dialog_picker {

    public static void dialog_create(final Activity activity) {
        final Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Only the date changes here; hour and minute keep the current time until the time
                // dialog answers. Cancelling it changes none of the outputs.
                calendar.set(year, month, day);
                new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, minute);
                        // HH is the 24-hour field, matching the 24-hour time dialog opened with
                        // its last argument true.
                        Tools.text_clock = format("yyyy-MM-dd HH:mm", calendar);
                        order_activity.line_time_1.setText(format("dd.MM.yyyy", calendar));
                        order_activity.line_time_2.setText(format("HH:mm", calendar));
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private static String format(String pattern, Calendar calendar) {
        // Locale.US keeps the digits Latin whatever the device language, so the stored text has a
        // fixed form.
        return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
    }
}
