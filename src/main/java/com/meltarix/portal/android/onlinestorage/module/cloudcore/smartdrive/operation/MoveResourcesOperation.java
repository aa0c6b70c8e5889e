/*
 * Posts to the target folder's children with move=true and a body naming the ids and the folder
 * they leave. On success it points each moved resource's stored parent at the target. The body
 * exists only as JSON text in JsonOperation, so this class keeps the ids itself. writeToParcel and
 * the parcel constructor handle that array after the superclass part, in the same order.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.operation;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResponsePagedSearch;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.JsonOperation;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Moves resources of one folder into another (the trash alias: into the trash). The stored
 * resources change parent; the answer lists the moved resources.
 */
public class MoveResourcesOperation extends JsonOperation<ResponsePagedSearch> {

    public static final Parcelable.Creator<MoveResourcesOperation> CREATOR = new Parcelable.Creator<MoveResourcesOperation>() {
        @Override
        public MoveResourcesOperation createFromParcel(Parcel in) {
            return new MoveResourcesOperation(in);
        }

        @Override
        public MoveResourcesOperation[] newArray(int size) {
            return new MoveResourcesOperation[size];
        }
    };

    /**
     * Read by syncLocalDB and getResourceIds.
     */
    private final String[] resourceIds;

    public MoveResourcesOperation(AccountId accountId, String parentId, String[] resourceIds, String targetFolderId) {
        super("resource/{resourceId}/children?move=true", Method.POST, null, accountId, targetFolderId,
                body(parentId, resourceIds), ResponsePagedSearch.class);
        this.resourceIds = resourceIds;
    }

    private MoveResourcesOperation(Parcel in) {
        super(in);
        // This is read after super(in), because writeToParcel writes the array after
        // super.writeToParcel. Changing either order would misread the parcel.
        resourceIds = in.createStringArray();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeStringArray(resourceIds);
    }

    private static Map<String, Object> body(String parentId, String[] resourceIds) {
        // Parent "p" with ids ["a","b"] gives {"ids":["a","b"],"from":"p"}. Because this is a
        // HashMap, the two keys may come out in either order.
        Map<String, Object> body = new HashMap<>();
        body.put("ids", resourceIds);
        body.put("from", parentId);
        return Collections.unmodifiableMap(body);
    }

    public String[] getResourceIds() {
        // Returns a copy, so callers cannot change the array that syncLocalDB walks.
        return resourceIds.clone();
    }

    @Override
    public void syncLocalDB(Context context, ResponsePagedSearch response, Map<String, String> headers) {
        ContentValues values = new ContentValues();
        // getResourceId is the target folder, the id that was put into the path. The response body
        // is not read.
        values.put(Contract.Resources.PARENT_URI, getResourceId());
        // Makes one store update per id. For example, ids ["a","b"] with target "f1" both get
        // PARENT_URI "f1". An empty array updates nothing.
        for (String id : resourceIds) {
            ResourceHelper.update(context.getContentResolver(), getAccountId(), id, values);
        }
    }
}
