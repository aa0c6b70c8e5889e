/*
 * Records which version codes this installation has run, as one comma-separated string in its own
 * preferences file. Each call reads the string, appends the running build's code when it differs
 * from the last entry, writes it back, and returns it wrapped in AppVersionHistoryInfo.
 */
package com.meltarix.portal.helper.versionhistory;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltarix.portal.helper.UiPackageInfo;

/**
 * The app versions this installation has run, oldest first, kept in the preferences.
 */
public class PrefsAppVersionHistoryFactory {
    private static final String STORAGE_NAME = "app_version_history";
    private static final String VERSIONS = "versions";

    /**
     * Adds the running version when it differs from the last one kept.
     */
    public AppVersionHistoryInfo appVersionHistoryInfo(Context context) {
        SharedPreferences storage = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
        String current = String.valueOf(UiPackageInfo.fromContext(context).versionCode);
        String history = storage.getString(VERSIONS, "");
        // Only the last entry is compared. With "120,121", running 121 leaves the string
        // unchanged, 122 gives "120,121,122", and 120 appends again to give "120,121,120". The
        // leading comma keeps 21 from matching the end of "121".
        if (!history.equals(current) && !history.endsWith("," + current)) {
            history = history.isEmpty() ? current : history + "," + current;
            storage.edit().putString(VERSIONS, history).apply();
        }
        return new AppVersionHistoryInfo(history);
    }

    public static final class AppVersionHistoryInfo {
        private final String versionHistory;

        AppVersionHistoryInfo(String versionHistory) {
            this.versionHistory = versionHistory;
        }

        public String versionHistory() {
            return versionHistory;
        }
    }
}
