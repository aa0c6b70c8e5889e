/*
 * Asks the RestFS search for the single newest resource and parses the v2 search result into a
 * ResponsePagedSearch. The query string fixes the page: sorted by creationMillis descending,
 * length 1 from offset 0, so at most one hit comes back. The POST body comes from the builder, and
 * the Accept header names the v2 result type.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.phototimeline;

import android.content.Context;

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResponsePagedSearch;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.JsonOperation;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder.AbstractBodyBuilder;

import java.util.Map;

/**
 * The newest visual resource outside the trash, by server creation time: the timeline's sync point.
 */
public class SearchLatestByCreationDateResourceOperation extends JsonOperation<ResponsePagedSearch> {

    public SearchLatestByCreationDateResourceOperation(AccountId accountId) {
        super("search?option=props&sort=creationMillis-d&length=1&offset=0", Method.POST, null, accountId, "", null, ResponsePagedSearch.class);
    }

    @Override
    public Map<String, String> getHeaders(Context context) {
        Map<String, String> headers = super.getHeaders(context);
        // Added to the map the superclass builds, so its other headers stay.
        headers.put("Accept", "application/vnd.ui.restfs.searchresult-v2+json");
        return headers;
    }

    @Override
    public AbstractBodyBuilder builder() {
        // A new body builder on each call.
        return new SearchLatestByCreationDateResourceOperationBuilder1();
    }
}
