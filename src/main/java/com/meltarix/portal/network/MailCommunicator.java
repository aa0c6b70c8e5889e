/*
 * Gives one account REST access to its mail, news, push, user data and cloud-upload services.
 * Every service address and at-hint comes from the account's PAC: getPac prefers the kept
 * document, requestPAC prefers a fresh fetch, and requirePac turns a missing PAC into a
 * RequestException. Each service call goes through execute, which puts a bearer token for the
 * at-hint on the request and retries once after a 401. Most calls then pass through successful,
 * which turns a non-2xx answer into a RequestException. close and the try-with-resources blocks
 * release any body the caller does not receive.
 */
package com.meltarix.portal.network;

import android.content.Context;
import android.net.Uri;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.meltarix.android.pgp.trinity.rest.PgpDirectoryCommunicator;
import com.meltarix.android.pgp.trinity.rest.PgpServiceCommunicator;
import com.meltarix.portal.account.Account;
import com.meltarix.portal.android.lib.RequestException;
import com.meltarix.portal.android.lib.mobilecontext.MobileContext;
import com.meltarix.portal.android.lib.rest.PacExposer;
import com.meltarix.portal.commands.login.OAuth2LoginController;
import com.meltarix.portal.magazine.push.NewsPushRegistrationBody;
import com.meltarix.portal.network.requests.SearchMailsBody;
import com.meltarix.portal.network.responses.RestMessagesHeadersListResponse;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import de.web.mobile.android.mail.R;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import timber.log.Timber;

/**
 * An account's access to its mail services. Their addresses and at-hints come from the account's
 * service directory (PAC), fetched from the account's PAC endpoint and kept with the account, so
 * the services are known between fetches; every request carries an access token for the
 * service's at-hint.
 */
public class MailCommunicator {
    /**
     * Unknown properties are ignored, so a PAC document or answer carrying fields the model lacks
     * still parses.
     */
    static final ObjectMapper JSON = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    /**
     * One client is shared by all instances and by every Retrofit service built in mailService, so
     * they share its connection pool and its 15-second connect timeout.
     */
    private static final OkHttpClient HTTP = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).build();
    /**
     * This at-hint's access token authorizes the PAC request itself.
     */
    private static final String PAC_AT_HINT = "pac";

    private final Account account;
    private final Context context;
    private final OAuth2LoginController login;

    MailCommunicator(Account account, Context context) {
        this.account = account;
        this.context = context;
        this.login = new OAuth2LoginController(context);
    }

    public Account getAccount() {
        return account;
    }

    /**
     * Fetches the account's PAC document and keeps it; when the directory cannot be reached the
     * kept one answers, and null when there is none.
     */
    public PacExposer requestPAC() {
        PacExposer pac = fetchPAC();
        // Falls back to the kept document only when the fetch returned null, which covers failed
        // connections, non-2xx answers, refused tokens and unparseable documents alike.
        return pac != null ? pac : storedPac();
    }

    /**
     * Fetches the account's PAC document and keeps it; null when the directory did not answer it.
     */
    public PacExposer fetchPAC() {
        // An account without its own PAC URL uses the app's default. The address, or the uuid when
        // there is none, is URL-encoded and appended to that base directly.
        String base = account.getPacUrl() != null ? account.getPacUrl() : context.getString(R.string.pac_url);
        Request.Builder request = new Request.Builder()
                .url(base + Uri.encode(account.getEmail() != null ? account.getEmail() : account.getUuid()));
        try {
            // Only an account with a refresh token asks for an access token; an account without
            // one is sent to the directory with no Authorization header.
            if (account.getRefreshToken() != null) {
                request.header("Authorization", bearer(login.getAccessToken(account, PAC_AT_HINT)));
            }
            try (okhttp3.Response response = HTTP.newCall(request.build()).execute()) {
                // The body is read in full before the status is checked, and a missing body counts
                // as empty text.
                String document = response.body() != null ? response.body().string() : "";
                if (response.isSuccessful()) {
                    // Parsing comes before setPacDocument, so a document that fails to parse
                    // throws IOException and is never kept.
                    PacExposer pac = parse(document);
                    account.setPacDocument(document);
                    return pac;
                }
                Timber.w("PAC request answered %d", response.code());
            }
        } catch (IOException | RequestException e) {
            // Network failures and refused tokens end here as a logged warning and a null result,
            // not an exception.
            Timber.w(e, "PAC request failed");
        }
        return null;
    }

    /**
     * The kept PAC document, fetched first when there is none yet.
     */
    public PacExposer getPac() {
        PacExposer pac = storedPac();
        // With no kept document this fetches one; if the fetch also fails, requestPAC checks the
        // kept document once more and the result is null.
        return pac != null ? pac : requestPAC();
    }

    public String getPPPLandingUri() {
        PacExposer pac = getPac();
        // Returns an empty string, never null, when there is no PAC or the PAC names no landing
        // page.
        return pac != null && pac.getPermissionPlayOutUri() != null ? pac.getPermissionPlayOutUri() : "";
    }

    /**
     * The permission play-out page's access token; empty when the account has no such service or
     * no token can be had, so the page is not shown.
     */
    public String getPPPAccessToken() {
        PacExposer pac = getPac();
        if (pac == null || pac.getPermissionPlayOutAtHint() == null || pac.getPermissionPlayOutAtHint().isEmpty()) {
            return "";
        }
        try {
            return login.getAccessToken(account, pac.getPermissionPlayOutAtHint());
        } catch (RequestException e) {
            Timber.w(e, "No permission play-out token");
            return "";
        }
    }

    /**
     * An access token for the account's mail services (the PAC's mail at-hint), for the clients
     * that send their own requests.
     */
    public String getAccessToken() throws RequestException {
        // Throws RequestException when the account has no PAC at all, since mailAtHint goes
        // through requirePac.
        return login.getAccessToken(account, mailAtHint());
    }

    public PgpDirectoryCommunicator createPgpDirectoryNetworkCommunicator() {
        return new PgpNetworkCommunicator(this);
    }

    public PgpServiceCommunicator createPgpNetworkCommunicator() {
        return new PgpNetworkCommunicator(this);
    }

    public Response<RestMessagesHeadersListResponse> searchForMessages(SearchMailsBody body) throws RequestException {
        // The at-hint argument is worked out before execute runs, so an account without a PAC
        // fails with RequestException before mailService() is reached. This call returns the raw
        // response with its status unchecked.
        return execute(mailAtHint(), auth -> mailService().search(auth, body));
    }

    public JsonNode getFolders() throws RequestException {
        // successful throws on a non-2xx status, so the body returned is always that of an
        // answered request.
        return successful(execute(mailAtHint(), auth -> mailService().folders(auth))).body();
    }

    public void createFolder(String name) throws RequestException {
        JsonNode folder = JSON.createObjectNode().put("name", name);
        // The body of a successful answer is closed at once, because only the status matters here.
        close(successful(execute(mailAtHint(), auth -> mailService().createFolder(auth, folder))));
    }

    public void renameFolder(long folderServerId, String name) throws RequestException {
        JsonNode folder = JSON.createObjectNode().put("name", name);
        close(successful(execute(mailAtHint(), auth -> mailService().renameFolder(auth, folderServerId, folder))));
    }

    public void deleteFolder(long folderServerId) throws RequestException {
        close(successful(execute(mailAtHint(), auth -> mailService().deleteFolder(auth, folderServerId))));
    }

    public void setFolderSync(long folderServerId, boolean synced) throws RequestException {
        JsonNode state = JSON.createObjectNode().put("synced", synced);
        close(successful(execute(mailAtHint(), auth -> mailService().setFolderSync(auth, folderServerId, state))));
    }

    public JsonNode getQuota() throws RequestException {
        return successful(execute(mailAtHint(), auth -> mailService().quota(auth))).body();
    }

    public JsonNode getIdentities() throws RequestException {
        return successful(execute(mailAtHint(), auth -> mailService().identities(auth))).body();
    }

    public JsonNode changeIdentities(JsonNode identities) throws RequestException {
        return successful(execute(mailAtHint(), auth -> mailService().changeIdentities(auth, identities))).body();
    }

    /**
     * Stores a draft (its MIME text) in the mailbox's drafts folder; its uid there.
     */
    public String uploadDraft(String mime) throws RequestException {
        okhttp3.RequestBody body = okhttp3.RequestBody.create(mime, okhttp3.MediaType.get("message/rfc822"));
        // path and asText give an empty string when the answer has no mailURI field.
        return successful(execute(mailAtHint(), auth -> mailService().uploadDraft(auth, body))).body().path("mailURI").asText();
    }

    /**
     * The mail's MIME body; the caller closes it.
     */
    public ResponseBody getBody(String uid) throws RequestException {
        // The local uid loses its search-result prefix before it goes into the request.
        return successful(execute(mailAtHint(), auth -> mailService().body(auth, serverUid(uid)))).body();
    }

    public String getPreviewText(String uid) throws RequestException {
        // The body is closed after reading, and an IOException while reading becomes a
        // RequestException.
        try (ResponseBody body = successful(execute(mailAtHint(), auth -> mailService().preview(auth, serverUid(uid)))).body()) {
            return body.string();
        } catch (IOException e) {
            throw new RequestException("preview not read", e);
        }
    }

    /**
     * A resource of a mail (attachment, thumbnail), its URI relative to the mails as the headers
     * give it; the caller closes it.
     */
    public ResponseBody getMailResource(String relativeUri) throws RequestException {
        String base = requirePac().getMailServiceBaseUri();
        // A slash is added only when the base lacks one, so a base ending in /v1 or /v1/ both give
        // /v1/mails/ followed by the bare uid.
        String url = (base.endsWith("/") ? base : base + "/") + "mails/" + serverUid(relativeUri);
        return successful(execute(mailAtHint(), auth -> mailService().get(url, auth))).body();
    }

    public void registerNewsPush(NewsPushRegistrationBody body) throws RequestException {
        PacExposer pac = requirePac();
        // Push registration uses the news-push at-hint, not the mail one, so its token is fetched
        // and retried separately.
        close(successful(execute(pac.getNewsPushAtHint(),
                auth -> mailService().post(pac.getNewsPushBaseUri() + "registrations", auth, body))));
    }

    public void unregisterNewsPush(String urn, String applicationId) throws RequestException {
        PacExposer pac = requirePac();
        close(successful(execute(pac.getNewsPushAtHint(),
                auth -> mailService().delete(pac.getNewsPushBaseUri() + "registrations/" + Uri.encode(urn), auth, applicationId))));
    }

    // Account removal (RestNonPersistedCommandsExecutor.removePusher)
    public void removeMailPush(String urn) throws RequestException {
        PacExposer pac = requirePac();
        // The urn is URL-encoded as a path segment, and the mail-push at-hint authorizes the
        // request.
        close(successful(execute(pac.getMailPushAtHint(),
                auth -> mailService().delete(pac.getMailPushBaseUri() + "pushers/" + Uri.encode(urn), auth, null))));
    }

    /**
     * Switches the account's news service on or off.
     */
    public void performNewsServiceRequest(boolean enabled) throws RequestException {
        PacExposer pac = requirePac();
        JsonNode state = JSON.createObjectNode().put("enabled", enabled);
        close(successful(execute(pac.getNewsAtHint(),
                auth -> mailService().put(pac.getNewsBaseUri() + "subscription", auth, state))));
    }

    // The user data (MobsiManager)
    public JsonNode getUserData() throws RequestException {
        PacExposer pac = requirePac();
        try (ResponseBody body = successful(execute(pac.getMobsiAtHint(), auth -> mailService().get(pac.getMobsiBaseUri(), auth))).body()) {
            return JSON.readTree(body.string());
        } catch (IOException e) {
            throw new RequestException("user data not read", e);
        }
    }

    // An attachment saved to the cloud storage (MailViewAttachmentNetworkExecutor)
    public String getCloudUploadUrl(String attachmentUri) throws RequestException {
        String base = requirePac().getMailServiceBaseUri();
        String url = (base.endsWith("/") ? base : base + "/") + "mails/" + serverUid(attachmentUri) + "/cloudupload";
        // An empty JSON object is posted. The answer's url field is returned, or an empty string
        // when the answer lacks one.
        try (ResponseBody body = successful(execute(mailAtHint(), auth -> mailService().post(url, auth, JSON.createObjectNode()))).body()) {
            return JSON.readTree(body.string()).path("url").asText();
        } catch (IOException e) {
            throw new RequestException("cloud upload address not read", e);
        }
    }

    /**
     * Runs a call with the at-hint's access token; a token the server refuses is dropped and the
     * call made once more with a fresh one.
     */
    <T> Response<T> execute(String atHint, NetworkCall<T> call) throws RequestException {
        // On attempt 0, a 401 drops the cached token and the loop runs again. On attempt 1, the
        // response is returned whatever its status, so a call runs at most twice.
        for (int attempt = 0; ; attempt++) {
            Response<T> response;
            try {
                // The token is fetched on every attempt, so after forgetAccessToken the second
                // attempt gets a fresh one.
                response = call.request(bearer(login.getAccessToken(account, atHint))).execute();
            } catch (IOException e) {
                // An IOException is wrapped rather than retried, so a failed connection ends the
                // call.
                throw new RequestException("mail server not reached", e);
            }
            if (response.code() != 401 || attempt > 0) {
                return response;
            }
            login.forgetAccessToken(account, atHint);
        }
    }

    interface NetworkCall<T> {
        Call<T> request(String authorization);
    }

    /**
     * Local mail uids carry the "../../Mail/" prefix of the search results; the server knows the
     * bare ones.
     */
    static String serverUid(String uid) {
        // For example, ../../Mail/42 becomes 42, while 42 is returned unchanged; the prefix is
        // removed only at the very start.
        return uid.startsWith("../../Mail/") ? uid.substring("../../Mail/".length()) : uid;
    }

    private String mailAtHint() throws RequestException {
        return requirePac().getMailServiceAtHint();
    }

    private MailRestService mailService() {
        try {
            String base = requirePac().getMailServiceBaseUri();
            // A new Retrofit service is built per call from the current PAC's base URI, with the
            // trailing slash Retrofit requires for relative paths.
            return new Retrofit.Builder().baseUrl(base.endsWith("/") ? base : base + "/").client(HTTP)
                    .addConverterFactory(JacksonConverterFactory.create(JSON)).build().create(MailRestService.class);
        } catch (RequestException e) {
            // mailService is called inside NetworkCall lambdas, which cannot throw
            // RequestException, so the checked exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    private PacExposer requirePac() throws RequestException {
        PacExposer pac = getPac();
        if (pac == null) {
            throw new RequestException("no service directory for account " + account.getUuid(), null);
        }
        return pac;
    }

    private PacExposer storedPac() {
        String document = account.getPacDocument();
        try {
            // An absent document gives null without logging; an unreadable one is logged and also
            // gives null.
            return document != null ? parse(document) : null;
        } catch (IOException e) {
            Timber.w(e, "Kept PAC document unreadable");
            return null;
        }
    }

    private static PacExposer parse(String document) throws IOException {
        return JSON.readValue(document, MobileContext.class);
    }

    private static <T> Response<T> successful(Response<T> response) throws RequestException {
        if (!response.isSuccessful()) {
            String message = response.message();
            try (ResponseBody error = response.errorBody()) {
                // When an error body is present and readable, its text replaces the status message
                // in the exception.
                message = error != null ? error.string() : message;
            } catch (IOException ignored) {
                // the status says enough
            }
            throw new RequestException(response.code(), message);
        }
        return response;
    }

    private static void close(Response<ResponseBody> response) {
        if (response.body() != null) {
            response.body().close();
        }
    }

    private static String bearer(String token) {
        return "Bearer " + token;
    }
}
