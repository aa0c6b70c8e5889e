package com.meltarix.portal.android.onlinestorage.utils;

import androidx.annotation.Nullable;

/**
 * A value in a screen state that is to be acted on once (an error to show, a dialog to open),
 * however often the state is published again.
 */
public class Unique<T> {

    private T value;

    public Unique(T value) {
        this.value = value;
    }

    /**
     * @return the value the first time, null after
     */
    @Nullable
    public synchronized T get() {
        T once = value;
        value = null;
        return once;
    }
}
