package com.meltarix.portal.android.lib.rest;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The headers by which the app names itself to the servers.
 */
public class HeaderProvider {
    private final Context context;

    public HeaderProvider(Context context) {
        this.context = context;
    }

    /**
     * "<package>/<version name>", e.g. "de.web.mobile.android.mail/6.16.4".
     */
    public String getXuiAppHeader() {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return context.getPackageName() + "/" + versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always installed
            throw new IllegalStateException(e);
        }
    }
}
