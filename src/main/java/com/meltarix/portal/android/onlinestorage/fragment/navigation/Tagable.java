package com.meltarix.portal.android.onlinestorage.fragment.navigation;

/**
 * A screen of the cloud tab, named by the tag the drawer selection is matched against.
 */
public interface Tagable {

    String getNavigationTag();
}
