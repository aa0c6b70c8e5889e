/*
 * Builds the refresh broadcast for the compact widget.
 */
package com.meltarix.portal.ui.appwidget;

import android.content.Context;
import android.content.Intent;

/**
 * The small mail widget (unread count).
 */
public class CompactAppWidgetProvider extends android.appwidget.AppWidgetProvider {

    /**
     * Passing this class makes the component and widget ids those of the compact widget, not the
     * main one.
     */
    public static Intent getCompleteRefreshBroadcastIntent(Context context) {
        return AppWidgetProvider.refreshIntent(context, CompactAppWidgetProvider.class);
    }
}
