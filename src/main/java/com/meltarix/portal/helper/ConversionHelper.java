package com.meltarix.portal.helper;

import java.text.DateFormat;

/**
 * Formats and conversions shared by the screens.
 */
public class ConversionHelper {
    private static ConversionHelper instance;

    public static synchronized ConversionHelper getInstance() {
        if (instance == null) {
            instance = new ConversionHelper();
        }
        return instance;
    }

    /**
     * A new formatter per call: DateFormat is not thread-safe. Follows the default locale.
     */
    public DateFormat getDateFormat() {
        return DateFormat.getDateInstance(DateFormat.MEDIUM);
    }

    public DateFormat getTimeFormat() {
        return DateFormat.getTimeInstance(DateFormat.SHORT);
    }
}
