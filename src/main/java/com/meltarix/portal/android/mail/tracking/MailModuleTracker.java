package com.meltarix.portal.android.mail.tracking;

import com.meltarix.portal.tracking.MailTrackerHelper;

import javax.inject.Inject;

/**
 * The tracker of the mail screens, with the mail list's pixel by folder type.
 */
public class MailModuleTracker extends Tracker {

    @Inject
    public MailModuleTracker() {
    }

    public void trackMailList(int folderType, long accountId) {
        callTracker(MailTrackerHelper.createTrackerSectionFromFormat("maillist.%s",
                MailTrackerHelper.folderTypeToPixelLabel(folderType, accountId)));
    }
}
