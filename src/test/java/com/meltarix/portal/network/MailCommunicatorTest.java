/*
 * Exercises MailCommunicator against the test servers. It covers how the communicator fetches and
 * keeps an account's PAC, and what it answers when there is none. It also covers how it renews a
 * refused access token and fails after the refresh token is revoked, and how PacsRequestJob maps
 * outcomes to job results. Communicators come from MailCommunicatorProvider by account UUID, and
 * an unknown UUID throws AccountUnavailableException. Several tests stop the servers midway to
 * tell kept answers from network ones.
 */
package com.meltarix.portal.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.AccountUnavailableException;
import com.meltarix.portal.android.lib.RequestException;
import com.meltarix.portal.android.lib.rest.PacExposer;
import com.meltarix.portal.commands.login.OAuth2LoginController;
import com.meltarix.portal.evernotejob.PacsRequestJob;
import com.meltarix.portal.evernotejob.PacsRequestJobAccess;
import com.meltarix.portal.network.requests.SearchMailsBody;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Set;

import stubs.servers.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class MailCommunicatorTest {

    private final StandInServers servers = StandInServers.start(0);

    public MailCommunicatorTest() throws Exception {
    }

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void fetchesTheAccountsPacFromItsEndpointAndKeepsIt() throws Exception {
        Account account = SignedInAccount.create(servers, "anna@example.com");
        MailCommunicator communicator = new MailCommunicatorProvider().getMailCommunicator(account.getUuid());

        PacExposer pac = communicator.requestPAC();

        // The PAC places the mail service under the servers' base URL, and the permission play-out
        // landing URI under the same base.
        assertEquals(servers.baseUrl() + "mail/", pac.getMailServiceBaseUri());
        assertEquals(servers.baseUrl() + "permissionplayout/", communicator.getPPPLandingUri());
        String token = communicator.getPPPAccessToken();
        // The token is checked by asking the sign-in server which user it belongs to for the
        // permissions scope.
        assertEquals("anna@example.com", servers.signIn.userOf("Bearer " + token, "permissions"));

        // With the servers down, requestPAC still returns the kept document, while fetchPAC, which
        // has to reach the server, returns null.
        servers.stop();
        assertEquals(servers.baseUrl() + "mail/", communicator.requestPAC().getMailServiceBaseUri());
        assertNull(communicator.fetchPAC());
    }

    @Test
    public void anAccountWithoutPacHasNoPermissionPlayOut() throws Exception {
        Account account = SignedInAccount.create(servers, "ben@example.com");
        servers.stop();
        // Clearing the PAC after the servers stop leaves nothing kept and nothing that can be
        // fetched.
        account.setPacDocument(null);
        MailCommunicator communicator = new MailCommunicatorProvider().getMailCommunicator(account.getUuid());

        assertNull(communicator.requestPAC());
        // With no PAC, both play-out getters return empty strings, not null.
        assertEquals("", communicator.getPPPLandingUri());
        assertEquals("", communicator.getPPPAccessToken());
        try {
            // Without a PAC and a reachable server, a search fails with a RequestException flagged
            // as a network error.
            communicator.searchForMessages(new SearchMailsBody(Collections.singletonList("mail.id.in:1")));
            fail();
        } catch (RequestException expected) {
            assertTrue(expected.isNetworkError());
        }
    }

    @Test
    public void aRefusedAccessTokenIsRenewedOnceAndARevokedSignInEndsAccess() throws Exception {
        Account account = SignedInAccount.create(servers, "cleo@example.com");
        MailCommunicator communicator = new MailCommunicatorProvider().getMailCommunicator(account.getUuid());
        assertEquals(2, communicator.getFolders().get("folders").size());

        // After the access tokens expire the call still succeeds, because the communicator obtains
        // a new token with the refresh token and retries.
        servers.signIn.expireAccessTokens();
        assertEquals("Inbox", communicator.getFolders().at("/folders/0/name").asText());

        String refreshToken = account.getRefreshToken();
        // Deleting the refresh token clears it on the account and at the sign-in server, so no
        // renewal is possible and the next call ends in 401.
        new OAuth2LoginController().deleteRefreshToken(account);
        assertNull(account.getRefreshToken());
        assertTrue(!servers.signIn.hasRefreshToken(refreshToken));
        try {
            communicator.getFolders();
            fail();
        } catch (RequestException expected) {
            assertEquals(401, expected.getStatusCode());
        }
    }

    @Test
    public void thePacsJobFetchesThePacAndRetriesWhenTheDirectoryIsDown() throws Exception {
        Account account = SignedInAccount.create(servers, "dora@example.com");

        // scheduleNow must queue exactly one request under the job's tag, carrying the account
        // UUID in the accountUuid extra.
        PacsRequestJob.scheduleNow(account.getUuid());
        Set<JobRequest> requests = JobManager.instance().getAllJobRequestsForTag(PacsRequestJob.TAG);
        assertEquals(1, requests.size());
        String uuid = requests.iterator().next().getExtras().getString("accountUuid", null);

        // SUCCESS stores the PAC, FAILURE is returned for an account that does not exist, and
        // RESCHEDULE when the servers are down, so the job manager runs it again later.
        assertEquals(Job.Result.SUCCESS, PacsRequestJobAccess.requestPac(uuid));
        assertNotNull(account.getPacDocument());
        assertEquals(Job.Result.FAILURE, PacsRequestJobAccess.requestPac("no-such-account"));
        servers.stop();
        assertEquals(Job.Result.RESCHEDULE, PacsRequestJobAccess.requestPac(uuid));
    }

    @Test(expected = AccountUnavailableException.class)
    public void anUnknownAccountHasNoCommunicator() throws Exception {
        new MailCommunicatorProvider().getMailCommunicator("unknown");
    }
}
