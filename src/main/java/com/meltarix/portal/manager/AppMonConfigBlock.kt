/*
 * Passes SwitchConfigBlock the key app_mon.enabled and a reader of appMon?.isEnabled.
 */
package com.meltarix.portal.manager

import android.content.SharedPreferences
import dagger.Lazy
import dagger.Reusable

@Reusable
class AppMonConfigBlock(preferences: Lazy<SharedPreferences>) :
    SwitchConfigBlock(preferences, "app_mon.enabled", { it.appMon?.isEnabled })
