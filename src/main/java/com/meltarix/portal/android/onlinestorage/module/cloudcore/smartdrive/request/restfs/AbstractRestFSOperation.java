package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder.AbstractBodyBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * One RestFS request: a path relative to the account's RestFS URI, a method, an optional body and
 * the type its answer is read into. SmartDriveCommunicator.performOperation sends it, then hands
 * the answer to convertURLsToInternalIds and syncLocalDB. Parcelable, so that queued operations
 * survive in intents.
 *
 * @param <T> the answer's type
 */
public abstract class AbstractRestFSOperation<T> implements Parcelable {

    /**
     * The placeholder of a path that getSubstitutedPath replaces with the encoded resource id.
     */
    public static final String RESOURCE_ID_PLACEHOLDER = "{resourceId}";

    public enum Method {
        GET, POST, PUT, PATCH, DELETE
    }

    private final String path;

    private final Method method;

    private final String eTag;

    private final AccountId accountId;

    private final String resourceId;

    /**
     * @param eTag sent as If-Match, so a change of the resource in the meantime fails the request
     *         (null: unconditional)
     * @param resourceId substituted for {resourceId} in the path
     */
    protected AbstractRestFSOperation(String path, Method method, String eTag, AccountId accountId, String resourceId) {
        this.path = path;
        this.method = method;
        this.eTag = eTag;
        this.accountId = accountId;
        this.resourceId = resourceId;
    }

    protected AbstractRestFSOperation(String path, Method method, AccountId accountId) {
        this(path, method, null, accountId, "");
    }

    protected AbstractRestFSOperation(Parcel in) {
        path = in.readString();
        method = Method.valueOf(in.readString());
        eTag = in.readString();
        accountId = in.readParcelable(AccountId.class.getClassLoader());
        resourceId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(path);
        out.writeString(method.name());
        out.writeString(eTag);
        out.writeParcelable(accountId, flags);
        out.writeString(resourceId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getSubstitutedPath() {
        return path.replace(RESOURCE_ID_PLACEHOLDER, Uri.encode(resourceId));
    }

    public Method getMethod() {
        return method;
    }

    public AccountId getAccountId() {
        return accountId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public Map<String, String> getHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        if (eTag != null) {
            headers.put("If-Match", eTag);
        }
        return headers;
    }

    public boolean requiresNetwork() {
        return true;
    }

    /**
     * The body, or null for a request without one.
     */
    public AbstractBodyBuilder builder() {
        return null;
    }

    public abstract JavaType getResponseType(TypeFactory factory);

    /**
     * RestFS answers with references relative to the request; this turns them into the ids the
     * module stores.
     */
    public abstract void convertURLsToInternalIds(T responseWithRelativePaths);

    public abstract void syncLocalDB(Context context, T responsePojo, Map<String, String> headers) throws LocalDataSyncFailedException;
}
