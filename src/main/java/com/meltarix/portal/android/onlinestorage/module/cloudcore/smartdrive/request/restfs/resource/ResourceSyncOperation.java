/*
 * Syncs one resource and, for a folder, its direct children from the server into the content
 * provider. getHeaders adds the caller's known eTag as a conditional header. syncLocalDB converts
 * the response, stores the resource and then replaces its children. Any runtime failure while
 * storing is turned into a LocalDataSyncFailedException.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.resource;

import android.content.Context;

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.converter.ToResourceConverter;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResponseInfo;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.JsonOperation;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.LocalDataSyncFailedException;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper;

import java.util.Map;

/**
 * Fetches a resource with, for a folder, its children and stores them; children gone on the server
 * are removed. With the eTag the resource had, an unchanged resource is not sent again (304).
 */
public class ResourceSyncOperation extends JsonOperation<ResponseInfo> {

    /**
     * Parent used when the response names none.
     */
    private final String parentId;

    /**
     * eTag of the stored copy, or null to ask for the full response.
     */
    private final String knownETag;

    public ResourceSyncOperation(AccountId accountId, String parentId, String resourceId, String knownETag) {
        // resourceId goes to the superclass beside a path template holding a {resourceId}
        // placeholder.
        super("resource/{resourceId}?children=true", Method.GET, null, accountId, resourceId, null, ResponseInfo.class);
        this.parentId = parentId;
        this.knownETag = knownETag;
    }

    @Override
    public Map<String, String> getHeaders(Context context) {
        Map<String, String> headers = super.getHeaders(context);
        // Without a known eTag no If-None-Match header is sent.
        if (knownETag != null) {
            headers.put("If-None-Match", knownETag);
        }
        return headers;
    }

    @Override
    public void syncLocalDB(Context context, ResponseInfo response, Map<String, String> headers) throws LocalDataSyncFailedException {
        // A null response leaves the stored data untouched.
        if (response == null) {
            return;
        }
        // A parent given by the server wins. The caller's parentId only fills a gap, so the row
        // stays filed under the folder it was fetched for.
        if (response.parentId == null && parentId != null) {
            response.parentId = parentId;
        }
        try {
            Resource resource = ToResourceConverter.convert(response);
            ResourceHelper.store(context.getContentResolver(), getAccountId(), resource);
            // Children are replaced only when the response carries a list. An empty list removes
            // every stored child; a missing list keeps them.
            if (response.info != null && response.info.children != null) {
                ResourceHelper.replaceChildren(context.getContentResolver(), getAccountId(), resource.getResourceId(),
                        ToResourceConverter.convert(response.info.children));
            }
        } catch (RuntimeException e) {
            // If replacing the children fails, the resource row written above stays. The wrapped
            // exception names the resource id.
            throw new LocalDataSyncFailedException("Could not store " + getResourceId(), e);
        }
    }
}
