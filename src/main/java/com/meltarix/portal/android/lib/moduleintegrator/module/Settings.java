package com.meltarix.portal.android.lib.moduleintegrator.module;

import android.content.Context;
import android.content.Intent;

/**
 * Opens a module's settings from the host's settings.
 */
public interface Settings {

    Intent getSettingsIntent(Context context);
}
