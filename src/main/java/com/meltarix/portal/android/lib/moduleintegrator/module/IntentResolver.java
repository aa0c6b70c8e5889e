package com.meltarix.portal.android.lib.moduleintegrator.module;

import android.content.Intent;

/**
 * Tells the host which of the intents it receives belong to a module, so it shows the module's
 * tab and hands the intent on.
 */
public interface IntentResolver {

    boolean isModuleIntent(Intent intent);
}
