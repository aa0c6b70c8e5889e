package com.meltarix.portal.ui.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The mail widget on the home screen.
 */
public class AppWidgetProvider extends android.appwidget.AppWidgetProvider {

    /**
     * Asks every placed mail widget to update, as after an account change.
     */
    public static Intent getCompleteRefreshBroadcastIntent(Context context) {
        return refreshIntent(context, AppWidgetProvider.class);
    }

    static Intent refreshIntent(Context context, Class<? extends android.appwidget.AppWidgetProvider> provider) {
        ComponentName component = new ComponentName(context, provider);
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(component);
        return new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(component)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
    }
}
