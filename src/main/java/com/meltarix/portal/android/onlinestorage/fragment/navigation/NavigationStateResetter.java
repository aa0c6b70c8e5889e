package com.meltarix.portal.android.onlinestorage.fragment.navigation;

/**
 * A screen that goes back to its start (e.g. the root folder) when chosen again in the drawer.
 */
public interface NavigationStateResetter {

    void resetNavigationState();
}
