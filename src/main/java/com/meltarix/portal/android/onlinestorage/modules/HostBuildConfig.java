package com.meltarix.portal.android.onlinestorage.modules;

/**
 * Whether the host app is a debug build, as it told the module on creating it.
 */
public final class HostBuildConfig {

    private static volatile boolean debug;

    private HostBuildConfig() {
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setIsDebug(boolean isDebug) {
        debug = isDebug;
    }
}
