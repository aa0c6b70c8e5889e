package com.meltarix.portal.android.onlinestorage.module.cloudcore.file;

import com.meltarix.portal.android.onlinestorage.utils.FileUtils;

/**
 * A size in bytes as the settings show it, in the units of the transfer rows.
 */
public final class FileSizeFormatter {

    private FileSizeFormatter() {
    }

    public static String formatSize(long sizeInBytes) {
        return FileUtils.getDisplaySize(sizeInBytes);
    }
}
