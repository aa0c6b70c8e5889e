package com.meltarix.portal.android.lib.moduleintegrator.host;

/**
 * The host's crash reporting, which the module's settings show and switch.
 */
public interface CrashReporter {

    boolean isAllowedToShowCrashReportingSettings();

    boolean isCrashReportingEnabled();

    void enableCrashReporting(boolean enabled);

    String getCrashReporterUserId();
}
