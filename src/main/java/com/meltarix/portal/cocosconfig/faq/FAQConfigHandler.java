/*
 * Stores and reads the FAQ document as JSON in the given SharedPreferences under the key
 * "faq.document", through CocosDocumentStore, so each persist replaces the one before.
 */
package com.meltarix.portal.cocosconfig.faq;

import android.content.SharedPreferences;

import com.meltarix.portal.cocosconfig.CocosDocumentStore;

/**
 * Keeps the FAQ document the app last downloaded.
 */
public class FAQConfigHandler {
    private final CocosDocumentStore<FAQConfigDocument> store;

    public FAQConfigHandler(SharedPreferences storage) {
        store = new CocosDocumentStore<>(storage, "faq.document", FAQConfigDocument.class);
    }

    public void persistFAQConfig(FAQConfigDocument document) {
        store.persist(document);
    }

    public FAQConfigDocument getFAQConfig() {
        return store.get();
    }
}
