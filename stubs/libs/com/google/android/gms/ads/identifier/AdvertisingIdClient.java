// Stands in for play-services-ads-identifier (not on Maven Central): the device's advertising id,
// made once and kept in the app's storage, with the user's "limit ad tracking" choice.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

/**
 * Makes a random UUID on the first call and keeps it in private preferences. The limit flag comes
 * from there and is false unless set. The declared exceptions are never thrown.
 */
public final class AdvertisingIdClient {
    private static final String STORAGE = "stand_in_advertising_id";

    private AdvertisingIdClient() {
    }

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        SharedPreferences storage = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        String id = storage.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            storage.edit().putString("id", id).apply();
        }
        return new Info(id, storage.getBoolean("limitAdTracking", false));
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
