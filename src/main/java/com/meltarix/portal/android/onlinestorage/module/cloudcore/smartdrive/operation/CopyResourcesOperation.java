/*
 * Builds a POST to the target folder's children with copy=true and a body of the form {"ids":
 * [...]}. JsonOperation holds all its state, so the parcel constructor and CREATOR only delegate
 * to it. Its store hook is JsonOperation's empty one.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.operation;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResponsePagedSearch;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.JsonOperation;

import java.util.Collections;

/**
 * Copies resources into a folder; the copies are stored when that folder is next listed.
 */
public class CopyResourcesOperation extends JsonOperation<ResponsePagedSearch> {

    public static final Parcelable.Creator<CopyResourcesOperation> CREATOR = new Parcelable.Creator<CopyResourcesOperation>() {
        @Override
        public CopyResourcesOperation createFromParcel(Parcel in) {
            return new CopyResourcesOperation(in);
        }

        @Override
        public CopyResourcesOperation[] newArray(int size) {
            return new CopyResourcesOperation[size];
        }
    };

    public CopyResourcesOperation(AccountId accountId, String[] resourceIds, String targetFolderId) {
        // There is no eTag, so the request is unconditional. A target of "f1" gives the path
        // resource/f1/children?copy=true. The map becomes JSON text at once, so later changes to
        // the array do not reach the body.
        super("resource/{resourceId}/children?copy=true", Method.POST, null, accountId, targetFolderId,
                Collections.singletonMap("ids", resourceIds), ResponsePagedSearch.class);
    }

    private CopyResourcesOperation(Parcel in) {
        super(in);
    }
}
