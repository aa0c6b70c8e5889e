/*
 * Drives single uploads through the transfer queue. Each test enqueues a file for the signed-in
 * account, wraps the next queued upload in an UploadItem and runs it, then reads the stored status
 * of the newest queue row straight from the transfers database. The first test checks that a
 * manual upload to a folder returns no error, is marked finished, appears in the folder after a
 * sync and records one tracking pixel. The second checks that a missing source fails as UNKNOWN
 * and that an upload to the auto-backup target returns no error yet ends cancelled.
 */
package com.meltarix.portal.android.onlinestorage.transfer.service;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.meltarix.portal.android.onlinestorage.CloudTestModule;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.SortOrder;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper;
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection;
import com.meltarix.portal.android.onlinestorage.transfer.TransferQueueHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.stream.Collectors;

import stubs.servers.RestFsServer;
import stubs.servers.StandInServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * One queued upload and what becomes of its queue item.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadItemTest {

    private StandInServers servers;
    private CloudTestModule module;
    private OnlineStorageAccount alice;
    private TransferQueueHelper queue;

    @Before
    public void start() throws Exception {
        servers = StandInServers.start(0);
        module = new CloudTestModule(servers, "alice@example.com");
        alice = module.manager.getSelectedAccount();
        queue = ComponentProvider.getApplicationComponent().getTransferQueueHelper();
    }

    @After
    public void stop() {
        servers.stop();
    }

    /**
     * Enqueues one upload and runs whatever the queue hands out next for the account, which the
     * tests expect to be the item just added; it returns the ErrorType that UploadItem.upload
     * reports, and the tests treat null as success.
     */
    private ErrorType upload(String target, File source) {
        // The size is read from the file; for a file that does not exist, File.length() is 0, as
        // in the vanished-source case below.
        queue.enqueueUpload(alice.getAccountId(), target, Uri.fromFile(source), source.getName(), source.length());
        return new UploadItem(queue.nextQueuedUpload(alice.getAccountId())).upload();
    }

    /**
     * Opens the transfers database directly and returns the status of the row with the highest
     * _id, the transfer enqueued last; on an empty table longForQuery throws rather than returning
     * a default, and finally closes the database either way.
     */
    private long status() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(module.app.getDatabasePath("onlinestorage_transfers.db").getPath(), null, 0);
        try {
            return DatabaseUtils.longForQuery(db, "SELECT status FROM transfer_queue ORDER BY _id DESC LIMIT 1", null);
        } finally {
            db.close();
        }
    }

    @Test
    public void aManualUploadArrivesInItsFolder() throws Exception {
        String docs = servers.restFs.addFolder("alice@example.com", RestFsServer.ROOT, "Docs");
        File letter = new File(module.app.getFilesDir(), "letter.txt");
        Files.write(letter.toPath(), "Dear Bob".getBytes());

        assertNull(upload(docs, letter));

        assertEquals(TransferQueueHelper.STATUS_FINISHED, status());
        alice.getRestFsClient().performResourceSync(null, docs, null);
        // Children are listed sorted by name and reduced to names, so this checks that the folder
        // holds exactly one entry, the uploaded file.
        assertEquals(Collections.singletonList("letter.txt"), new ResourceHelper(module.app).getChildren(alice.getAccountId(), docs,
                SortOrder.NAME_ASC).stream().map(r -> r.getName()).collect(Collectors.toList()));
        // Exactly one tracking pixel is expected, the one for a new manual document upload.
        assertEquals(Collections.singletonList(TrackerSection.SHARE_UPLOAD_NEW_MANUAL_DOCUMENT.name()),
                ComponentProvider.getApplicationComponent().getTracker().getPixels());
    }

    @Test
    public void aVanishedSourceFailsAndAnAutoUploadIsDroppedOnceAutoUploadIsOff() throws Exception {
        // gone.jpg is never written, so the source is missing; the upload reports UNKNOWN and the
        // row is marked failed.
        assertEquals(ErrorType.UNKNOWN, upload(RestFsServer.ROOT, new File(module.app.getFilesDir(), "gone.jpg")));
        assertEquals(TransferQueueHelper.STATUS_FAILED, status());

        File photo = new File(module.app.getFilesDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[3]);
        // A real file sent to the auto-backup target returns no error, yet its row ends cancelled
        // rather than finished, so only status() tells this outcome apart from a successful
        // upload.
        assertNull(upload(UploadRepository.AUTOBACKUP_TARGET, photo));
        assertEquals(TransferQueueHelper.STATUS_CANCELLED, status());
    }
}
