/*
 * Keeps a process-wide, bounded queue of the latest breadcrumbs and writes handled crashes to the
 * Timber error log together with a copy of them. Adding and reading are synchronized on the class,
 * so a reader gets a snapshot list it may keep while others add.
 */
package com.meltarix.portal.android.onlinestorage.crashtracking;

import com.meltarix.portal.android.lib.moduleintegrator.host.model.GenericBreadcrumb;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import timber.log.Timber;

/**
 * Keeps the last breadcrumbs and reports handled crashes with them to the log.
 */
public final class CrashInfo {

    static final int MAX_BREADCRUMBS = 50;

    private static final Deque<GenericBreadcrumb> BREADCRUMBS = new ArrayDeque<>();

    private CrashInfo() {
    }

    public static synchronized void addBreadcrumb(GenericBreadcrumb breadcrumb) {
        // On the 51st add, the oldest of the 50 is dropped first, so the deque never holds more
        // than MAX_BREADCRUMBS.
        if (BREADCRUMBS.size() == MAX_BREADCRUMBS) {
            BREADCRUMBS.removeFirst();
        }
        BREADCRUMBS.addLast(breadcrumb);
    }

    public static synchronized List<GenericBreadcrumb> getBreadcrumbs() {
        return new ArrayList<>(BREADCRUMBS);
    }

    public static void submitHandledCrash(Throwable throwable) {
        submitHandledCrash(throwable, null);
    }

    public static void submitHandledCrash(Throwable throwable, String message) {
        Timber.e(throwable, "Handled crash%s after %s", message == null ? "" : ": " + message, getBreadcrumbs());
    }
}
