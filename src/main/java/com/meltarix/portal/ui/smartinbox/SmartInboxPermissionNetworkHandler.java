/*
 * Reads an account's permission list over HTTP. requestPermissions gets the account's
 * MailCommunicator, takes the permission service URI from its PAC and sends the access token as a
 * bearer header. It returns the JSON's permissions node. Both public methods call it, so each call
 * makes a fresh request. requestGrantedPermissions maps the entries to PermissionType, and
 * loadPermissionForAccount looks up one entry by name.
 */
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
    /**
     * One client shared by all instances, so its connection pool is reused across requests.
     */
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
        // Starts empty, so an empty or absent permissions array gives an empty set.
        Set<PermissionType> granted = EnumSet.noneOf(PermissionType.class);
        for (JsonNode permission : requestPermissions(accountUuid)) {
            // Matching ignores case, so {"name":"si_smart_inbox","granted":true} adds
            // SI_SMART_INBOX. A name no constant matches gives null and is dropped.
            PermissionType type = PermissionType.fromJsonRepresentation(permission.path("name").asText());
            // asBoolean is false when granted is absent, so such an entry counts as not granted.
            if (type != null && permission.path("granted").asBoolean()) {
                granted.add(type);
            }
        }
        return granted;
    }

    // The newsletter opt-in of DoAdditionalServiceCommand
    /**
     * The given permission as the account granted it; one the server does not list is not granted.
     */
    public PermissionData loadPermissionForAccount(String accountUuid, PermissionData permissionData)
            throws AccountUnavailableException, RequestException, IOException {
        for (JsonNode permission : requestPermissions(accountUuid)) {
            // Unlike requestGrantedPermissions, this compares names exactly, case included, and
            // the first matching entry wins.
            if (permissionData.getName().equals(permission.path("name").asText())) {
                return new PermissionData(permissionData.getName(), permission.path("granted").asBoolean());
            }
        }
        return new PermissionData(permissionData.getName(), false);
    }

    private JsonNode requestPermissions(String accountUuid) throws AccountUnavailableException, RequestException, IOException {
        MailCommunicator mailCommunicator = mailCommunicatorProvider.getMailCommunicator(accountUuid);
        Request request = new Request.Builder()
                .url(mailCommunicator.requestPAC().getPermissionServiceUri())
                .header("Authorization", "Bearer " + mailCommunicator.getAccessToken())
                .build();
        // try-with-resources closes the response, and its body, on every path, the error throw
        // included.
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new RequestException("Permissions: HTTP " + response.code());
            }
            // path gives a missing node rather than null when the key is absent, and that node
            // iterates as empty.
            return new ObjectMapper().readTree(response.body().string()).path("permissions");
        }
    }
}
