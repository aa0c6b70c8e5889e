package com.meltarix.portal.android.lib.moduleintegrator.host;

import androidx.fragment.app.Fragment;

/**
 * What the modules' fragments may ask of the main screen that hosts them.
 */
public interface HostActivityApi {

    void closeDrawer();

    boolean isDrawerOpened();

    /**
     * The fragment of the module tab on show, or null while none is.
     */
    Fragment getCurrentMainFragment();

    void openDrawer();

    /**
     * A locked drawer neither opens by swipe nor by the toolbar's button.
     */
    void enableDrawer(boolean enabled);

    void setToolbarElevation(float elevation);

    void updateToolbarTitle(String title);

    /**
     * False below a tab's top level, where the toolbar shows the up arrow.
     */
    void showHamburger(boolean show);

    void hideBottomNavigation();

    void showBottomNavigation();
}
