package com.meltarix.portal.util;

import android.webkit.URLUtil;

/**
 * URLUtil behind an instance, so that views can be given another one.
 */
public class URLUtilWrapper {

    /**
     * Only http and https links can be opened for the user.
     */
    public boolean isValidUrl(String url) {
        return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
    }
}
