package com.meltarix.portal.android.onlinestorage.service;

import android.content.Intent;

import com.meltarix.portal.android.onlinestorage.CloudTestModule;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ShareDetail;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.event.DownloadProgressEvent;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper;
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareContext;
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareContextProvider;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.servers.RestFsServer;
import stubs.servers.StandInServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Background downloads into the account's cache, as the file screens start them.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private StandInServers servers;
    private CloudTestModule module;
    /**
     * Progress events and errors share one list, so tests cast each entry to the type they expect
     * at that position.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void on(DownloadProgressEvent event) {
        events.add(event);
    }

    @Subscribe
    public void on(SmartDriveException error) {
        events.add(error);
    }

    /** The user who taps cancel once the download runs. */
    public static final class CancelOnProgress {
        @Subscribe
        public void on(DownloadProgressEvent event) {
            // Only a progress event strictly between 0 and 100 triggers the cancel, so the
            // transfer has begun but not ended.
            if (event.getResultCode() == DownloadProgressEvent.PROGRESS && event.getProgress() > 0 && event.getProgress() < 100) {
                // Runs inside the event post of the download it stops, since the download runs on
                // this same thread.
                DownloadService.stopAsyncDownload();
            }
        }
    }

    @Before
    public void start() throws Exception {
        servers = StandInServers.start(0);
        module = new CloudTestModule(servers, "alice@example.com", "bob@example.com");
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        servers.stop();
    }

    private OnlineStorageAccount account(String email) {
        for (OnlineStorageAccount account : module.manager.getListOfAccounts()) {
            if (account.getLoginName().equals(email)) {
                return account;
            }
        }
        throw new AssertionError(email);
    }

    private Resource synced(OnlineStorageAccount account, String id) throws Exception {
        // Syncs the root folder so the new server file is in the local store before it is read.
        account.getRestFsClient().performResourceSync(null, RestFsServer.ROOT, null);
        return new ResourceHelper(module.app).getResourceById(id, account.getAccountId());
    }

    /** What Android does with the started service: one intent handled on the service's thread. */
    private File download(AccountId accountId, Resource resource) {
        // Returns the target file before anything is downloaded; the file is filled only by the
        // onHandleIntent call below.
        File target = DownloadService.startAsyncDownload(module.app, accountId, resource, RestFsServer.ROOT);
        Intent started = shadowOf(module.app).getNextStartedService();
        Robolectric.buildService(DownloadService.class, started).create().get().onHandleIntent(started);
        return target;
    }

    @Test
    public void downloadsAResourceIntoTheCacheAndMarksItSynced() throws Exception {
        OnlineStorageAccount alice = account("alice@example.com");
        // The 8 bytes of this text are the file size checked on the STARTED event.
        String id = servers.restFs.addFile("alice@example.com", RestFsServer.ROOT, "notes.txt", "text/plain",
                "my notes".getBytes(StandardCharsets.UTF_8), 1L, 0);
        Resource notes = synced(alice, id);

        File target = download(alice.getAccountId(), notes);

        assertEquals("my notes", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        assertTrue(target.getPath().startsWith(com.meltarix.portal.android.onlinestorage.utils.FileUtils
                .getResourceCacheDirectory(alice.getAccountId()).getPath()));
        // After a complete download, the stored resource's synced ETag matches the ETag it had on
        // the server.
        assertEquals(notes.getETag(), new ResourceHelper(module.app).getResourceById(id, alice.getAccountId()).getSyncedETag());
        // what the download progress dialog follows
        DownloadProgressEvent started = (DownloadProgressEvent) events.get(0);
        assertEquals(DownloadService.UNIQUE_ID_OF_DOWNLOAD_SERVICE_PROGRESS, started.getIdInTable());
        assertEquals(DownloadProgressEvent.STARTED, started.getResultCode());
        assertEquals(8L, started.getFileSize());
        // The event before the last one is the 100 percent progress; the last one is FINISHED.
        assertEquals(100, ((DownloadProgressEvent) events.get(events.size() - 2)).getProgress());
        assertEquals(DownloadProgressEvent.FINISHED, ((DownloadProgressEvent) events.get(events.size() - 1)).getResultCode());
    }

    @Test
    public void aResourceOfAnotherUsersShareComesThroughTheShareWithItsPin() throws Exception {
        OnlineStorageAccount bob = account("bob@example.com");
        String id = servers.restFs.addFile("bob@example.com", RestFsServer.ROOT, "shared.txt", "text/plain",
                "for alice".getBytes(StandardCharsets.UTF_8), 1L, 0);
        Resource shared = synced(bob, id);
        ShareDetail share = bob.getRestFsClient().performCreateShare(id, "shared.txt");
        bob.getRestFsClient().performUpdateShare(new ShareDetail(id, share.getShareId(), "1234", -1, false));
        // Switches to the first account, so the second account's file is reached only through the
        // share.
        module.manager.selectAccount(account("alice@example.com").getAccountId());
        // the hash as bob's share link carries it
        String hash = new ObjectMapper().readTree(new URL(servers.baseUrl() + "restfs/bob@example.com/resource/" + id))
                .findValue("shareHash").asText();
        // The owner part is "@" plus the owner's service id, the same form the share links take in
        // SharesScreensTest.
        ExternalShareContext context = new ExternalShareContext("@" + servers.restFs.osServiceId("bob@example.com"), hash);
        // The provider is reached through a field of a fresh service instance; the download below
        // finds the pin only if the built service uses this same provider.
        ExternalShareContextProvider shares = new DownloadService().externalShareContextLookup;
        shares.addExternalShare(context, "1234");
        // Ties the synced resource to the share context, so its download goes through the share.
        shares.addExternalResources(Collections.singletonList(shared), context);

        File target = download(account("alice@example.com").getAccountId(), shared);

        assertEquals("for alice", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));

        // Registering the same context again with a wrong pin replaces the pin the next download
        // sends, which is why that download fails.
        shares.addExternalShare(context, "0000");
        download(account("alice@example.com").getAccountId(), shared);
        // A forbidden response is posted as a SmartDriveException just before the FAILED progress
        // event.
        assertEquals(ErrorType.NETWORK_RESPONSE_FORBIDDEN, ((SmartDriveException) events.get(events.size() - 2)).getType());
        assertEquals(DownloadProgressEvent.FAILED, ((DownloadProgressEvent) events.get(events.size() - 1)).getResultCode());
    }

    @Test
    public void aCancelledDownloadLeavesNoFileAndNoError() throws Exception {
        OnlineStorageAccount alice = account("alice@example.com");
        String id = servers.restFs.addFile("alice@example.com", RestFsServer.ROOT, "big.bin", "application/octet-stream",
                new byte[300_000], 1L, 0);
        Resource big = synced(alice, id);
        CancelOnProgress user = new CancelOnProgress();
        EventBus.getDefault().register(user);

        File target = download(alice.getAccountId(), big);
        // Unregistered at once, so the cancelling subscriber cannot act on later events.
        EventBus.getDefault().unregister(user);

        assertFalse(target.exists());
        assertFalse(events.stream().anyMatch(e -> e instanceof SmartDriveException));
    }
}
