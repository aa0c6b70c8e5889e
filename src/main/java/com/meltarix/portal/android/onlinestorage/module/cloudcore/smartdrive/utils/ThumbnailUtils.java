package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils;

import android.net.Uri;

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;

/**
 * Thumbnails come from the resource's thumbnail URI, scaled by the server to fit the asked size.
 */
public final class ThumbnailUtils {

    private ThumbnailUtils() {
    }

    public static String buildThumbnailUrl(Resource resource, int size) {
        if (resource.getThumbnailUri() == null) {
            return null;
        }
        return Uri.parse(resource.getThumbnailUri()).buildUpon()
                .appendQueryParameter("width", String.valueOf(size))
                .appendQueryParameter("height", String.valueOf(size))
                .build().toString();
    }
}
