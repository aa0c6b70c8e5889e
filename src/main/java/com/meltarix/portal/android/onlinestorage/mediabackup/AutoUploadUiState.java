package com.meltarix.portal.android.onlinestorage.mediabackup;

import android.content.Context;
import android.content.SharedPreferences;

import io.reactivex.Observable;

/**
 * The auto-upload settings as they change, for the screens that show whether it is on.
 */
public class AutoUploadUiState {

    private final SharedPreferences preferences;

    public AutoUploadUiState(Context context) {
        preferences = context.getSharedPreferences(AutoUploadManager.PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Emits whether auto upload is on, after each change of its settings.
     */
    public Observable<Boolean> observable() {
        return Observable.create(emitter -> {
            // SharedPreferences holds its listeners weakly; the cancellable keeps this one alive
            SharedPreferences.OnSharedPreferenceChangeListener listener =
                    (changed, key) -> emitter.onNext(changed.getBoolean(AutoUploadManager.KEY_ENABLED, false));
            preferences.registerOnSharedPreferenceChangeListener(listener);
            emitter.setCancellable(() -> preferences.unregisterOnSharedPreferenceChangeListener(listener));
        });
    }
}
