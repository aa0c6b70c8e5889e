/*
 * Sends the purchase screen's three events to the Tracker as fixed sections. Only the result event
 * carries a detail string.
 */
package com.meltarix.portal.ui.iapPurchase;

import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.android.mail.tracking.TrackerSection;

/**
 * Tracks the purchase screen: shown, purchase started, purchase result.
 */
public class IAPTrackerHelper {
    /**
     * The three sections are shared by every instance and differ only in the name given to
     * TrackerSection.
     */
    private static final TrackerSection SHOWN = new TrackerSection("iap.purchase.shown");
    private static final TrackerSection PURCHASE_CLICKED = new TrackerSection("iap.purchase.clicked");
    private static final TrackerSection PURCHASE_RESULT = new TrackerSection("iap.purchase.result");

    private final Tracker tracker;

    public IAPTrackerHelper(Tracker tracker) {
        this.tracker = tracker;
    }

    void trackShown() {
        tracker.callTracker(SHOWN);
    }

    void trackPurchaseClicked() {
        tracker.callTracker(PURCHASE_CLICKED);
    }

    void trackPurchaseResult(boolean success) {
        // The detail reads success=true or success=false.
        tracker.callTracker(PURCHASE_RESULT, "success=" + success);
    }
}
