package com.meltarix.portal.android.onlinestorage.mediabackup.ui;

import javax.inject.Inject;

/**
 * The wall clock, as a collaborator so that time-stamped work can be checked.
 */
public class CurrentTime {

    @Inject
    public CurrentTime() {
    }

    public long getMillis() {
        return System.currentTimeMillis();
    }
}
