package com.meltarix.portal.util;

import android.content.Context;

import com.meltarix.portal.android.lib.rest.HeaderProvider;
import com.meltarix.portal.helper.VersionCodeProvider;

import javax.inject.Inject;

/**
 * The user agent of the app's web views: the WebView's own, tagged with the app and its version so
 * that the pages can tell the app from a browser.
 */
public class UserAgentCreator {
    private final Context context;

    @Inject
    public UserAgentCreator(Context context) {
        this.context = context;
    }

    public String getAppSpecificUserAgent(String defaultUserAgent) {
        return defaultUserAgent + " [APPNME/" + new HeaderProvider(context).getXuiAppHeader() + ";APPVS/"
                + new VersionCodeProvider(context).provideVersionCode() + ";APPTNME/andall]";
    }
}
