/*
 * Makes blocking OkHttp calls to one share, identified by owner id and hash. Each path is resolved
 * against the base URL of the selected account's SmartDriveCommunicator. call is the single route
 * for every operation. It picks the request body by type, adds the PIN header when a PIN is given,
 * and reads the whole response. It parses successful JSON into the requested class and turns
 * failures into SmartDriveException subclasses. IOExceptions, including JSON read and write
 * failures, become a connection error.
 */
package com.meltarix.portal.android.onlinestorage.shares.link.network;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResponseInfo;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The public-share API of RestFS: reads and, for writable shares, changes a share someone else
 * owns, at share/@owner/hash below the selected account's RestFS URI. The PIN goes with every call.
 */
public class ExternalShareCommunicator {

    /**
     * Sent only when a PIN is given; a null PIN leaves the header out.
     */
    static final String PIN_HEADER = "X-Share-Pin";

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final OnlineStorageAccountManager accountManager;

    /**
     * Shared by every call; execute() blocks, so these methods must run off the main thread.
     */
    private final OkHttpClient client = new OkHttpClient();

    public ExternalShareCommunicator(OnlineStorageAccountManager accountManager) {
        this.accountManager = accountManager;
    }

    public ResponseInfo getShareDetails(String ownerId, String shareHash, String resourceId, String pin) throws SmartDriveException {
        // The query rides in the relative path. resolve joins it relative to the base URL, so a
        // base ending in "/" keeps its last segment. For example, ".../fs/" plus
        // "share/u/h/resource/r?children=true" gives ".../fs/share/u/h/resource/r?children=true";
        // without the trailing slash the last segment is replaced.
        return call("GET", ownerId, shareHash, "resource/" + resourceId + "?children=true", null, pin, ResponseInfo.class);
    }

    public void renameResource(String ownerId, String shareHash, String resourceId, String newName, String pin) throws SmartDriveException {
        // Map.of rejects null values, so a null newName throws NullPointerException before any
        // request is sent.
        call("PATCH", ownerId, shareHash, "resource/" + resourceId, Map.of("name", newName), pin, ResponseInfo.class);
    }

    public void createContainerResource(String ownerId, String shareHash, String parentResourceId, String name, String pin) throws SmartDriveException {
        call("POST", ownerId, shareHash, "resource/" + parentResourceId + "/children", Map.of("name", name, "resourceType", "container"), pin, ResponseInfo.class);
    }

    public void uploadFile(String ownerId, String shareHash, String parentResourceId, String name, byte[] content, String pin)
            throws SmartDriveException {
        // The name goes into the query, percent-encoded ("a b.txt" becomes "a%20b.txt"). The
        // content is sent as the raw body.
        call("POST", ownerId, shareHash, "resource/" + parentResourceId + "/children?name=" + android.net.Uri.encode(name), content, pin,
                ResponseInfo.class);
    }

    public void moveResourcesToTrash(String ownerId, String shareHash, List<String> resourceIds, String pin) throws SmartDriveException {
        // Serialised as {"ids":[...]}; Object.class because the caller ignores the result.
        call("POST", ownerId, shareHash, "trash", Map.of("ids", resourceIds), pin, Object.class);
    }

    private <T> T call(String method, String ownerId, String shareHash, String path, Object body, String pin, Class<T> type) throws SmartDriveException {
        OnlineStorageAccount account = accountManager.getSelectedAccount();
        // With no selected account, fails as bad credentials without touching the network.
        if (account == null) {
            throw new SmartDriveException(ErrorType.GENERAL_BAD_CREDENTIALS, "No account to reach shares through");
        }
        HttpUrl url = account.getSmartDriveCommunicator().getBaseUrl().resolve("share/" + ownerId + "/" + shareHash + "/" + path);
        try {
            // A null body is for GET, which OkHttp requires to have no body. A byte[] goes as
            // application/octet-stream, and any other object is written as JSON. POST and PATCH
            // must pass a non-null body, or OkHttp throws.
            Request.Builder request = new Request.Builder().url(url).method(method, body == null ? null
                    : body instanceof byte[] ? RequestBody.create((byte[]) body, MediaType.get("application/octet-stream"))
                    : RequestBody.create(SmartDriveCommunicator.getObjectMapper().writeValueAsBytes(body), JSON));
            if (pin != null) {
                request.header(PIN_HEADER, pin);
            }
            // try-with-resources closes the response, and so its connection, on every path.
            try (Response response = client.newCall(request.build()).execute()) {
                // Reads the whole body before checking the status, so error JSON can be parsed
                // below; a missing body counts as empty.
                byte[] bytes = response.body() != null ? response.body().bytes() : new byte[0];
                if (!response.isSuccessful()) {
                    // Takes the text of the top-level "error" field, or null when the body is
                    // empty or has no such field. For example, a 403 with {"error":"PIN_WRONG"}
                    // gives the code "PIN_WRONG". A body that is not JSON makes readTree throw,
                    // which ends up as a connection error.
                    String code = bytes.length == 0 ? null : SmartDriveCommunicator.getObjectMapper().readTree(bytes).path("error").asText(null);
                    throw failure(response.code(), code);
                }
                // An empty successful body returns null rather than a parsed object.
                return bytes.length == 0 ? null : SmartDriveCommunicator.getObjectMapper().readValue(bytes, type);
            }
        } catch (IOException e) {
            // Jackson's processing exceptions are IOExceptions too, so bad JSON is reported as
            // this same connection error.
            throw new SmartDriveException(ErrorType.GENERAL_NETWORK_CONNECTION_ERROR, e);
        }
    }

    /**
     * The PIN codes are checked before the status, so a 404 carrying PIN_MISSING still becomes
     * PinMissingException. Only then do 410 and 404 map to their own classes. Everything else goes
     * to ErrorType.fromResponse, with a message such as "500 null" when there is no code.
     */
    private static SmartDriveException failure(int status, String code) {
        if ("PIN_MISSING".equals(code)) {
            return new PinMissingException();
        } else if ("PIN_WRONG".equals(code)) {
            return new WrongPinException();
        } else if (status == 410) {
            return new ExpiredShareException();
        } else if (status == 404) {
            return new NotFoundException();
        }
        return new SmartDriveException(ErrorType.fromResponse(status, code), status + " " + code);
    }

    /**
     * Has the same type as WrongPinException, so callers tell the two apart by class, not by type.
     */
    public static class PinMissingException extends SmartDriveException {
        public PinMissingException() {
            super(ErrorType.NETWORK_RESPONSE_FORBIDDEN, "The share needs a PIN");
        }
    }

    public static class WrongPinException extends SmartDriveException {
        public WrongPinException() {
            super(ErrorType.NETWORK_RESPONSE_FORBIDDEN, "Wrong PIN");
        }
    }

    /**
     * Has the same type as NotFoundException; only the class tells an expired share from a missing
     * one.
     */
    public static class ExpiredShareException extends SmartDriveException {
        public ExpiredShareException() {
            super(ErrorType.NETWORK_RESPONSE_NOT_FOUND, "The share expired");
        }
    }

    public static class NotFoundException extends SmartDriveException {
        public NotFoundException() {
            super(ErrorType.NETWORK_RESPONSE_NOT_FOUND, "No such share");
        }
    }
}
