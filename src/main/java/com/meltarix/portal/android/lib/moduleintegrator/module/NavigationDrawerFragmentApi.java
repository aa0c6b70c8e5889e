package com.meltarix.portal.android.lib.moduleintegrator.module;

/**
 * The navigation drawer as the host's main screen drives it.
 */
public interface NavigationDrawerFragmentApi {

    /**
     * Shows the drawer of another account; the same account is a no-op.
     */
    void update(long accountId);

    void setSelectedFolder(long folderId);

    void trackPremiumLinkIfVisible();

    void resetPremiumLinkTrackingState();
}
