// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal;

import android.net.Uri;


/**
 * Query parameters added to the uri of a table or view.
 */
public interface UriParams
{
    UriParams NONE = builder -> builder;

    Uri.Builder updated(Uri.Builder builder);
}
