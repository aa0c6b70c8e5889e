package com.meltarix.portal.android.onlinestorage.fragment;

/**
 * A screen that adds options menu items only while it may, e.g. while its host tab is on show.
 */
public interface OptionsMenuAddingDecider {

    boolean isAllowedToAddOptionsMenu();
}
