package com.meltarix.portal.android.lib.moduleintegrator.module;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

/**
 * A module's tab as the host's main screen drives it.
 */
public interface ModuleFragmentApi {

    /**
     * @return whether the module handled back; otherwise the host does
     */
    boolean onBackPressed();

    void onTabSelected();

    void onTabUnselected();

    AccountUiEvents getAccountEventListener();

    boolean handleIntent(Activity activity, Intent intent);

    ModuleActionBarDrawerToggle getActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                                                         int openDrawerContentDescRes, int closeDrawerContentDescRes);

    Fragment getFragment();

    void onBottomNavigationHidden();

    void onBottomNavigationShown();
}
