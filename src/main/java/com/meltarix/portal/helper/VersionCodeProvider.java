package com.meltarix.portal.helper;

import android.content.Context;

import javax.inject.Inject;

/**
 * The version code the app was installed with.
 */
public class VersionCodeProvider {
    private final Context context;

    @Inject
    public VersionCodeProvider(Context context) {
        this.context = context;
    }

    public int provideVersionCode() {
        return UiPackageInfo.fromContext(context).versionCode;
    }
}
