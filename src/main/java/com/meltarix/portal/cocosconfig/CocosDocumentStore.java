package com.meltarix.portal.cocosconfig;

import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import timber.log.Timber;

/**
 * Keeps the last downloaded COCOS document of one kind as JSON, so it is known offline.
 */
public class CocosDocumentStore<T> {
    private static final ObjectMapper JSON = new ObjectMapper();

    private final SharedPreferences storage;
    private final String key;
    private final Class<T> type;

    public CocosDocumentStore(SharedPreferences storage, String key, Class<T> type) {
        this.storage = storage;
        this.key = key;
        this.type = type;
    }

    public void persist(T document) {
        try {
            storage.edit().putString(key, JSON.writeValueAsString(document)).commit();
        } catch (IOException e) {
            throw new IllegalArgumentException("document not storable", e);
        }
    }

    /**
     * Null before the first download, or when the kept one no longer reads.
     */
    public T get() {
        String document = storage.getString(key, null);
        try {
            return document != null ? JSON.readValue(document, type) : null;
        } catch (IOException e) {
            Timber.w(e, "Kept %s unreadable", key);
            return null;
        }
    }
}
