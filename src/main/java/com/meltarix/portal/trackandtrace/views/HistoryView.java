/*
 * Renders tracking steps as stacked text lines; each call to setHistorySteps replaces the previous
 * lines, and an empty list leaves the view empty.
 */
package com.meltarix.portal.trackandtrace.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meltarix.portal.helper.ConversionHelper;
import com.meltarix.portal.trackandtrace.TrackingStepRepresentation;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The carrier's steps of a shipment, one line each in the given order (newest first):
 * "date time  message, location, country".
 */
public class HistoryView extends LinearLayout {

    public HistoryView(@NonNull Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public HistoryView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setHistorySteps(@NonNull List<TrackingStepRepresentation> steps) {
        removeAllViews();
        // The shared date and time formats are fetched once per call, not once per step.
        DateFormat dateFormat = ConversionHelper.getInstance().getDateFormat();
        DateFormat timeFormat = ConversionHelper.getInstance().getTimeFormat();
        for (TrackingStepRepresentation step : steps) {
            List<String> parts = new ArrayList<>();
            for (String part : new String[] {step.getCarrierMessage(), step.getTrackingLocation(), step.getTrackingCountry()}) {
                // TextUtils.isEmpty skips both null and empty parts, so a step with message
                // "Delivered", no location and country "DE" reads "Delivered, DE".
                if (!TextUtils.isEmpty(part)) {
                    parts.add(part);
                }
            }
            String text = TextUtils.join(", ", parts);
            // A step without a timestamp shows only its text; with one, the date and time come
            // first, two spaces before the text.
            if (step.getCarrierTimestamp() != null) {
                text = dateFormat.format(step.getCarrierTimestamp()) + " " + timeFormat.format(step.getCarrierTimestamp()) + "  " + text;
            }
            TextView line = new TextView(getContext());
            line.setText(text);
            addView(line);
        }
    }
}
