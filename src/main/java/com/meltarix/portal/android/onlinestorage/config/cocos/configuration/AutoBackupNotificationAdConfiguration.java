/*
 * Carries one remote flag: whether the auto-backup notification ad is shown.
 */
package com.meltarix.portal.android.onlinestorage.config.cocos.configuration;

public class AutoBackupNotificationAdConfiguration {

    public boolean show;
}
