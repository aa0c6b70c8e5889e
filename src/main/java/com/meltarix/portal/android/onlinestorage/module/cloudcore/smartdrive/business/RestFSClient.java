package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business;

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ConnectedShare;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResponseConnectedShare;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResponseDailyAggregation;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResponseInfo;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResponsePagedSearch;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ShareDetail;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException;

import java.io.File;
import java.util.List;

/**
 * The RestFS calls of one account. Calls that change resources also change the module's store, so
 * screens reading the store follow.
 */
public interface RestFSClient {

    SmartDriveCommunicator getSmartDriveCommunicator();

    /**
     * Fetches a resource (with a folder's children) into the store.
     *
     * @param eTag the eTag the caller has; null when the resource is unchanged
     */
    ResponseInfo performResourceSync(String parentId, String resourceId, String eTag) throws SmartDriveException;

    ResponseInfo performCreateFolder(String parentId, String name) throws SmartDriveException;

    void performRename(String resourceId, String parentId, String newName) throws SmartDriveException;

    void performUpdateDescription(String resourceId, String description) throws SmartDriveException;

    void performMove(String parentId, String[] resourceIds, String targetFolderId) throws SmartDriveException;

    void performMoveToTrash(String parentId, String[] resourceIds) throws SmartDriveException;

    void performDeleteFromTrash(String resourceId) throws SmartDriveException;

    ResponseInfo performUpload(String parentId, File file, String name) throws SmartDriveException;

    /**
     * @return the eTag of the downloaded content
     */
    String performDownload(Resource resource, File target) throws SmartDriveException;

    ResponsePagedSearch performFileSearch(String searchPhrase, String folderResourceId) throws SmartDriveException;

    ResponsePagedSearch performGetPhotoTimeline(int offset, int pageSize, long serverCreationTimeRangeTo) throws SmartDriveException;

    ResponseDailyAggregation performGetDailyAggregationPhotoTimeline(long serverCreationTimeRangeTo) throws SmartDriveException;

    ResponsePagedSearch performSearchLatestByCreationDateResource() throws SmartDriveException;

    /**
     * The share of a resource, or null when it is not shared.
     */
    ShareDetail performGetShare(String resourceId) throws SmartDriveException;

    ShareDetail performCreateShare(String resourceId, String name) throws SmartDriveException;

    void performUpdateShare(ShareDetail shareDetail) throws SmartDriveException;

    void performDeleteShare(String resourceId) throws SmartDriveException;

    void requestDeleteShares(List<String> resourceIds) throws SmartDriveException;

    /**
     * Makes the stored share state of all resources the server's.
     */
    void performSyncShares() throws SmartDriveException;

    List<ResponseConnectedShare> performGetConnectedShares() throws SmartDriveException;

    void performCreateConnectedShare(ConnectedShare connectedShare) throws SmartDriveException;

    void performUpdateConnectedShare(ConnectedShare connectedShare) throws SmartDriveException;

    void performDeleteConnectedShares(String shareHash) throws SmartDriveException;
}
