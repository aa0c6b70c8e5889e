package com.meltarix.portal.android.lib.moduleintegrator.module;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * The screens a module puts into the host: its navigation drawer and its tab.
 */
public interface Fragments {

    Fragment getNavigationDrawerFragment(Bundle fragmentState);

    String getNavigationDrawerFragmentTag();

    ModuleFragmentApi getMainFragment(Bundle fragmentState);
}
