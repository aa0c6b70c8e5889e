/*
 * Tests FullRestFSClientImpl against a RestFsServer registered on a local HttpServer, with a
 * SmartDriveCommunicator for one account pointed at it. Each test runs client calls and checks
 * either the server's answers or what they left in the local store, read through ResourceHelper,
 * UserInfoStore or the share queries. Helpers upload files from the cache directory, list child
 * names sorted by name, and turn a thrown SmartDriveException into its ErrorType. A new server and
 * client are made before each test, and the server is stopped after it.
 */
package com.meltarix.portal.android.onlinestorage.business;

import android.app.Application;

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.ExponentialBackoff;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.SortOrder;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.converter.ToResourceConverter;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ConnectedShare;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResponseConnectedShare;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResponsePagedSearch;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ShareDetail;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.UserInfoStore;
import com.meltarix.portal.android.onlinestorage.search.DailyAggregationResponseConverter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stubs.servers.RestFsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class FullRestFSClientImplTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 86_400_000L;

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * The same name appears in the client's URI and as the owner given to restFs.addFile, so the
     * client and the direct setup use one account.
     */
    private final AccountId accountId = new AccountId("alice");
    private final RestFsServer restFs = new RestFsServer();
    private final ResourceHelper store = new ResourceHelper(context);
    private HttpServer server;
    private FullRestFSClientImpl client;

    interface Call {
        void run() throws Exception;
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress reads back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        restFs.register(server, "/restfs/");
        server.start();
        Contract.initBaseUris(context);
        String uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/restfs/alice/";
        client = new FullRestFSClientImpl(new SmartDriveCommunicator(context, accountId, null, uri, new ExponentialBackoff(10, 10),
                SmartDriveCommunicator.OkHttpCreator.createOkHttpClient(context)));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private List<String> names(String parentId) {
        // NAME_ASC puts a.txt before Docs, so the order ignores case.
        return store.getChildren(accountId, parentId, SortOrder.NAME_ASC).stream().map(Resource::getName).collect(Collectors.toList());
    }

    private String upload(String parentId, String name, String content) throws Exception {
        File file = new File(context.getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        // Writes the content to a cache file of that name and returns the id the upload reports.
        return client.performUpload(parentId, file, name).id;
    }

    private static ErrorType errorOf(Call call) {
        try {
            call.run();
        } catch (SmartDriveException e) {
            return e.getType();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // fail throws, so the return after it is never reached; Java still requires one.
        fail("no error");
        return null;
    }

    @Test
    public void listsRenamesMovesTrashesAndDeletesThroughTheStore() throws Exception {
        String docs = client.performCreateFolder("root", "Docs").id;
        String note = upload(docs, "b.txt", "note");
        upload("root", "a.txt", "x");
        // The sync fills the local store with root's children, which names reads.
        client.performResourceSync("", "root", null);
        assertEquals(Arrays.asList("a.txt", "Docs"), names("root"));

        client.performRename(note, docs, "c.txt");
        client.performMove(docs, new String[]{note}, "root");
        // No sync runs between rename, move and this check, so both calls update the local store
        // themselves; the order a, c, Docs again ignores case.
        assertEquals(Arrays.asList("a.txt", "c.txt", "Docs"), names("root"));

        client.performMoveToTrash("root", new String[]{note});
        client.performResourceSync("", "trash", null);
        assertEquals(Arrays.asList("c.txt"), names("trash"));
        client.performDeleteFromTrash(note);
        client.performResourceSync("", "trash", null);
        assertEquals(new ArrayList<String>(), names("trash"));
    }

    @Test
    public void downloadsWhatWasUploadedAndMarksItSynced() throws Exception {
        String id = upload("root", "photo.jpg", "pixels");
        File target = new File(context.getCacheDir(), "download/photo.jpg");

        // The resource is taken from the store right after the upload, without a sync.
        String eTag = client.performDownload(store.getResourceById(id, accountId), target);

        assertEquals("pixels", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        // The ETag the download returns is the one stored as synced.
        assertEquals(eTag, store.getResourceById(id, accountId).getSyncedETag());
    }

    @Test
    public void serverRefusalsBecomeErrorTypes() throws Exception {
        String docs = client.performCreateFolder("root", "Docs").id;
        String a = upload(docs, "a.txt", "1");
        upload(docs, "b.txt", "2");

        // b.txt already exists in Docs, so renaming a.txt to B.txt conflicts: names clash without
        // regard to case, as docs does with Docs below.
        assertEquals(ErrorType.GENERAL_FILE_NAME_CONFLICT, errorOf(() -> client.performRename(a, docs, "B.txt")));
        assertEquals(ErrorType.GENERAL_DUPLICATE_FOLDER, errorOf(() -> client.performCreateFolder("root", "docs")));
        assertEquals(ErrorType.GENERAL_NAME_NOT_VALID, errorOf(() -> client.performCreateFolder("root", "a/b")));
        assertEquals(ErrorType.NETWORK_RESPONSE_NOT_FOUND, errorOf(() -> client.performResourceSync("", "gone", null)));
        // Stopping the server only after every call that needs it turns the last sync into a
        // network failure; stopServer stops it again after the test.
        server.stop(0);
        assertTrue(errorOf(() -> client.performResourceSync("", "root", null)).isNetworkException());
    }

    @Test
    public void searchFindsNamesBelowTheFolderOnly() throws Exception {
        String docs = client.performCreateFolder("root", "Docs").id;
        upload(docs, "Report 2023.pdf", "1");
        upload(docs, "notes.txt", "2");
        upload("root", "report.pdf", "3");

        List<Resource> hits = ToResourceConverter.convert(client.performFileSearch("report", docs));

        // Only the PDF in Docs matches: notes.txt lacks the term, report.pdf lies in root outside
        // the searched folder, and the match ignores case.
        assertEquals(Arrays.asList("Report 2023.pdf"), hits.stream().map(Resource::getName).collect(Collectors.toList()));
    }

    @Test
    public void photoTimelinePagesNewestFirstAndCountsPerDay() throws Exception {
        // Of these six files the trashed one, the text file and icon.png, which differs from the
        // other root images only in its last argument, stay out of the timeline, leaving old.jpg,
        // new.jpg and new2.mp4.
        restFs.addFile("alice", "root", "old.jpg", "image/jpeg", new byte[3], 10 * DAY, 800);
        restFs.addFile("alice", "root", "new.jpg", "image/jpeg", new byte[3], 12 * DAY + 5, 800);
        restFs.addFile("alice", "root", "new2.mp4", "video/mp4", new byte[3], 12 * DAY + 9, 800);
        restFs.addFile("alice", "root", "icon.png", "image/png", new byte[3], 12 * DAY, 50);
        restFs.addFile("alice", "trash", "binned.jpg", "image/jpeg", new byte[3], 11 * DAY, 800);
        restFs.addFile("alice", "root", "text.txt", "text/plain", new byte[3], 11 * DAY, 0);
        // A bound one second past the current time, so every added file, stamped only days after
        // the epoch, lies before it.
        long now = System.currentTimeMillis() + 1000;

        // Newest first, the three hits are new2.mp4, new.jpg and old.jpg; the arguments 1 and 2
        // return the last two of them.
        ResponsePagedSearch page = client.performGetPhotoTimeline(1, 2, now);
        Map<Date, Integer> days = new DailyAggregationResponseConverter()
                .convertResponseToDailyAggregation(client.performGetDailyAggregationPhotoTimeline(now));

        assertEquals(3, page.hitCount);
        assertEquals(Arrays.asList("new.jpg", "old.jpg"), ToResourceConverter.convert(page.results).stream().map(Resource::getName).collect(Collectors.toList()));
        // Per day, newest first: 12 × DAY holds new.jpg at +5 ms and new2.mp4 at +9 ms, 10 × DAY
        // holds old.jpg, and day 11 has nothing left to count.
        assertEquals(Arrays.asList(2, 1), new ArrayList<>(days.values()));
        assertEquals(12 * DAY, days.keySet().iterator().next().getTime());
        assertEquals("new2.mp4", client.performSearchLatestByCreationDateResource().results.get(0).info.name);
    }

    @Test
    public void ownSharesAreCreatedChangedSyncedAndStopped() throws Exception {
        String id = upload("root", "a.txt", "x");
        assertNull(client.performGetShare(id));

        ShareDetail created = client.performCreateShare(id, "a.txt");
        // Keeps the created share's id and replaces the other values; reading the share back has
        // to equal this object.
        ShareDetail changed = new ShareDetail(id, created.getShareId(), "1234", 4_000_000_000_000L, true);
        client.performUpdateShare(changed);
        assertEquals(changed, client.performGetShare(id));

        client.performSyncShares();
        // Syncing shares stores the resource's share locally as active.
        assertEquals(id, store.queryAllActiveShares(accountId, context.getContentResolver()).get(0).getResourceId());

        // A null entry sits beside the id; the call still removes the share, and the stored
        // resource stops being shared.
        client.requestDeleteShares(Arrays.asList(id, null));
        assertNull(client.performGetShare(id));
        assertFalse(store.getResourceById(id, accountId).isShared());
    }

    @Test
    public void connectedSharesAreKeptUpdatedAndRemoved() throws Exception {
        ConnectedShare share = new ConnectedShare("@bob", "h1", "file", "b.txt", true, 5_000L, 1_000L, true, true, false);
        client.performCreateConnectedShare(share);
        // The update differs only in its fifth and sixth arguments, and afterwards the stored
        // share reports hasPin false and a null shareExpirationMillis.
        client.performUpdateConnectedShare(new ConnectedShare("@bob", "h1", "file", "b.txt", false, -1L, 1_000L, true, true, false));

        ResponseConnectedShare stored = client.performGetConnectedShares().get(0);
        assertEquals(Arrays.asList("@bob", "h1", false, null, true),
                Arrays.asList(stored.ownerName, stored.shareHash, stored.hasPin, stored.shareExpirationMillis, stored.permission.getDeletable()));

        client.performDeleteConnectedShares("h1");
        assertEquals(0, client.performGetConnectedShares().size());
    }

    @Test
    public void userInfoAndSystemFoldersAreStored() {
        // blockingAwait waits for the download to finish, so the stores can be read right after.
        client.getSmartDriveCommunicator().downloadUserInfosAndSystemFolders().blockingAwait();

        assertEquals(restFs.osServiceId("alice"), new UserInfoStore(context).getAccount(accountId).getOsServiceId());
        // The trash system folder is stored under the id trash with the name Trash, and root is
        // stored as a container.
        assertEquals("Trash", store.getResourceById("trash", accountId).getName());
        assertTrue(store.getResourceById("root", accountId).isContainer());
    }
}
