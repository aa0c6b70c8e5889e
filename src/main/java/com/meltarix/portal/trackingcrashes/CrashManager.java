package com.meltarix.portal.trackingcrashes;

import javax.inject.Inject;

import timber.log.Timber;

public class CrashManager {

    @Inject
    public CrashManager() {
    }

    /**
     * A failure the app recovered from, reported with what it was doing.
     */
    public void submitHandledCrash(Throwable throwable, String message) {
        Timber.e(throwable, "Handled crash: %s", message);
    }

    /**
     * Logged, so a later crash report's log shows the steps before it.
     */
    public void addBreadcrumb(GenericBreadcrumb breadcrumb) {
        Timber.i("Breadcrumb %s", breadcrumb);
    }
}
