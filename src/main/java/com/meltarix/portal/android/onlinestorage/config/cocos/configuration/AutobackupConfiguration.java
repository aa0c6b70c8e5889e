/*
 * Carries the two auto-backup flags, hard disabled and soft disabled.
 */
package com.meltarix.portal.android.onlinestorage.config.cocos.configuration;

public class AutobackupConfiguration {

    public boolean hardDisabled;

    public boolean softDisabled;
}
