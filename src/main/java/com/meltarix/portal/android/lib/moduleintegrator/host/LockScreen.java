package com.meltarix.portal.android.lib.moduleintegrator.host;

/**
 * The host's PIN lock screen.
 */
public interface LockScreen {

    boolean isModuleAllowedToConfigureLockScreen();
}
