package com.meltarix.portal.android.onlinestorage.fragment

import androidx.fragment.app.Fragment

/**
 * Decides whether a screen nested in the cloud tab may add options menu items: only while the
 * nearest enclosing screen that decides (the tab) allows it. An all-in-one host shows the module
 * on its own, so its screens always may.
 */
object OptionsMenuGuardian {

    @JvmStatic
    fun isAllowedToAddOptionsMenu(parentFragment: Fragment, isAllInOne: Boolean): Boolean {
        if (isAllInOne) {
            return true
        }
        var fragment: Fragment? = parentFragment
        while (fragment != null) {
            if (fragment is OptionsMenuAddingDecider) {
                return fragment.isAllowedToAddOptionsMenu()
            }
            fragment = fragment.parentFragment
        }
        return true
    }
}
