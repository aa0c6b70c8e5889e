/*
 * Queues contacts provider operations and sends them in one applyBatch call.
 */
package com.meltarix.portal.k9ui.sync.contacts.platform;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Contacts provider writes collected and applied in one batch.
 */
public class BatchOperation {

    private final ContentResolver resolver;

    private final ArrayList<ContentProviderOperation> operations = new ArrayList<>();

    public BatchOperation(ContentResolver resolver) {
        this.resolver = resolver;
    }

    public int size() {
        return operations.size();
    }

    public void add(ContentProviderOperation operation) {
        operations.add(operation);
    }

    /**
     * Applies the collected writes; a failed batch is logged and its writes dropped.
     */
    public ContentProviderResult[] execute() {
        // An empty queue skips the provider call and returns an empty result array.
        if (operations.isEmpty()) {
            return new ContentProviderResult[0];
        }
        try {
            // The list handed to the resolver is a copy, so the clear in finally leaves it
            // untouched.
            return resolver.applyBatch(ContactsContract.AUTHORITY, new ArrayList<>(operations));
        } catch (RemoteException | OperationApplicationException e) {
            Timber.e(e, "Storing contacts failed");
            return new ContentProviderResult[0];
        } finally {
            // Runs on success and on failure alike, so the next batch starts empty and failed
            // operations are not retried.
            operations.clear();
        }
    }
}
