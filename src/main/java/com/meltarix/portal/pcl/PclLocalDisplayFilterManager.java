package com.meltarix.portal.pcl;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * The in-mail messages (PCLs) the user dismissed on this device, by mail uid with the time of
 * dismissal; a dismissal counts for 30 days.
 */
public class PclLocalDisplayFilterManager {
    static final String STORAGE_NAME = "pcl_local_display_filter";
    private static final long KEEP_MILLIS = TimeUnit.DAYS.toMillis(30);

    private final SharedPreferences storage;

    @Inject
    public PclLocalDisplayFilterManager(Context context) {
        storage = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Drops the dismissals older than 30 days.
     */
    public void cleanUpLocallyFilteredMailPcls() {
        long oldest = System.currentTimeMillis() - KEEP_MILLIS;
        SharedPreferences.Editor editor = storage.edit();
        for (Map.Entry<String, ?> entry : storage.getAll().entrySet()) {
            if (!(entry.getValue() instanceof Long) || (Long) entry.getValue() < oldest) {
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
    }
}
