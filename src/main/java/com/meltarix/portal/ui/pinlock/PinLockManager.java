package com.meltarix.portal.ui.pinlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.meltarix.portal.injection.ComponentProvider;

import javax.inject.Inject;

/**
 * The app lock: a PIN that the lock screen asks for once the app was locked, by the user or by
 * staying in the background longer than the lock delay.
 */
public class PinLockManager {
    private static final String STORAGE_NAME = "pin_lock";
    private static final String ENABLED = "enabled";
    private static final String PIN = "pin";
    private static final String DELAY = "delay_seconds";
    private static final String LOCKED = "locked";
    private static final String LEFT_AT = "left_at";

    // The screen of the app in front, while one is; when the user left the app (elapsed realtime,
    // 0 while in it). A screen stops only after the next one came to the front.
    private static Activity front;
    private static long leftAt;

    @Inject
    public PinLockManager() {
    }

    private static SharedPreferences storage() {
        return ComponentProvider.getApplicationComponent().getMailApplication()
                .getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
    }

    public boolean isLockingEnabled() {
        return storage().getBoolean(ENABLED, false);
    }

    /**
     * Turning the lock off also lifts a lock in force.
     */
    public void setLockingEnabled(boolean enabled) {
        storage().edit().putBoolean(ENABLED, enabled).putBoolean(LOCKED, storage().getBoolean(LOCKED, false) && enabled).apply();
    }

    /**
     * Empty while none was set.
     */
    public String getPin() {
        return storage().getString(PIN, "");
    }

    public void setPin(String pin) {
        storage().edit().putString(PIN, pin).apply();
    }

    /**
     * Seconds in the background before the app locks itself.
     */
    public int getLockDelay() {
        return storage().getInt(DELAY, 0);
    }

    public void setLockDelay(int seconds) {
        storage().edit().putInt(DELAY, seconds).apply();
    }

    public void setLocked() {
        storage().edit().putBoolean(LOCKED, true).apply();
    }

    public boolean isLocked() {
        return isLockingEnabled() && storage().getBoolean(LOCKED, false);
    }

    /**
     * Lifts the lock when pin is the one set.
     */
    public boolean unlock(String pin) {
        if (!getPin().equals(pin)) {
            return false;
        }
        storage().edit().putBoolean(LOCKED, false).apply();
        return true;
    }

    /**
     * A screen came to the front: coming back into the app after the lock delay locks it.
     */
    public void onScreenResumed(Activity activity) {
        if (leftAt == 0) {
            leftAt = storage().getLong(LEFT_AT, 0);
        }
        long now = SystemClock.elapsedRealtime();
        if (leftAt != 0 && isLockingEnabled() && (now < leftAt || now - leftAt >= getLockDelay() * 1000L)) {
            setLocked();
        }
        if (leftAt != 0) {
            storage().edit().remove(LEFT_AT).apply();
        }
        leftAt = 0;
        front = activity;
        showPinLockIfNeeded(activity);
    }

    public void onScreenPaused(Activity activity) {
        if (front == activity) {
            front = null;
        }
    }

    /**
     * A screen stopped with none of the app's in front: the user left the app.
     */
    public void onScreenStopped(Activity activity) {
        if (front == null && !activity.isChangingConfigurations()) {
            leftAt = SystemClock.elapsedRealtime();
            storage().edit().putLong(LEFT_AT, leftAt).apply();
        }
    }

    /**
     * Puts the lock screen over the activity while the app is locked.
     */
    public void showPinLockIfNeeded(Activity activity) {
        if (activity != null && !(activity instanceof LockScreenActivity) && isLocked()) {
            activity.startActivity(new Intent(activity, LockScreenActivity.class));
        }
    }
}
