package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs;

import android.content.Context;
import android.os.Parcel;

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;

/**
 * An operation whose change the store shows before RestFS confirms it, so the screen does not wait
 * for the network; a refused request takes the change back.
 */
public abstract class AbstractOptimisticOperation<T> extends AbstractRestFSOperation<T> {

    protected AbstractOptimisticOperation(String path, Method method, String eTag, AccountId accountId, String resourceId) {
        super(path, method, eTag, accountId, resourceId);
    }

    protected AbstractOptimisticOperation(Parcel in) {
        super(in);
    }

    public abstract void applyOptimisticChange(Context context);

    public abstract void revertOptimisticChange(Context context);
}
