package androidx.recyclerview.selection;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for androidx.recyclerview.selection (not on Maven Central): how a selection's keys are
 * kept in saved instance state. Only string keys are used.
 */
public abstract class StorageStrategy<K> {

    abstract void write(Bundle state, String key, Collection<K> keys);

    abstract List<K> read(Bundle state, String key);

    public static StorageStrategy<String> createStringStorage() {
        return new StorageStrategy<String>() {
            @Override
            void write(Bundle state, String key, Collection<String> keys) {
                state.putStringArrayList(key, new ArrayList<>(keys));
            }

            @Override
            List<String> read(Bundle state, String key) {
                List<String> keys = state.getStringArrayList(key);
                return keys != null ? keys : new ArrayList<>();
            }
        };
    }
}
