/*
 * Sends RestFS operations for one account over OkHttp and hands each answer back to its operation.
 * performOperation builds the request from the operation's path, headers, method and body, and
 * runs it through execute. It then decodes the JSON answer into the operation's type, lets the
 * operation turn URLs into internal ids and write the result to the local store. execute adds the
 * account's token only for the RestFS host, retries 503 and 429 answers after a backoff, and turns
 * other failures into SmartDriveException. upload and download reuse execute for files, and the
 * optimistic variant changes the store first and reverts it on failure.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ContainerNode;
import com.fasterxml.jackson.module.kotlin.KotlinModule;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.AbstractOptimisticOperation;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.AbstractRestFSOperation;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.LocalDataSyncFailedException;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder.AbstractBodyBuilder;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.resource.GetUserInfoOperation;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.resource.ResourceSyncOperation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import timber.log.Timber;

/**
 * Talks to one account's RestFS: sends operations relative to the account's RestFS URI (the
 * RestFS service URI of the account's mobile context, handed over by the host), reads the answers
 * and lets the operations write them to the module's store. Busy or rate-limited answers are
 * retried after the backoff.
 */
public class SmartDriveCommunicator {

    /**
     * Token type under which AccountManager holds the RestFS bearer token.
     */
    public static final String AUTH_TOKEN_TYPE = "restfs";

    /**
     * Total tries per request, the first one included, so a 503 or 429 is retried at most twice.
     */
    static final int MAX_ATTEMPTS = 3;

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private static final MediaType OCTET_STREAM = MediaType.get("application/octet-stream");

    /**
     * Shared by all instances; unknown JSON fields are ignored, so extra fields in an answer don't
     * fail decoding.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .registerModule(new KotlinModule.Builder().build())
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private static final Aliases ALIASES = new Aliases("root", "trash");

    private final Context context;

    private final AccountId accountId;

    private final Account androidAccount;

    private final HttpUrl baseUrl;

    private final ExponentialBackoff backoff;

    private final OkHttpClient client;

    public SmartDriveCommunicator(Context context, AccountId accountId, Account androidAccount, String restFsUri,
                                  ExponentialBackoff backoff, OkHttpClient client) {
        if (restFsUri == null || restFsUri.isEmpty()) {
            throw new IllegalArgumentException("No RestFS URI for account " + accountId);
        }
        // Prefers the application context so no activity is retained, falling back to the given
        // context when that is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.accountId = accountId;
        this.androidAccount = androidAccount;
        // The trailing slash matters because HttpUrl.resolve replaces the last path segment. With
        // a base path /restfs, the relative path x would resolve to /x; with /restfs/ it resolves
        // to /restfs/x.
        this.baseUrl = HttpUrl.get(restFsUri.endsWith("/") ? restFsUri : restFsUri + "/");
        this.backoff = backoff;
        this.client = client;
    }

    /**
     * The aliases by which RestFS names the system folders of every account.
     */
    public static Aliases getAliases() {
        return ALIASES;
    }

    public AccountId getAccountId() {
        return accountId;
    }

    public Context getContext() {
        return context;
    }

    public HttpUrl getBaseUrl() {
        return baseUrl;
    }

    public static ObjectMapper getObjectMapper() {
        return MAPPER;
    }

    /**
     * Sends the operation, reads its answer and syncs it into the store.
     *
     * @return the answer, or null when the server sent none (204, 304)
     */
    public <T> T performOperation(AbstractRestFSOperation<T> operation) throws SmartDriveException {
        AbstractBodyBuilder builder = operation.builder();
        ContainerNode<?> body = builder != null ? builder.build() : null;
        Request.Builder request = new Request.Builder().url(resolve(operation.getSubstitutedPath()));
        for (Map.Entry<String, String> header : operation.getHeaders(context).entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        // A JSON body is sent when the builder made one. GET and DELETE otherwise go without a
        // body, while other methods such as POST and PUT get an empty JSON body, since OkHttp
        // requires one for them.
        RequestBody requestBody = body != null ? RequestBody.create(body.toString(), JSON)
                : operation.getMethod() == AbstractRestFSOperation.Method.GET
                || operation.getMethod() == AbstractRestFSOperation.Method.DELETE ? null : RequestBody.create(new byte[0], JSON);
        request.method(operation.getMethod().name(), requestBody);
        // try-with-resources closes the response on every path, including decoding and store
        // failures.
        try (Response response = execute(request.build())) {
            ResponseBody responseBody = response.body();
            byte[] bytes = responseBody != null ? responseBody.bytes() : new byte[0];
            // An empty body, as with 204 or 304, yields null, which is still passed to
            // convertURLsToInternalIds and syncLocalDB.
            T result = bytes.length == 0 ? null : MAPPER.readValue(bytes, operation.getResponseType(MAPPER.getTypeFactory()));
            operation.convertURLsToInternalIds(result);
            // Only one value per header name is kept, since response.header returns the last one.
            Map<String, String> headers = new HashMap<>();
            for (String name : response.headers().names()) {
                headers.put(name, response.header(name));
            }
            operation.syncLocalDB(context, result, headers);
            return result;
        } catch (LocalDataSyncFailedException e) {
            // A failed store write is reported as data inconsistency. Network and decoding
            // failures are reported as connection errors, since Jackson's exceptions are
            // IOExceptions.
            throw new SmartDriveException(ErrorType.GENERAL_DATA_INCONSISTENT, e);
        } catch (IOException e) {
            throw new SmartDriveException(ErrorType.GENERAL_NETWORK_CONNECTION_ERROR, e);
        }
    }

    /**
     * Shows the operation's change in the store first and takes it back when RestFS refuses it.
     */
    public <T> T performOptimisticOperationRequest(AbstractOptimisticOperation<T> operation) throws SmartDriveException {
        // The change is applied before sending. Any SmartDriveException or RuntimeException undoes
        // it and is rethrown, while Errors are not caught.
        operation.applyOptimisticChange(context);
        try {
            return performOperation(operation);
        } catch (SmartDriveException | RuntimeException e) {
            operation.revertOptimisticChange(context);
            throw e;
        }
    }

    /**
     * Fetches the user info and the system folders (root and trash) into the store, in the
     * background; the returned Completable tells when that is done.
     */
    public Completable downloadUserInfosAndSystemFolders() {
        // cache() makes this one run shared. The subscription below starts it right away, and
        // later subscribers get the stored outcome instead of a second download.
        Completable download = Completable.fromAction(this::syncUserInfoAndSystemFolders)
                .subscribeOn(Schedulers.io())
                .doOnError(e -> Timber.w(e, "Could not download user info and system folders"))
                .cache();
        // Starts the work at once; the error is dropped only for this internal subscriber, since
        // doOnError logged it and the returned Completable still carries it.
        download.onErrorComplete().subscribe();
        return download;
    }

    /**
     * Runs synchronously in order: user info, then root, then trash. The first failure stops the
     * rest.
     */
    public void syncUserInfoAndSystemFolders() throws SmartDriveException {
        performOperation(new GetUserInfoOperation(accountId));
        performOperation(new ResourceSyncOperation(accountId, "", ALIASES.getRoot(), null));
        performOperation(new ResourceSyncOperation(accountId, "", ALIASES.getTrash(), null));
    }

    /**
     * Uploads a file into a folder as a new resource named name.
     */
    public <T> T upload(AbstractRestFSOperation<T> operation, File file) throws SmartDriveException {
        // Always a POST with the file streamed as a raw octet-stream body.
        Request request = new Request.Builder().url(resolve(operation.getSubstitutedPath()))
                .post(RequestBody.create(file, OCTET_STREAM)).build();
        try (Response response = execute(request)) {
            // Expects a JSON answer, because an empty one makes readValue throw, which surfaces as
            // a network error; syncLocalDB gets no headers here.
            T result = MAPPER.readValue(response.body().bytes(), operation.getResponseType(MAPPER.getTypeFactory()));
            operation.convertURLsToInternalIds(result);
            operation.syncLocalDB(context, result, new HashMap<>());
            return result;
        } catch (LocalDataSyncFailedException e) {
            throw new SmartDriveException(ErrorType.GENERAL_DATA_INCONSISTENT, e);
        } catch (IOException e) {
            throw new SmartDriveException(ErrorType.GENERAL_NETWORK_CONNECTION_ERROR, e);
        }
    }

    /**
     * Downloads a download URL (absolute, or relative to the RestFS URI) into target.
     *
     * @return the ETag of the downloaded content
     */
    public String download(String url, File target) throws SmartDriveException {
        Request request = new Request.Builder().url(resolve(url)).get().build();
        File parent = target.getParentFile();
        // Missing parent folders are created before any request is sent; if that fails, nothing is
        // downloaded.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new SmartDriveException(ErrorType.UNKNOWN, "Cannot create " + parent);
        }
        try (Response response = execute(request); InputStream in = response.body().byteStream()) {
            // REPLACE_EXISTING overwrites an earlier copy. If the copy fails, the partial file is
            // deleted below.
            java.nio.file.Files.copy(in, target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            // Null when the server sent no ETag.
            return response.header("ETag");
        } catch (IOException e) {
            if (target.exists() && !target.delete()) {
                Timber.w("Could not delete partial download %s", target);
            }
            throw new SmartDriveException(ErrorType.GENERAL_NETWORK_CONNECTION_ERROR, e);
        }
    }

    HttpUrl resolve(String path) {
        // Absolute URLs pass through unchanged and relative ones are resolved against baseUrl;
        // null means the string could not be parsed.
        HttpUrl url = baseUrl.resolve(path);
        if (url == null) {
            throw new IllegalArgumentException("Not a RestFS path: " + path);
        }
        return url;
    }

    /**
     * Executes with the account's token; answers other than 2xx and 304 become SmartDriveExceptions.
     */
    private Response execute(Request request) throws SmartDriveException, IOException {
        // Only the cached token is peeked; without one the request goes out with no Authorization
        // header.
        String token = androidAccount != null ? AccountManager.get(context).peekAuthToken(androidAccount, AUTH_TOKEN_TYPE) : null;
        HttpUrl target = request.url();
        // The token is attached only when scheme, host and port match the RestFS base, so absolute
        // download URLs on other hosts never receive it.
        if (token != null && target.scheme().equals(baseUrl.scheme()) && target.host().equals(baseUrl.host())
                && target.port() == baseUrl.port()) {
            request = request.newBuilder().header("Authorization", "Bearer " + token).build();
        }
        // With MAX_ATTEMPTS 3, attempts 0 and 1 may sleep and retry. At attempt 2, a 503 or 429 no
        // longer qualifies and falls through to the error path.
        for (int attempt = 0; ; attempt++) {
            Response response = client.newCall(request).execute();
            int code = response.code();
            if ((code == 503 || code == 429) && attempt + 1 < MAX_ATTEMPTS) {
                String retryAfter = response.header("Retry-After");
                // Closed before sleeping so the connection is released while waiting.
                response.close();
                // Retry-After is read as seconds, so "2" gives 2000 ms. An HTTP date fails to
                // parse and gives -1, so the exponential delay is used instead, capped by the soft
                // maximum for 503 and the hard one for 429.
                long delay = backoff.delayMillis(attempt, code == 429, retryAfter != null ? parseSeconds(retryAfter) : -1);
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag for callers and reports the interrupted wait as
                    // a cancellation.
                    Thread.currentThread().interrupt();
                    throw new SmartDriveException(ErrorType.TRANSFER_CANCELED_BY_USER, e);
                }
                continue;
            }
            // 304 is passed through like a success, so conditional requests reach
            // performOperation, which treats its empty body as null.
            if (response.isSuccessful() || code == 304) {
                return response;
            }
            String errorCode = null;
            try {
                ResponseBody body = response.body();
                if (body != null) {
                    // Reads the "error" field of a JSON error body. A missing field leaves
                    // errorCode null, and so does a body that is not JSON.
                    errorCode = MAPPER.readTree(body.bytes()).path("error").asText(null);
                }
            } catch (IOException e) {
                Timber.d(e, "Error answer without JSON body");
            } finally {
                response.close();
            }
            // fromResponse maps the status and the error field to an ErrorType, and the message
            // carries both along with the URL.
            throw new SmartDriveException(ErrorType.fromResponse(code, errorCode), code + " " + errorCode + " for " + request.url());
        }
    }

    private static long parseSeconds(String value) {
        try {
            // Whole seconds become milliseconds; anything else, such as an HTTP date or a
            // fraction, gives -1.
            return TimeUnit.SECONDS.toMillis(Long.parseLong(value.trim()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Names passed as resource ids when syncing the root and trash folders.
     */
    public static final class Aliases {
        private final String root;
        private final String trash;

        Aliases(String root, String trash) {
            this.root = root;
            this.trash = trash;
        }

        public String getRoot() {
            return root;
        }

        public String getTrash() {
            return trash;
        }
    }

    public static final class OkHttpCreator {

        private OkHttpCreator() {
        }

        /**
         * Builds a client with no HTTP cache, a 30 s connect timeout and a 60 s read timeout.
         */
        public static OkHttpClient createOkHttpClient(Context context) {
            return new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .cache(null)
                    .build();
        }
    }
}
