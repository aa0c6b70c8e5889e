/*
 * Resolves an upload's target folder and sends a cached file there through the account's REST
 * client, then posts an event naming that folder. upload looks the account up and swaps the backup
 * target for the backup folder's id. It then uploads the file under its displayed name.
 * backupFolder first syncs the root listing, so the local resource store it reads next is current.
 * It creates the folder only when no container of that name is found.
 */
package com.meltarix.portal.android.onlinestorage.transfer.service;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.RestFSClient;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.SortOrder;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResponseInfo;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.UploadFile;
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareAlteredEventBus;
import com.meltarix.portal.android.onlinestorage.shares.link.network.ExternalShareCommunicator;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;

/**
 * Uploads a cached file into a folder of the account; the auto backup's files go into the
 * account's backup folder, made on first use.
 */
public class UploadRepository {

    /**
     * The target that stands for the account's backup folder.
     */
    public static final String AUTOBACKUP_TARGET = "autobackup";

    /**
     * Matched exactly, case included, and only against containers in the root. A file with this
     * name is passed over, and creating the folder is attempted anyway.
     */
    static final String AUTOBACKUP_FOLDER_NAME = "Auto backup";

    private final OnlineStorageAccountManager accountManager;
    private final ExternalShareAlteredEventBus externalShareAlteredEventBus;

    public UploadRepository(OnlineStorageAccountManager accountManager, ExternalShareAlteredEventBus externalShareAlteredEventBus,
            ExternalShareCommunicator externalShareCommunicator) {
        this.accountManager = accountManager;
        this.externalShareAlteredEventBus = externalShareAlteredEventBus;
    }

    /**
     * targetId is either a folder's resource id or AUTOBACKUP_TARGET. An unknown account fails
     * with GENERAL_BAD_CREDENTIALS before any client call is made.
     */
    public ResponseInfo upload(AccountId accountId, String targetId, UploadFile file) throws SmartDriveException {
        OnlineStorageAccount account = accountManager.getAccount(accountId);
        if (account == null) {
            throw new SmartDriveException(ErrorType.GENERAL_BAD_CREDENTIALS, "No account " + accountId);
        }
        RestFSClient client = account.getRestFsClient();
        // equals is called on the constant, so a null targetId takes the else branch and is passed
        // on as the folder id.
        String folderId = AUTOBACKUP_TARGET.equals(targetId) ? backupFolder(accountId, client) : targetId;
        ResponseInfo uploaded = client.performUpload(folderId, file, file.getDisplayedName());
        // Posted only after performUpload returns, so a thrown upload posts nothing. The event
        // carries the resolved folder id, never the "autobackup" string.
        externalShareAlteredEventBus.post(new ExternalShareAlteredEventBus.Event(ExternalShareAlteredEventBus.EventType.FILE_UPLOADED, folderId));
        return uploaded;
    }

    private static String backupFolder(AccountId accountId, RestFSClient client) throws SmartDriveException {
        String root = SmartDriveCommunicator.getAliases().getRoot();
        // The sync fills the local store that ResourceHelper reads next. Without it, a backup
        // folder not yet in the store would be missed and created a second time.
        client.performResourceSync(null, root, null);
        ResourceHelper resources = new ResourceHelper(ComponentProvider.getApplicationComponent().getContext());
        // Children come in name order, and the first container with the exact name wins, so among
        // duplicates the first listed is used.
        for (Resource child : resources.getChildren(accountId, root, SortOrder.NAME_ASC)) {
            if (child.isContainer() && AUTOBACKUP_FOLDER_NAME.equals(child.getName())) {
                return child.getResourceId();
            }
        }
        // Reached only when no matching container exists. The new folder's id comes straight from
        // the create call, with no second sync.
        return client.performCreateFolder(root, AUTOBACKUP_FOLDER_NAME).id;
    }
}
