/*
 * Tests AccountHelper.removeAccount and getBrand against local mail, sign-in and push servers and
 * Robolectric's storage. Before removal, helpers give an account state. usePushFor registers mail
 * and news push, keysOf writes a key ring file, keep writes a marker into a named
 * SharedPreferences file, and cloudRowOf inserts a cloud resource row. The assertions then check
 * which of these are gone. The second test covers shared state: removing one account leaves
 * another's news push and the feedback store alone, and removal still completes with the servers
 * stopped.
 */
package com.meltarix.portal.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.database.MailProvider;
import com.meltarix.portal.android.mail.trackandtrace.TrackAndTraceRepo;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract;
import com.meltarix.portal.helpandfeedback.db.FeedbackDataRepository;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.magazine.preferences.MagazinePreferenceManager;
import com.meltarix.portal.magazine.push.RegisterNewsPushCommand;
import com.meltarix.portal.network.SignedInAccount;
import com.meltarix.portal.push.FirebasePushPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import stubs.servers.MailRestServer;
import stubs.servers.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class AccountHelperTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final Preferences preferences = ComponentProvider.getApplicationComponent().getPreferences();
    private final StandInServers servers = StandInServers.start(0);

    /**
     * Field initialisers such as StandInServers.start may throw checked exceptions; Java requires
     * every constructor to declare them, which this explicit constructor does.
     */
    public AccountHelperTest() throws Exception {
    }

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void removingAnAccountCleansItsRegistrationsTokenKeysAndData() throws Exception {
        Account account = SignedInAccount.create(servers, "ann@example.com");
        MailRestServer.Mailbox box = servers.mail.mailbox("ann@example.com");
        // Read before removal, because afterwards the sign-in server is asked whether this exact
        // token is still known.
        String refreshToken = account.getRefreshToken();
        usePushFor(account, box);
        File keys = keysOf(account);
        keep(TrackAndTraceRepo.storageName(account.getUuid()));
        keep(FeedbackDataRepository.STORAGE_NAME);
        Uri cloud = cloudRowOf(account);

        AccountHelper.removeAccount(context, account);

        assertNull(preferences.getAccount(account.getUuid()));
        // Only one account exists, so both the account table and the folder table must be
        // completely empty afterwards.
        assertEquals(0, count(MailProvider.getAccountUri(context)));
        assertEquals(0, count(MailProvider.getFolderUri(context)));
        assertTrue(box.mailPushers.isEmpty());
        assertTrue(box.newsPushRegistrations.isEmpty());
        // The magazine push settings are reset: push is off and the stored push account id goes
        // back to -1.
        assertFalse(new MagazinePreferenceManager().isEnabledForPush());
        assertEquals(-1, new MagazinePreferenceManager().getPushUserAccountId());
        assertFalse(servers.signIn.hasRefreshToken(refreshToken));
        // The whole per-account pgp directory must go, not just the key ring file inside it.
        assertFalse(keys.getParentFile().exists());
        assertTrue(kept(TrackAndTraceRepo.storageName(account.getUuid())).isEmpty());
        // The shared feedback store is cleared here because this was the only account; the next
        // test shows it survives while another account remains.
        assertTrue(kept(FeedbackDataRepository.STORAGE_NAME).isEmpty());
        assertEquals(0, count(cloud));
    }

    @Test
    public void anotherAccountKeepsTheNewsPushAndFeedbackAndAnUnreachableServerDoesNotStopTheRemoval() throws Exception {
        Account pushAccount = SignedInAccount.create(servers, "bo@example.com");
        Account other = SignedInAccount.create(servers, "cy@example.com");
        usePushFor(pushAccount, servers.mail.mailbox("bo@example.com"));
        keep(FeedbackDataRepository.STORAGE_NAME);

        AccountHelper.removeAccount(context, other);

        // The first account's news push registration is untouched, because the removed account is
        // not the one stored as the push user.
        assertEquals(1, servers.mail.mailbox("bo@example.com").newsPushRegistrations.size());
        assertTrue(new MagazinePreferenceManager().isEnabledForPush());
        assertFalse(kept(FeedbackDataRepository.STORAGE_NAME).isEmpty());
        // Of the two accounts, exactly one remains.
        assertEquals(1, preferences.getAccounts().length);

        servers.stop();
        // The servers are stopped, so server-side cleanup cannot succeed, yet the local removal
        // below must still go through.
        AccountHelper.removeAccount(context, pushAccount);

        assertEquals(0, preferences.getAccounts().length);
        assertEquals(0, count(MailProvider.getAccountUri(context)));
        assertFalse(new MagazinePreferenceManager().isEnabledForPush());
        // No account is left now, so the feedback store is cleared as well.
        assertTrue(kept(FeedbackDataRepository.STORAGE_NAME).isEmpty());
    }

    @Test
    public void withoutAChosenNewsPushAccountTheDefaultAccountsRegistrationGoesWithIt() throws Exception {
        Account account = SignedInAccount.create(servers, "hal@example.com");
        MailRestServer.Mailbox box = servers.mail.mailbox("hal@example.com");
        usePushFor(account, box);
        // After the reset no push account id is stored, yet removing this account, the only one,
        // must still delete its news registration.
        new MagazinePreferenceManager().resetPushUserAccountId();

        AccountHelper.removeAccount(context, account);

        assertTrue(box.newsPushRegistrations.isEmpty());
    }

    @Test
    public void theBrandFollowsTheAccountsMailDomain() throws Exception {
        // The brand number follows the mail domain. A domain with no specific mapping and a null
        // account both give 4.
        assertEquals(1, AccountHelper.getBrand(SignedInAccount.create(servers, "di@brand1.example")));
        assertEquals(5, AccountHelper.getBrand(SignedInAccount.create(servers, "ed@brand5.example")));
        assertEquals(6, AccountHelper.getBrand(SignedInAccount.create(servers, "fi@brand6.example")));
        assertEquals(4, AccountHelper.getBrand(SignedInAccount.create(servers, "gus@example.com")));
        assertEquals(4, AccountHelper.getBrand(null));
    }

    private void usePushFor(Account account, MailRestServer.Mailbox box) throws Exception {
        // The pusher entry added to the mailbox carries the same token stored here.
        new FirebasePushPreferences().setPushToken("tok");
        box.mailPushers.add("urn:fcm:tok");
        MagazinePreferenceManager magazine = new MagazinePreferenceManager();
        magazine.setApplicationId("app-1");
        magazine.setEnabledForPush(true);
        // Marks this account as the news push user, which decides whether a removal withdraws the
        // registration.
        magazine.setPushUserAccountId(account.getId());
        new RegisterNewsPushCommand(account).doCommand();
        // Checks the setup: exactly one news registration must exist before anything is removed.
        assertEquals(1, box.newsPushRegistrations.size());
    }

    private File keysOf(Account account) throws Exception {
        // Layout is files/pgp/<account id>/secring.pgp. The test later checks the parent
        // directory, so only the removal of that whole directory counts.
        File keys = new File(context.getFilesDir(), "pgp/" + account.getId() + "/secring.pgp");
        keys.getParentFile().mkdirs();
        Files.write(keys.toPath(), new byte[]{1, 2, 3});
        return keys;
    }

    private Uri cloudRowOf(Account account) {
        // The base URIs must be set up from the context before getBaseResourceUri can build the
        // account's resource URI.
        Contract.initBaseUris(context);
        ContentValues row = new ContentValues();
        row.put(Contract.Resources.RESOURCE_URI, "/Ann/notes.txt");
        context.getContentResolver().insert(Contract.getBaseResourceUri(new AccountId(account.getUuid())), row);
        Uri resources = Contract.getBaseResourceUri(new AccountId(account.getUuid()));
        // Confirms the insert landed, so a count of 0 after removal shows a real deletion.
        assertTrue("the account's cloud rows", count(resources) > 0);
        return resources;
    }

    private void keep(String storageName) {
        // commit writes synchronously, so the marker is on disk before removeAccount runs.
        context.getSharedPreferences(storageName, Context.MODE_PRIVATE).edit().putString("kept", "yes").commit();
    }

    private java.util.Map<String, ?> kept(String storageName) {
        return context.getSharedPreferences(storageName, Context.MODE_PRIVATE).getAll();
    }

    private int count(Uri uri) {
        // try-with-resources closes the cursor once the rows are counted.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }
}
