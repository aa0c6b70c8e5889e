/*
 * Fetches an account's Post-Avise state. It gets the account's mail communicator, takes the status
 * URI from its PAC document, sends a GET with the access token as a bearer header, and maps the
 * JSON status field to a PostAviseState. The call runs synchronously on the caller's thread.
 */
package com.meltarix.portal.ui.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.meltarix.portal.account.AccountUnavailableException;
import com.meltarix.portal.android.lib.RequestException;
import com.meltarix.portal.network.MailCommunicator;
import com.meltarix.portal.network.MailCommunicatorProvider;

import java.io.IOException;

import javax.inject.Inject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the Post-Avise service (the PAC document's PostAnnouncement section) whether an account's
 * owner receives Post-Avise.
 */
public class PostAviseRequestManager {
    /**
     * One client shared by all instances, so OkHttp's connection pool and threads are reused
     * across calls.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final MailCommunicatorProvider mailCommunicatorProvider;

    @Inject
    public PostAviseRequestManager(MailCommunicatorProvider mailCommunicatorProvider) {
        this.mailCommunicatorProvider = mailCommunicatorProvider;
    }

    public PostAviseState getPostAviseStatus(String accountUuid)
            throws AccountUnavailableException, RequestException, IOException {
        MailCommunicator mailCommunicator = mailCommunicatorProvider.getMailCommunicator(accountUuid);
        Request request = new Request.Builder()
                .url(mailCommunicator.requestPAC().getPostAviseStatusUri())
                .header("Authorization", "Bearer " + mailCommunicator.getAccessToken())
                .build();
        // try-with-resources closes the response and its body on every path, including the throw
        // for a failed status.
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new RequestException("Post-Avise status: HTTP " + response.code());
            }
            JsonNode status = new ObjectMapper().readTree(response.body().string());
            // path() returns a missing node rather than null, so an absent status field reaches
            // fromStatus as empty text instead of failing here.
            return PostAviseState.fromStatus(status.path("status").asText());
        }
    }
}
