/*
 * A dialog preference that keeps its time as a string in the time field. It loads that string from
 * the persisted value or android:defaultValue and saves it through setTime. The static hour and
 * minute helpers parse the string for the picker dialog and for format.
 */
package com.meltarix.portal.ui.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import java.util.Calendar;

/**
 * A time of day, kept as "HH:mm" and shown in the device's time format.
 */
public class TimePickerPreference extends DialogPreference {
    private String time = "00:00";

    public TimePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray values, int index) {
        return values.getString(index);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // The persisted string wins. Without one, the XML default is used, or "00:00" when no
        // default is declared.
        time = getPersistedString(defaultValue == null ? time : (String) defaultValue);
    }

    @Override
    public void setDefaultValue(Object defaultValue) {
        super.setDefaultValue(defaultValue);
        if (defaultValue instanceof String) {
            time = (String) defaultValue;
        }
    }

    public String getTime() {
        return time;
    }

    /**
     * Stores the time when the change listener accepts it.
     */
    public void setTime(int hour, int minute) {
        // Locale.ROOT keeps ASCII digits in every device locale; hour 7 and minute 5 give "07:05".
        String newTime = String.format(java.util.Locale.ROOT, "%02d:%02d", hour, minute);
        if (callChangeListener(newTime)) {
            time = newTime;
            persistString(newTime);
        }
    }

    static int hour(String time) {
        // "07:05" splits into "07" and "05", which parse as 7 and 5. A string without a colon
        // makes minute throw ArrayIndexOutOfBoundsException.
        return Integer.parseInt(time.split(":")[0]);
    }

    static int minute(String time) {
        return Integer.parseInt(time.split(":")[1]);
    }

    /**
     * "HH:mm" in the device's 12 or 24 hour format.
     */
    public String format(String time) {
        Calendar calendar = Calendar.getInstance();
        // Only hour and minute are set on today's calendar, and the date part does not appear in a
        // time format.
        calendar.set(Calendar.HOUR_OF_DAY, hour(time));
        calendar.set(Calendar.MINUTE, minute(time));
        return DateFormat.getTimeFormat(getContext()).format(calendar.getTime());
    }
}
