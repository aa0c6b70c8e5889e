/*
 * Runs the storage bonus job once by hand against local servers and checks what it leaves behind.
 * The run helper puts an account uid into the request extras, builds the library's Params by
 * reflection and calls onRunJob on a job made by ModuleJobCreator. The test then reads the
 * account's userinfo from the server and the account's done flag, and finally runs the job with an
 * empty uid.
 */
package com.meltarix.portal.android.onlinestorage.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.meltarix.portal.android.onlinestorage.CloudTestModule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.Scanner;

import stubs.servers.StandInServers;

/**
 * The storage bonus job as evernote's JobManager runs it, made by ModuleJobCreator.
 */
@RunWith(RobolectricTestRunner.class)
public class IncreaseQuotaJobTest {

    private final StandInServers servers;

    public IncreaseQuotaJobTest() throws Exception {
        // JUnit makes a new instance for each test method, so each test gets its own servers, and
        // stop() shuts them after it.
        servers = StandInServers.start(0);
    }

    @After
    public void stop() {
        servers.stop();
    }

    private static Job.Result run(String accountUid) throws Exception {
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString(IncreaseQuotaJob.ACCOUNT_UID_KEY, accountUid);
        JobRequest request = new JobRequest.Builder(IncreaseQuotaJob.TAG).setExtras(extras).startNow().build();
        // the job library makes Params itself
        Constructor<Job.Params> params = Job.Params.class.getDeclaredConstructor(JobRequest.class, Bundle.class);
        // The Params constructor is not public, so it must be made accessible before newInstance;
        // the Bundle argument is passed as null.
        params.setAccessible(true);
        // The test sits in the job's package, so the protected onRunJob is reachable through the
        // cast.
        return ((IncreaseQuotaJob) new ModuleJobCreator().create(IncreaseQuotaJob.TAG)).onRunJob(params.newInstance(request, null));
    }

    @Test
    public void grantsTheStorageBonusOnceAndFailsWithoutAnAccount() throws Exception {
        CloudTestModule module = new CloudTestModule(servers, "quinn@example.com");
        // Sets up the job library's JobManager for the test app before the job is built and run.
        JobManager.create(module.app);

        assertEquals(Job.Result.SUCCESS, run(module.manager.getSelectedAccountId().getValue()));
        String userinfo = new Scanner(new URL(servers.baseUrl() + "restfs/quinn@example.com/userinfo").openStream()).useDelimiter("\\A").next();
        // 3L << 30 is 3 × 1,073,741,824 = 3,221,225,472 bytes, the total the server must report
        // after the bonus.
        assertTrue(userinfo, userinfo.contains("\"totalBytes\":" + (3L << 30)));
        assertTrue(module.manager.getAccount(module.manager.getSelectedAccountId()).isIncreaseQuotaCallDone());

        // An empty uid names no account, so the same job reports FAILURE.
        assertEquals(Job.Result.FAILURE, run(""));
    }
}
