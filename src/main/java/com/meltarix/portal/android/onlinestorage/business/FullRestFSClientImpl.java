/*
 * Implements RestFSClient for one account by building RestFS operations and running them through
 * the SmartDriveCommunicator, whose account id is read once in the constructor. Calls that change
 * a resource keep the local content provider in step in one of two ways. The inner
 * StoringOperation and ShareOperation hold the store update in syncLocalDB. Delete from trash,
 * upload, download and share sync instead write through ResourceHelper or the ContentResolver
 * after the call returns. Failures surface as SmartDriveException; only performGetShare turns a
 * not-found answer into null.
 */
package com.meltarix.portal.android.onlinestorage.business;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.RestFSClient;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.converter.ToResourceConverter;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ConnectedShare;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResponseConnectedShare;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResponseDailyAggregation;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResponseInfo;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResponsePagedSearch;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ShareDetail;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.SharePermission;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.operation.MoveResourcesOperation;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.AbstractRestFSOperation.Method;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.JsonOperation;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder.requestsmodel.Share;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder.requestsmodel.UpdateShareRequestBody;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.phototimeline.GetDailyAggregationPhotoTimelineOperation;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.phototimeline.GetPhotoTimelineOperation;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.phototimeline.SearchLatestByCreationDateResourceOperation;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.resource.ResourceSyncOperation;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.share.CreateConnectedShareOperation;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.share.UpdateConnectedShareOperation;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder.SearchQueryBuilder.ancestor;
import static com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder.SearchQueryBuilder.and;
import static com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder.SearchQueryBuilder.match;

/**
 * The RestFS calls of one account over its SmartDriveCommunicator; what a call changes on the
 * server it also changes in the module's store.
 */
public class FullRestFSClientImpl implements RestFSClient {

    /**
     * The search asks for this many results from offset 0, so one call requests at most the first
     * 100 matches.
     */
    static final int FILE_SEARCH_PAGE_SIZE = 100;

    private final SmartDriveCommunicator communicator;

    private final AccountId accountId;

    public FullRestFSClientImpl(SmartDriveCommunicator communicator) {
        this.communicator = communicator;
        // Read once, so this client stays bound to the communicator's account.
        this.accountId = communicator.getAccountId();
    }

    @Override
    public SmartDriveCommunicator getSmartDriveCommunicator() {
        return communicator;
    }

    private ContentResolver resolver() {
        // The resolver is fetched from the communicator's context on each use rather than kept in
        // a field.
        return communicator.getContext().getContentResolver();
    }

    @Override
    public ResponseInfo performResourceSync(String parentId, String resourceId, String eTag) throws SmartDriveException {
        return communicator.performOperation(new ResourceSyncOperation(accountId, parentId, resourceId, eTag));
    }

    @Override
    public ResponseInfo performCreateFolder(String parentId, String name) throws SmartDriveException {
        // Map.of rejects null values, so a null name throws NullPointerException before any
        // request is sent.
        Map<String, String> body = Map.of("name", name, "resourceType", "container");
        // parentId is the call's resource id, so the folder is created among that folder's
        // children, and StoringOperation stores the folder the server returns.
        return communicator.performOperation(new StoringOperation("resource/{resourceId}/children", Method.POST, parentId, body));
    }

    @Override
    public void performRename(String resourceId, String parentId, String newName) throws SmartDriveException {
        // The PATCH body holds only the new name, and the stored resource is then replaced from
        // the server's answer.
        communicator.performOperation(new StoringOperation("resource/{resourceId}", Method.PATCH, resourceId, Map.of("name", newName)));
    }

    @Override
    public void performUpdateDescription(String resourceId, String description) throws SmartDriveException {
        communicator.performOperation(new StoringOperation("resource/{resourceId}", Method.PATCH, resourceId, Map.of("description", description)));
    }

    @Override
    public void performMove(String parentId, String[] resourceIds, String targetFolderId) throws SmartDriveException {
        communicator.performOperation(new MoveResourcesOperation(accountId, parentId, resourceIds, targetFolderId));
    }

    @Override
    public void performMoveToTrash(String parentId, String[] resourceIds) throws SmartDriveException {
        // Trashing is a move into the trash alias, so it takes the same request and store handling
        // as performMove.
        performMove(parentId, resourceIds, SmartDriveCommunicator.getAliases().getTrash());
    }

    @Override
    public void performDeleteFromTrash(String resourceId) throws SmartDriveException {
        // The answer is read as a plain Object because nothing from it is used.
        communicator.performOperation(new JsonOperation<>("resource/{resourceId}", Method.DELETE, null, accountId, resourceId, null, Object.class));
        // The local row goes only after the server call returns without throwing, so a failed
        // delete keeps the stored resource.
        ResourceHelper.delete(resolver(), accountId, resourceId);
    }

    @Override
    public ResponseInfo performUpload(String parentId, File file, String name) throws SmartDriveException {
        // Uri.encode keeps the name from breaking the query; for example "a b&c.txt" becomes
        // "a%20b%26c.txt".
        ResponseInfo uploaded = communicator.upload(new StoringOperation("resource/{resourceId}/children?name=" + Uri.encode(name),
                Method.POST, parentId, null), file);
        // Records the id and eTag from the server's answer as the synced state of the new
        // resource.
        ResourceHelper.markResourceSyncedStatus(resolver(), uploaded.id, uploaded.info.eTag, accountId);
        return uploaded;
    }

    /**
     * Asks for the current download URL first, as it is only valid for a while.
     */
    @Override
    public String performDownload(Resource resource, File target) throws SmartDriveException {
        ResponseInfo info = performResourceSync(resource.getParentResourceId(), resource.getResourceId(), null);
        // Falls back to the URL already held by the resource when the sync returns nothing or no
        // meta; if both are missing the next line fails the download.
        String url = info != null && info.meta != null ? info.meta.downloadURI : resource.getDownloadUri();
        if (url == null) {
            throw new SmartDriveException(ErrorType.NETWORK_RESPONSE_NOT_FOUND, "No download URL for " + resource.getResourceId());
        }
        // The eTag returned by the download is stored as synced and also returned to the caller.
        String eTag = communicator.download(url, target);
        ResourceHelper.markResourceSyncedStatus(resolver(), resource.getResourceId(), eTag, accountId);
        return eTag;
    }

    @Override
    public ResponsePagedSearch performFileSearch(String searchPhrase, String folderResourceId) throws SmartDriveException {
        // Joins a name match and an ancestor condition on the folder with and, and sends the
        // result as the query body.
        Object query = and(match("ui:fs", "name", searchPhrase), ancestor(folderResourceId, false)).getNode();
        return communicator.performOperation(new JsonOperation<>("search?option=props&sort=name&length=" + FILE_SEARCH_PAGE_SIZE + "&offset=0",
                Method.POST, null, accountId, "", query, ResponsePagedSearch.class));
    }

    @Override
    public ResponsePagedSearch performGetPhotoTimeline(int offset, int pageSize, long serverCreationTimeRangeTo) throws SmartDriveException {
        // Paging offset, page size and time bound are handed to the operation unchanged.
        return communicator.performOperation(new GetPhotoTimelineOperation(accountId, offset, pageSize, serverCreationTimeRangeTo));
    }

    @Override
    public ResponseDailyAggregation performGetDailyAggregationPhotoTimeline(long serverCreationTimeRangeTo) throws SmartDriveException {
        return communicator.performOperation(new GetDailyAggregationPhotoTimelineOperation(accountId, serverCreationTimeRangeTo));
    }

    @Override
    public ResponsePagedSearch performSearchLatestByCreationDateResource() throws SmartDriveException {
        return communicator.performOperation(new SearchLatestByCreationDateResourceOperation(accountId));
    }

    @Override
    public ShareDetail performGetShare(String resourceId) throws SmartDriveException {
        try {
            return toShareDetail(resourceId, communicator.performOperation(new ShareOperation(Method.GET, resourceId, null)));
        } catch (SmartDriveException e) {
            // A not-found answer means the resource has no share, so the caller gets null; any
            // other error is rethrown.
            if (e.getType() == ErrorType.NETWORK_RESPONSE_NOT_FOUND) {
                return null;
            }
            throw e;
        }
    }

    @Override
    public ShareDetail performCreateShare(String resourceId, String name) throws SmartDriveException {
        // ShareOperation's store hook marks the resource shared from the server's answer, and the
        // same answer is turned into the returned ShareDetail.
        return toShareDetail(resourceId, communicator.performOperation(new ShareOperation(Method.POST, resourceId, Map.of("name", name))));
    }

    /**
     * A null pin and an expiration of -1 remove pin and expiration from the share.
     */
    @Override
    public void performUpdateShare(ShareDetail shareDetail) throws SmartDriveException {
        // Collects the field names the server is asked to drop.
        List<String> remove = new ArrayList<>();
        if (shareDetail.getPin() == null) {
            remove.add("pin");
        }
        if (shareDetail.getExpirationDate() < 0) {
            remove.add("expirationMillis");
        }
        // Example: pin "1234" with expiration -1 sends pin 1234 and a null expiration, and lists
        // "expirationMillis" for removal. A null pin with a real expiration instead lists "pin"
        // and sends that expiration.
        Share update = new Share(shareDetail.getPin(), shareDetail.getExpirationDate() < 0 ? null : shareDetail.getExpirationDate(),
                new SharePermission(true, shareDetail.getWritable(), shareDetail.getWritable()));
        communicator.performOperation(new ShareOperation(Method.PATCH, shareDetail.getResourceId(),
                new UpdateShareRequestBody(update, remove.toArray(new String[0]))));
    }

    @Override
    public void performDeleteShare(String resourceId) throws SmartDriveException {
        communicator.performOperation(new ShareOperation(Method.DELETE, resourceId, null));
    }

    @Override
    public void requestDeleteShares(List<String> resourceIds) throws SmartDriveException {
        // One request per id, in list order, with null ids skipped; the first failure ends the
        // loop and leaves later ids untouched.
        for (String resourceId : resourceIds) {
            if (resourceId != null) {
                performDeleteShare(resourceId);
            }
        }
    }

    @Override
    public void performSyncShares() throws SmartDriveException {
        ResponsePagedSearch shares = communicator.performOperation(new JsonOperation<>("shares", Method.GET, null, accountId, "", null, ResponsePagedSearch.class));
        ContentValues unshared = new ContentValues();
        unshared.put(Contract.Resources.IS_SHARED, 0);
        unshared.put(Contract.Resources.SHARE_EXPIRATION, -1L);
        unshared.put(Contract.Resources.SHARE_HAS_PIN, 0);
        // The reset runs only after the listing arrives, so a failed GET changes nothing.
        // Resetting every shared row before storing the server's list leaves a resource unshared
        // when its share was removed elsewhere.
        resolver().update(Contract.getBaseResourceUri(accountId), unshared, Contract.Resources.IS_SHARED + " = 1", null);
        // A null answer leaves every resource unshared after the reset above.
        if (shares != null) {
            for (Resource resource : ToResourceConverter.convert(shares)) {
                ResourceHelper.store(resolver(), accountId, resource);
            }
        }
    }

    @Override
    public List<ResponseConnectedShare> performGetConnectedShares() throws SmartDriveException {
        ResponseConnectedShare.Listing listing = communicator.performOperation(new JsonOperation<>("connectedShare", Method.GET, null, accountId, "",
                null, ResponseConnectedShare.Listing.class));
        // A null answer becomes an empty list; otherwise the listing's own list is returned.
        return listing == null ? Collections.emptyList() : listing.connectedShares;
    }

    @Override
    public void performCreateConnectedShare(ConnectedShare connectedShare) throws SmartDriveException {
        communicator.performOperation(new CreateConnectedShareOperation(accountId, connectedShare));
    }

    @Override
    public void performUpdateConnectedShare(ConnectedShare connectedShare) throws SmartDriveException {
        communicator.performOperation(new UpdateConnectedShareOperation(accountId, connectedShare));
    }

    @Override
    public void performDeleteConnectedShares(String shareHash) throws SmartDriveException {
        // The share hash fills the id slot of the path.
        communicator.performOperation(new JsonOperation<>("connectedShare/{resourceId}", Method.DELETE, null, accountId, shareHash, null, Object.class));
    }

    private static ShareDetail toShareDetail(String resourceId, ResponseInfo.ShareElement share) {
        if (share == null) {
            return null;
        }
        // A missing expiration becomes -1, the value performUpdateShare reads as "no expiration";
        // a missing permission counts as not writable.
        return new ShareDetail(resourceId, share.shareId, share.pin, share.expirationMillis != null ? share.expirationMillis : -1L,
                share.resourcePermission != null && share.resourcePermission.getWritable());
    }

    /**
     * Stores the resource the server answers with.
     */
    private final class StoringOperation extends JsonOperation<ResponseInfo> {

        StoringOperation(String path, Method method, String resourceId, Object body) {
            super(path, method, null, accountId, resourceId, body, ResponseInfo.class);
        }

        @Override
        public void syncLocalDB(Context context, ResponseInfo response, Map<String, String> headers) {
            // A null answer stores nothing.
            if (response != null) {
                ResourceHelper.store(context.getContentResolver(), accountId, ToResourceConverter.convert(response));
            }
        }
    }

    /**
     * A call on the share of a resource; the stored resource takes the share state the server
     * answers with (none after a delete).
     */
    private final class ShareOperation extends JsonOperation<ResponseInfo.ShareElement> {

        ShareOperation(Method method, String resourceId, Object body) {
            super("resource/{resourceId}/share", method, null, accountId, resourceId, body, ResponseInfo.ShareElement.class);
        }

        @Override
        public void syncLocalDB(Context context, ResponseInfo.ShareElement share, Map<String, String> headers) {
            // A GET only reads, so the store is left as it is.
            if (getMethod() == Method.GET) {
                return;
            }
            ContentValues values = new ContentValues();
            // Example: DELETE stores not shared, expiration -1 and no pin, whatever the answer. A
            // POST whose answer has no expiration and hasPin true stores shared, -1 and pin.
            boolean shared = getMethod() != Method.DELETE && share != null;
            values.put(Contract.Resources.IS_SHARED, shared ? 1 : 0);
            values.put(Contract.Resources.SHARE_EXPIRATION, shared && share.expirationMillis != null ? share.expirationMillis : -1L);
            values.put(Contract.Resources.SHARE_HAS_PIN, shared && share.hasPin ? 1 : 0);
            // Updates the row of the resource id this operation was built with.
            ResourceHelper.update(context.getContentResolver(), accountId, getResourceId(), values);
        }
    }
}
