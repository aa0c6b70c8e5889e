package com.meltarix.portal.trackingcrashes;

import timber.log.Timber;

/**
 * Reports an exception the app recovered from, with what it was doing, so that it shows beside
 * the crashes.
 */
public final class HandledCrashCreator {

    private HandledCrashCreator() {
    }

    public static void submitHandledCrash(Throwable throwable, String description) {
        Timber.e(throwable, "Handled crash: %s", description);
    }
}
