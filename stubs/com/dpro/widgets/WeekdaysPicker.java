/*
 * Stand-in for the weekdays picker widget library, which no registry reached here serves.
 * Written from this project's calls: seven day toggles, days as Calendar DAY_OF_WEEK values.
 */
package com.dpro.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WeekdaysPicker extends LinearLayout {

    public interface OnWeekdaysChangeListener {
        void onChange(View view, int clickedDayOfWeek, List<Integer> selectedDays);
    }

    /* Indexed by DAY_OF_WEEK - 1 */
    private final ToggleButton[] toggles = new ToggleButton[7];
    private boolean sundayFirstDay;
    private OnWeekdaysChangeListener listener;

    public WeekdaysPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            ToggleButton toggle = new ToggleButton(context);
            toggle.setTextOn(names[day]);
            toggle.setTextOff(names[day]);
            // Shows the day name, which a toggle takes from textOn / textOff when its state is set
            toggle.setChecked(false);
            toggle.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            final int clickedDay = day;
            toggle.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onChange(this, clickedDay, getSelectedDays());
                }
            });
            toggles[day - 1] = toggle;
        }
        redrawDays();
    }

    public void setSundayFirstDay(boolean sundayFirstDay) {
        this.sundayFirstDay = sundayFirstDay;
    }

    /**
     * Lays the days out again: Sunday first when set, otherwise Monday first.
     */
    public void redrawDays() {
        removeAllViews();
        for (int i = 0; i < 7; i++) {
            addView(toggles[(sundayFirstDay ? i : i + 1) % 7]);
        }
    }

    public void setOnWeekdaysChangeListener(OnWeekdaysChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The chosen days in ascending DAY_OF_WEEK order.
     */
    public List<Integer> getSelectedDays() {
        List<Integer> days = new ArrayList<>();
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            if (toggles[day - 1].isChecked()) {
                days.add(day);
            }
        }
        return days;
    }

    public void setSelectedDays(List<Integer> days) {
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            toggles[day - 1].setChecked(days.contains(day));
        }
    }

    /**
     * Whether no day is chosen.
     */
    public boolean noDaySelected() {
        return getSelectedDays().isEmpty();
    }
}
