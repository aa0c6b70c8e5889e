package com.meltarix.portal.android.onlinestorage.utils;

/**
 * What happens to a file once it is downloaded; the id travels in a dialog's arguments.
 */
public enum FileMode {
    MODE_VIEW(0),
    MODE_SHARE(1);

    public final int id;

    FileMode(int id) {
        this.id = id;
    }

    public static FileMode valueOf(int id) {
        for (FileMode mode : values()) {
            if (mode.id == id) {
                return mode;
            }
        }
        throw new IllegalArgumentException("No file mode " + id);
    }
}
