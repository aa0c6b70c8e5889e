/*
 * Drives the media auto backup end to end under Robolectric. A content provider registered under
 * the MediaStore authority holds the camera rows, and a backup_folder row marks the camera folder
 * as chosen. startMediaBackup scans and may start an upload service. backup() waits for that
 * service's intent, runs BulkUploadService by hand, and polls the transfer database until no entry
 * has status 0 or 1. backedUp() syncs the server's root and its "Auto backup" folder and returns
 * the file names. Setup registers the provider, sets the backup account and grants read permission
 * before any scan runs.
 */
package com.meltarix.portal.android.onlinestorage.mediabackup;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import com.meltarix.portal.android.onlinestorage.CloudTestModule;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.SortOrder;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper;
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection;
import com.meltarix.portal.android.onlinestorage.transfer.service.BulkUploadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import stubs.providers.MediaStoreStandIn;
import stubs.servers.RestFsServer;
import stubs.servers.StandInServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The auto backup: new pictures and videos of the chosen device folders go to the backup
 * account's backup folder.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaUploaderTest {

    private StandInServers servers;
    private CloudTestModule module;
    private OnlineStorageAccount alice;
    private File camera;

    @Before
    public void start() throws Exception {
        servers = StandInServers.start(0);
        module = new CloudTestModule(servers, "alice@example.com");
        // Registers the provider under its authority so the inserts in take() and the scan's
        // queries reach it.
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStoreStandIn.AUTHORITY);
        alice = module.manager.getSelectedAccount();
        module.manager.setAutobackupAccount(alice.getAccountId());
        shadowOf(module.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        camera = new File(module.app.getFilesDir(), "DCIM/Camera");
        // Asserted so a failed create stops setup before take() writes files into a folder that is
        // not there.
        assertTrue(camera.mkdirs());
        // the folder the user chose in the auto-upload settings
        SyncDatabaseHelper folders = new SyncDatabaseHelper(module.app);
        // The bucketId "77" must equal the bucket_id that take() writes on each row, or the scan
        // skips the media; the trailing 1 enables the folder.
        folders.getWritableDatabase().execSQL("INSERT INTO backup_folder (bucketId, path, name, enabled) VALUES (?, ?, ?, 1)",
                new Object[]{"77", camera.getPath(), "Camera"});
        folders.close();
    }

    @After
    public void stop() {
        servers.stop();
    }

    /** A picture or video the camera took: the file and its MediaStore row. */
    private void take(Uri media, String name, int bytes) throws Exception {
        File file = new File(camera, name);
        // Writes that many zero bytes; a size of 0 gives the empty file that the first test
        // expects to be left out.
        Files.write(file.toPath(), new byte[bytes]);
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.Images.ImageColumns.DATE_TAKEN, 1_700_000_000_000L);
        // Written as a raw column name; its value ties the row to the backup_folder row inserted
        // in start().
        row.put("bucket_id", "77");
        module.app.getContentResolver().insert(media, row);
    }

    /** The scan, then what Android does with the upload service it starts. */
    private void backup() throws Exception {
        new MediaUploader().startMediaBackup(module.app);
        Intent started = null;
        // Polls up to 100 times, 20 ms apart (about 2 s), until a started service shows up; if
        // none does, started stays null and nothing is run.
        for (int i = 0; i < 100 && (started = shadowOf(module.app).getNextStartedService()) == null; i++) {
            Thread.sleep(20);
        }
        if (started != null) {
            // Robolectric does not run started services on its own, so the service is built from
            // the captured intent and given one start command with startId 1.
            Robolectric.buildService(BulkUploadService.class, started).create().startCommand(0, 1);
            // Up to 200 polls of 20 ms, about 4 s, for the uploads to finish.
            for (int i = 0; i < 200 && !queueIdle(); i++) {
                Thread.sleep(20);
            }
        }
    }

    private boolean queueIdle() {
        // Opens the transfer database again on each poll and closes it in finally; the flag 0 is
        // OPEN_READWRITE.
        SQLiteDatabase queue = SQLiteDatabase.openDatabase(module.app.getDatabasePath("onlinestorage_transfers.db").getPath(), null, 0);
        try {
            // Idle means no entry is left with status 0 or 1, the two values this poll counts as
            // unfinished.
            return android.database.DatabaseUtils.queryNumEntries(queue, "transfer_queue", "status IN (0, 1)") == 0;
        } finally {
            queue.close();
        }
    }

    private List<String> backedUp() throws Exception {
        ResourceHelper resources = new ResourceHelper(module.app);
        // The root is synced first so the local resource list can contain the backup folder.
        alice.getRestFsClient().performResourceSync(null, RestFsServer.ROOT, null);
        for (Resource folder : resources.getChildren(alice.getAccountId(), RestFsServer.ROOT, SortOrder.NAME_ASC)) {
            if (folder.getName().equals("Auto backup")) {
                alice.getRestFsClient().performResourceSync(null, folder.getResourceId(), null);
                return resources.getChildren(alice.getAccountId(), folder.getResourceId(), SortOrder.NAME_ASC).stream()
                        .map(Resource::getName).collect(Collectors.toList());
            }
        }
        // An empty list when the root has no folder named "Auto backup".
        return new ArrayList<>();
    }

    @Test
    public void uploadsTheNewPicturesAndVideosOfTheChosenFolders() throws Exception {
        take(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "a.jpg", 3);
        take(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "empty.jpg", 0);
        take(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "v.mp4", 5);

        backup();

        // The 0-byte empty.jpg is not uploaded; the names come back sorted by NAME_ASC.
        assertEquals(Arrays.asList("a.jpg", "v.mp4"), backedUp());
        // The first two tracker pixels count one 3-byte photo and one 5-byte video, so the empty
        // file is counted in neither.
        assertEquals(Arrays.asList(TrackerSection.INITIAL_UPLOAD_PHOTOS + "?count=1&size=3", TrackerSection.INITIAL_UPLOAD_VIDEOS + "?count=1&size=5"),
                ComponentProvider.getApplicationComponent().getTracker().getPixels().subList(0, 2));
    }

    @Test
    public void aLaterScanOffersOnlyWhatIsNewAndNoPermissionSwitchesBackupOff() throws Exception {
        take(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "a.jpg", 3);
        backup();
        take(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "b.jpg", 4);
        backup();
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), backedUp());
        // A third scan with nothing new starts no service.
        backup();
        assertNull(shadowOf(module.app).getNextStartedService());

        // With the permission denied, the next scan turns auto upload off, and c.jpg stays on the
        // device.
        shadowOf(module.app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        take(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "c.jpg", 4);
        backup();
        assertFalse(ComponentProvider.getApplicationComponent().getAutoUploadManager().isAutoUploadEnabled());
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), backedUp());
    }
}
