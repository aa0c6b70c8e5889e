package com.meltarix.portal.ui.preferences;

import androidx.preference.PreferenceFragmentCompat;

/**
 * The app's preference screens; they add their preferences in onCreate.
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {
}
