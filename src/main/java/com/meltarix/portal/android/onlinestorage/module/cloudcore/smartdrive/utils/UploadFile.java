package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils;

import com.meltarix.portal.android.onlinestorage.module.cloudcore.file.CDashResult;

import java.io.File;

/**
 * A file copied into the upload cache, with the name it gets in the cloud and its content hash.
 */
public class UploadFile extends File {

    private final String displayedName;
    private final CDashResult cDash;

    public UploadFile(File file, String displayedName, CDashResult cDash) {
        super(file.getPath());
        this.displayedName = displayedName;
        this.cDash = cDash;
    }

    public String getDisplayedName() {
        return displayedName;
    }

    public CDashResult getCDash() {
        return cDash;
    }
}
