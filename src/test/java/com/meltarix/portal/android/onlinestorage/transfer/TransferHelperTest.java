package com.meltarix.portal.android.onlinestorage.transfer;

import android.app.DownloadManager;
import android.content.Context;

import com.meltarix.portal.android.onlinestorage.CloudTestModule;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.Collections;

import stubs.servers.RestFsServer;
import stubs.servers.StandInServers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Saving cloud files in the device's Downloads through Android's download manager.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferHelperTest {

    private StandInServers servers;
    private CloudTestModule module;

    @Before
    public void start() throws Exception {
        servers = StandInServers.start(0);
        module = new CloudTestModule(servers, "alice@example.com");
    }

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void handsTheFilesCurrentDownloadUrlToTheDownloadManager() throws Exception {
        OnlineStorageAccount alice = module.manager.getSelectedAccount();
        String id = servers.restFs.addFile("alice@example.com", RestFsServer.ROOT, "report.pdf", "application/pdf", new byte[7], 1L, 0);
        // The sync pulls the server's listing of the root into the local store so that
        // ResourceHelper can look the new file up by its id on the next line.
        alice.getRestFsClient().performResourceSync(null, RestFsServer.ROOT, null);
        Resource report = new ResourceHelper(module.app).getResourceById(id, alice.getAccountId());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) module.app.getSystemService(Context.DOWNLOAD_SERVICE));

        new TransferHelper(module.app, module.manager).startDownload(Collections.singleton(report));
        // The request may be handed over off the test thread, so this polls up to 100 times at 20
        // ms each, about two seconds in all, and stops as soon as one request is recorded.
        for (int i = 0; i < 100 && downloads.getRequestCount() == 0; i++) {
            Thread.sleep(20);
        }

        assertEquals(1, downloads.getRequestCount());
        // Index getRequestCount() - 1 is the newest request, which after the count check above is
        // also the only one.
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(downloads.getRequestCount() - 1));
        assertEquals(servers.baseUrl() + "restfs/alice@example.com/download/" + id, request.getUri().toString());
        assertEquals("report.pdf", request.getTitle().toString());
    }
}
