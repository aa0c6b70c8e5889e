/*
 * Keeps an account id and its own copy of an ordered operation list, and sends them in list order
 * through a SmartDriveCommunicator. Optimistic operations go through
 * performOptimisticOperationRequest and the rest through performOperation. Nothing here catches,
 * so a SmartDriveException reaches the caller unchanged. Parceling writes the account, a count and
 * each operation, and the parcel constructor reads them back in that order.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException;

import java.util.ArrayList;
import java.util.List;

/**
 * RestFS operations of one account that run in a row as one queued job; the first failure stops
 * the rest.
 */
public class CompoundOperation implements Parcelable {

    private final AccountId accountId;

    private final List<AbstractRestFSOperation<?>> operations;

    public CompoundOperation(AccountId accountId, List<AbstractRestFSOperation<?>> operations) {
        this.accountId = accountId;
        // Copies the list, so later changes to the caller's list do not change what runs.
        this.operations = new ArrayList<>(operations);
    }

    @SuppressWarnings("unchecked")
    protected CompoundOperation(Parcel in) {
        accountId = in.readParcelable(AccountId.class.getClassLoader());
        operations = new ArrayList<>();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            // readParcelable finds each operation's CREATOR from the class name written with it.
            // So subclasses such as MoveResourcesOperation come back as their own type.
            operations.add((AbstractRestFSOperation<?>) in.readParcelable(getClass().getClassLoader()));
        }
    }

    public AccountId getAccountId() {
        return accountId;
    }

    /**
     * Returns true as soon as one operation needs the network. An empty list gives false.
     */
    public boolean requiresNetwork() {
        for (AbstractRestFSOperation<?> operation : operations) {
            if (operation.requiresNetwork()) {
                return true;
            }
        }
        return false;
    }

    public void performRequest(SmartDriveCommunicator communicator) throws SmartDriveException {
        for (AbstractRestFSOperation<?> operation : operations) {
            // Every AbstractOptimisticOperation goes through the optimistic path, so its store
            // change comes before the request.
            if (operation instanceof AbstractOptimisticOperation) {
                communicator.performOptimisticOperationRequest((AbstractOptimisticOperation<?>) operation);
            } else {
                communicator.performOperation(operation);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(accountId, flags);
        // The count is written first, so the parcel constructor knows how many operations to read.
        out.writeInt(operations.size());
        for (AbstractRestFSOperation<?> operation : operations) {
            out.writeParcelable(operation, flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CompoundOperation> CREATOR = new Creator<CompoundOperation>() {
        @Override
        public CompoundOperation createFromParcel(Parcel in) {
            return new CompoundOperation(in);
        }

        @Override
        public CompoundOperation[] newArray(int size) {
            return new CompoundOperation[size];
        }
    };
}
