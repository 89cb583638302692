// Stand-in for Android-PickerView 3.x's TimePickerView (written from this app's callers): the platform's DatePicker and TimePicker in a dialog.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    private final Builder builder;
    private final Calendar date;

    private TimePickerView(Builder builder) {
        this.builder = builder;
        this.date = (Calendar) builder.date.clone();
    }

    /** Opens on the date set; 确定 hands the picked date to the listener (hidden fields keep the set date's values, hidden seconds are 0). */
    public void show() {
        Context context = builder.context;
        boolean[] type = builder.type;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        DatePicker datePicker = new DatePicker(context);
        datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        datePicker.setVisibility(type[0] || type[1] || type[2] ? View.VISIBLE : View.GONE);
        TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        timePicker.setHour(date.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(date.get(Calendar.MINUTE));
        timePicker.setVisibility(type[3] || type[4] ? View.VISIBLE : View.GONE);
        content.addView(datePicker);
        content.addView(timePicker);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(content);
        new AlertDialog.Builder(context)
                .setView(scroll)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    Calendar picked = (Calendar) date.clone();
                    if (type[0]) picked.set(Calendar.YEAR, datePicker.getYear());
                    if (type[1]) picked.set(Calendar.MONTH, datePicker.getMonth());
                    if (type[2]) picked.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                    if (type[3]) picked.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                    if (type[4]) picked.set(Calendar.MINUTE, timePicker.getMinute());
                    // Unlike the library, which shows a seconds wheel, there is no seconds picker
                    // here: with type[5] true the set date's seconds pass through unchanged,
                    // otherwise they become 0.
                    if (!type[5]) picked.set(Calendar.SECOND, 0);
                    picked.set(Calendar.MILLISECOND, 0);
                    builder.listener.onTimeSelect(picked.getTime(), content);
                })
                .show();
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, true, true, true};
        private Calendar date = Calendar.getInstance();

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** The picker is always shown as a dialog here. */
        public Builder isDialog(boolean isDialog) {
            return this;
        }

        /** Which of year, month, day, hour, minute, second can be picked. */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        /** The platform pickers keep their own text size. */
        public Builder setContentSize(int size) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
