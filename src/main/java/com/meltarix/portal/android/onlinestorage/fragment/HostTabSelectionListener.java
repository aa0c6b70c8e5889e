package com.meltarix.portal.android.onlinestorage.fragment;

/**
 * A screen inside the cloud tab that hears when the host selects the tab again.
 */
public interface HostTabSelectionListener {

    void onThisTabSelected();
}
