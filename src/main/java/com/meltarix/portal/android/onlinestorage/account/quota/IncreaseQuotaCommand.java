package com.meltarix.portal.android.onlinestorage.account.quota;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.AbstractRestFSOperation.Method;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.JsonOperation;
import com.meltarix.portal.android.onlinestorage.network.NetworkCommunicator;

import timber.log.Timber;

/**
 * Asks RestFS once for the account's storage bonus (POST userinfo/quota); after a network failure
 * it is tried again later.
 */
public class IncreaseQuotaCommand {

    public enum ExecutionResult {
        SUCCESS, RECOVERABLE_FAILURE, PERMANENT_FAILURE
    }

    private final String accountUid;

    /**
     * The bonus is asked of the account's RestFS, which its SmartDriveCommunicator reaches with the
     * account's token; the service directory (networkCommunicator) is not needed for it.
     */
    public IncreaseQuotaCommand(String accountUid, NetworkCommunicator networkCommunicator) {
        this.accountUid = accountUid;
    }

    public ExecutionResult doCommand() {
        AccountId accountId = new AccountId(accountUid);
        OnlineStorageAccount account = ComponentProvider.getApplicationComponent().getOnlineStorageAccountManager().getAccount(accountId);
        if (account == null) {
            return ExecutionResult.PERMANENT_FAILURE;
        }
        if (account.isIncreaseQuotaCallDone()) {
            return ExecutionResult.SUCCESS;
        }
        try {
            account.getSmartDriveCommunicator().performOperation(
                    new JsonOperation<>("userinfo/quota", Method.POST, null, accountId, "", null, Object.class));
            account.setIncreaseQuotaCallDone();
            return ExecutionResult.SUCCESS;
        } catch (SmartDriveException e) {
            Timber.w(e, "Storage bonus not granted");
            return e.getType().isNetworkException() ? ExecutionResult.RECOVERABLE_FAILURE : ExecutionResult.PERMANENT_FAILURE;
        }
    }
}
