/*
 * Walks the host app's entry points into the cloud module: a module link intent, the tab's drawer
 * toggle and selected account, the host settings entry that opens the cloud settings, account
 * removal, and the storage bonus job that a sign-in schedules. Each test signs accounts in on the
 * local servers first. The bonus test runs the scheduled request through reflection, as the job
 * library would. It then clears all requests and starts FileModule again, to show that a later
 * start does not schedule the bonus once more. waitFor drains the main looper between checks.
 */
package com.meltarix.portal.android.onlinestorage.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.meltarix.portal.MailApplication;
import com.meltarix.portal.account.Account;
import com.meltarix.portal.android.onlinestorage.fragment.DeleteAccountConfirmationFragment;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.jobs.IncreaseQuotaJob;
import com.meltarix.portal.android.onlinestorage.jobs.ModuleJobCreator;
import com.meltarix.portal.android.onlinestorage.jobs.ModuleJobScheduler;
import com.meltarix.portal.android.onlinestorage.preferences.SettingsActivity;
import com.meltarix.portal.android.onlinestorage.preferences.autoupload.AutouploadPreferencesActivity;
import com.meltarix.portal.android.onlinestorage.preferences.general.GeneralPreferenceFragment;
import com.meltarix.portal.network.SignedInAccount;
import com.meltarix.portal.ui.HostActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.Scanner;
import java.util.List;
import java.util.stream.Collectors;
import java.util.function.BooleanSupplier;

import de.web.mobile.android.mail.R;
import stubs.servers.StandInServers;

/**
 * The host's joins to the cloud module as a user reaches them: a module link, the tab's drawer
 * toggle and account, the module's settings in the host's, the account removal and the storage
 * bonus after a sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HostJoinsTest {

    /**
     * The Robolectric application, cast to the host's MailApplication so its host API can be
     * reached.
     */
    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private final StandInServers servers = StandInServers.start(0);

    /**
     * The servers field initializer can throw a checked exception, so the constructor must declare
     * it.
     */
    public HostJoinsTest() throws Exception {
    }

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void aModuleLinkOpensTheAutoUploadSettingsAndTheTabTakesTheDrawerAndTheHostsAccount() throws Exception {
        SignedInAccount.create(servers, "ann@brand1.example");
        SignedInAccount.create(servers, "ben@brand1.example");
        // The link's data names the target activity class under the pcl scheme, and the intent is
        // aimed at HostActivity, which starts that activity.
        Intent link = new Intent("info.layer.direct.module.link",
                Uri.parse("pcl://" + AutouploadPreferencesActivity.class.getName())).setClass(app, HostActivity.class);

        HostActivity activity = Robolectric.buildActivity(HostActivity.class, link).setup().get();

        assertEquals(AutouploadPreferencesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The toolbar shows the drawer toggle, so the tab took over the drawer.
        assertEquals("Open navigation", ((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationContentDescription());
        // the newest sign-in became the module's account; the tab follows the host's
        assertEquals("ann@brand1.example", ComponentProvider.getApplicationComponent().getOnlineStorageAccountManager()
                .getSelectedAccount().getLoginName());
    }

    @Test
    public void theHostsSettingsOpenTheCloudSettingsWhichRemoveTheSelectedAccount() throws Exception {
        Account account = SignedInAccount.create(servers, "cai@brand1.example");
        com.meltarix.portal.ui.settings.SettingsActivity settings =
                Robolectric.buildActivity(com.meltarix.portal.ui.settings.SettingsActivity.class).setup().get();
        ViewGroup entries = settings.findViewById(R.id.settings_entries);
        // Clicks every direct child of the settings list that is a TextView reading "Cloud
        // settings".
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (entries.getChildAt(i) instanceof TextView && "Cloud settings".equals(((TextView) entries.getChildAt(i)).getText().toString())) {
                entries.getChildAt(i).performClick();
            }
        }
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());

        SettingsActivity cloud = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
        GeneralPreferenceFragment general = (GeneralPreferenceFragment) cloud.getSupportFragmentManager().findFragmentByTag(GeneralPreferenceFragment.TAG);
        Preference remove = general.findPreference("delete_account");
        // The remove entry's summary shows the selected account's login name.
        assertEquals("cai@brand1.example", remove.getSummary());
        remove.performClick();
        // Lets the confirmation dialog fragment be shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) general.getChildFragmentManager().findFragmentByTag(DeleteAccountConfirmationFragment.TAG);
        ((android.app.AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The removal is complete once the host lists no accounts.
        waitFor(() -> app.getHostApi().getAccountsList().isEmpty());
    }

    @Test
    public void aSignInSchedulesTheStorageBonusOnceWhichALaterStartDoesNotScheduleAgain() throws Exception {
        String uid = SignedInAccount.create(servers, "dan@brand1.example").getUuid();
        List<JobRequest> scheduled = bonusJobs(uid);
        assertEquals(1, scheduled.size());

        // as the job manager runs it
        Constructor<Job.Params> params = Job.Params.class.getDeclaredConstructor(JobRequest.class, Bundle.class);
        params.setAccessible(true);
        Job job = new ModuleJobCreator().create(IncreaseQuotaJob.TAG);
        java.lang.reflect.Method run = Job.class.getDeclaredMethod("onRunJob", Job.Params.class);
        run.setAccessible(true);
        assertEquals(Job.Result.SUCCESS, run.invoke(job, params.newInstance(scheduled.get(0), null)));
        String userinfo = new Scanner(new URL(servers.baseUrl() + "restfs/dan@brand1.example/userinfo").openStream()).useDelimiter("\\A").next();
        // 3L << 30 is 3,221,225,472 bytes, the total after the bonus.
        assertTrue(userinfo, userinfo.contains("\"totalBytes\":" + (3L << 30)));

        // Clears every request, so any bonus request found afterwards was scheduled by the next
        // start.
        JobManager.instance().cancelAll();
        new FileModule(false).onCreate(app, app.getHostApi(), true);
        // The Glide cache clean-up request appearing shows that the start's scheduling has run
        // before the bonus check.
        waitFor(() -> !JobManager.instance().getAllJobRequestsForTag(ModuleJobScheduler.GLIDE_DISK_CACHE_CLEAN_UP_TAG).isEmpty());
        assertTrue(bonusJobs(uid).isEmpty());
    }

    /** The job manager keeps its requests across the tests of this run. */
    private static List<JobRequest> bonusJobs(String uid) {
        // getString falls back to "", so a request without a uid is never matched by the account's
        // uid.
        return JobManager.instance().getAllJobRequestsForTag(IncreaseQuotaJob.TAG).stream()
                .filter(request -> uid.equals(request.getExtras().getString(IncreaseQuotaJob.ACCOUNT_UID_KEY, ""))).collect(Collectors.toList());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about 5 s.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
