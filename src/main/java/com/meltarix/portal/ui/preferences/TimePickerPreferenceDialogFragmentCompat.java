/*
 * Dialog for TimePickerPreference. newInstance stores the preference key under ARG_KEY, and the
 * base class finds the preference from that key. The picker starts at the stored time, and only a
 * positive close writes the picked time back.
 */
package com.meltarix.portal.ui.preferences;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TimePicker;

import androidx.preference.PreferenceDialogFragmentCompat;

/**
 * Picks the time of a TimePickerPreference.
 */
public class TimePickerPreferenceDialogFragmentCompat extends PreferenceDialogFragmentCompat {
    private TimePicker picker;

    public static TimePickerPreferenceDialogFragmentCompat newInstance(String key) {
        TimePickerPreferenceDialogFragmentCompat fragment = new TimePickerPreferenceDialogFragmentCompat();
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View onCreateDialogView(Context context) {
        picker = new TimePicker(context);
        // The picker follows the device's 12 or 24 hour setting, just as the preference's format
        // method does.
        picker.setIs24HourView(DateFormat.is24HourFormat(context));
        String time = ((TimePickerPreference) getPreference()).getTime();
        picker.setHour(TimePickerPreference.hour(time));
        picker.setMinute(TimePickerPreference.minute(time));
        return picker;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // Cancel leaves the preference unchanged. OK goes through setTime, so the change listener
        // can still refuse the new time.
        if (positiveResult) {
            ((TimePickerPreference) getPreference()).setTime(picker.getHour(), picker.getMinute());
        }
    }
}
