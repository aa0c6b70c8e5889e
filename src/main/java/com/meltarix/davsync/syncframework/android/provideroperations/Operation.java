package com.meltarix.davsync.syncframework.android.provideroperations;

import android.content.ContentProviderOperation;


/**
 * One write to a content provider, placed in a batch whose first operation has the given index in the applied list, so back
 * references inside the batch can be made absolute.
 */
public interface Operation
{
    ContentProviderOperation contentOperation(int batchStart);
}
