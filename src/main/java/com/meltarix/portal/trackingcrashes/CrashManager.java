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

    /**
     * Mail ui: this installation's id in crash reports, made on first use.
     */
    public String getDeviceIdentifier() {
        android.content.SharedPreferences storage = com.meltarix.portal.injection.ComponentProvider.getApplicationComponent()
                .getMailApplication().getSharedPreferences("crash_manager", android.content.Context.MODE_PRIVATE);
        String id = storage.getString("device_identifier", null);
        if (id == null) {
            id = java.util.UUID.randomUUID().toString();
            storage.edit().putString("device_identifier", id).apply();
        }
        return id;
    }
}
