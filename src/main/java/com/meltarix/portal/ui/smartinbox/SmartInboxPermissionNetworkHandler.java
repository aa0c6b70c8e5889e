package com.meltarix.portal.ui.smartinbox;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.meltarix.portal.account.AccountUnavailableException;
import com.meltarix.portal.android.lib.RequestException;
import com.meltarix.portal.network.MailCommunicator;
import com.meltarix.portal.network.MailCommunicatorProvider;

import java.io.IOException;
import java.util.EnumSet;
import java.util.Set;

import javax.inject.Inject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads an account's Smart Inbox permissions from the permission server (the PAC document's
 * PermissionCenter section).
 */
public class SmartInboxPermissionNetworkHandler {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final MailCommunicatorProvider mailCommunicatorProvider;

    @Inject
    public SmartInboxPermissionNetworkHandler(MailCommunicatorProvider mailCommunicatorProvider) {
        this.mailCommunicatorProvider = mailCommunicatorProvider;
    }

    /**
     * The permissions the account granted; those the app does not know are left out.
     */
    public Set<PermissionType> requestGrantedPermissions(String accountUuid)
            throws AccountUnavailableException, RequestException, IOException {
        MailCommunicator mailCommunicator = mailCommunicatorProvider.getMailCommunicator(accountUuid);
        Request request = new Request.Builder()
                .url(mailCommunicator.requestPAC().getPermissionServiceUri())
                .header("Authorization", "Bearer " + mailCommunicator.getAccessToken())
                .build();
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new RequestException("Permissions: HTTP " + response.code());
            }
            Set<PermissionType> granted = EnumSet.noneOf(PermissionType.class);
            for (JsonNode permission : new ObjectMapper().readTree(response.body().string()).path("permissions")) {
                PermissionType type = PermissionType.fromJsonRepresentation(permission.path("name").asText());
                if (type != null && permission.path("granted").asBoolean()) {
                    granted.add(type);
                }
            }
            return granted;
        }
    }
}
