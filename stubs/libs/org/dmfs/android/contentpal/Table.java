// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal;

import android.content.ContentProviderOperation;


public interface Table<T>
{
    ContentProviderOperation.Builder insertOperation(UriParams uriParams);

    ContentProviderOperation.Builder updateOperation(UriParams uriParams);

    ContentProviderOperation.Builder deleteOperation(UriParams uriParams);
}
