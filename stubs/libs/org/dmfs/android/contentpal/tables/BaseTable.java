// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal.tables;

import android.content.ContentProviderOperation;
import android.net.Uri;

import org.dmfs.android.contentpal.Table;
import org.dmfs.android.contentpal.UriParams;


/**
 * The table at a content uri.
 */
public final class BaseTable<T> implements Table<T>
{
    private final Uri uri;


    public BaseTable(Uri uri)
    {
        this.uri = uri;
    }


    @Override
    public ContentProviderOperation.Builder insertOperation(UriParams uriParams)
    {
        return ContentProviderOperation.newInsert(uriParams.updated(uri.buildUpon()).build());
    }


    @Override
    public ContentProviderOperation.Builder updateOperation(UriParams uriParams)
    {
        return ContentProviderOperation.newUpdate(uriParams.updated(uri.buildUpon()).build());
    }


    @Override
    public ContentProviderOperation.Builder deleteOperation(UriParams uriParams)
    {
        return ContentProviderOperation.newDelete(uriParams.updated(uri.buildUpon()).build());
    }
}
