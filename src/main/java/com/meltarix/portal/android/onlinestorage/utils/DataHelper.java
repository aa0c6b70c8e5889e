package com.meltarix.portal.android.onlinestorage.utils;

import android.net.Uri;

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

/**
 * Hands lists too large for an Intent from one screen to the next, one list per kind; a list
 * stays until the next of its kind, as the gallery reads it again after a change.
 */
public final class DataHelper {

    public enum DataType {
        URI,
        IMAGE_BROWSER
    }

    private static final Map<DataType, ArrayList<?>> LISTS = new EnumMap<>(DataType.class);

    private DataHelper() {
    }

    public static synchronized void putUriList(DataType type, ArrayList<Uri> uris) {
        LISTS.put(type, uris);
    }

    public static synchronized void putResources(DataType type, ArrayList<Resource> resources) {
        LISTS.put(type, resources);
    }

    @SuppressWarnings("unchecked")
    public static synchronized ArrayList<Resource> getResources(DataType type) {
        return (ArrayList<Resource>) LISTS.get(type);
    }
}
