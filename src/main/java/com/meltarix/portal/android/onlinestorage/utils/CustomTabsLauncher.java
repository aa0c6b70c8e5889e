package com.meltarix.portal.android.onlinestorage.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import timber.log.Timber;

/**
 * Opens a web page in a Custom Tab of the user's browser (a plain browser window where the
 * browser has none).
 */
public class CustomTabsLauncher {

    // what CustomTabsIntent puts into its intent: a browser that knows the extra opens a tab
    static final String EXTRA_SESSION = "android.support.customtabs.extra.SESSION";

    public void launch(String url, Activity activity) {
        if (url == null) {
            Timber.w("No page to open");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Bundle extras = new Bundle();
        extras.putBinder(EXTRA_SESSION, null);
        intent.putExtras(extras);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.w(e, "No browser for %s", url);
        }
    }
}
