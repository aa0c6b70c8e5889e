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
}
