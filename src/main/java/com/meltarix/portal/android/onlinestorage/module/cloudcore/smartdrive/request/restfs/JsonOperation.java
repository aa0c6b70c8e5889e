/*
 * The constructor turns the body object into a JSON string with the communicator's shared
 * ObjectMapper. Only that string and the response class are kept, so the operation parcels as two
 * strings after the base fields. builder() parses the string back into a new JSON tree on each
 * call. getResponseType hands the class to Jackson to read the answer. Both hooks are empty, so a
 * plain JsonOperation leaves the store as it was.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.node.ContainerNode;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder.AbstractBodyBuilder;

import java.util.Map;

/**
 * A RestFS request whose body is a model object turned into JSON once, so that it parcels as
 * text, and whose answer is read as responseClass. Subclasses write the answer to the store.
 */
public class JsonOperation<T> extends AbstractRestFSOperation<T> {

    private final String body;

    private final Class<T> responseClass;

    public JsonOperation(String path, Method method, String eTag, AccountId accountId, String resourceId, Object body, Class<T> responseClass) {
        super(path, method, eTag, accountId, resourceId);
        // A null body stays null, so builder() returns null and the request has no body. A body
        // Jackson cannot write fails here with IllegalArgumentException, not when the request is
        // sent.
        this.body = body == null ? null : toJson(body);
        this.responseClass = responseClass;
    }

    @SuppressWarnings("unchecked")
    protected JsonOperation(Parcel in) {
        super(in);
        body = in.readString();
        try {
            // The class is looked up by its name. If it cannot be found, unparcelling fails with
            // IllegalStateException.
            responseClass = (Class<T>) Class.forName(in.readString());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The body and class name follow the base fields, in the order the parcel constructor
        // reads them.
        super.writeToParcel(out, flags);
        out.writeString(body);
        out.writeString(responseClass.getName());
    }

    public static final Parcelable.Creator<JsonOperation<?>> CREATOR = new Parcelable.Creator<JsonOperation<?>>() {
        @Override
        public JsonOperation<?> createFromParcel(Parcel in) {
            // Builds a JsonOperation<Object> whatever class was stored; the real type lives only
            // in responseClass. Subclasses that declare their own CREATOR are restored by that
            // one.
            return new JsonOperation<Object>(in);
        }

        @Override
        public JsonOperation<?>[] newArray(int size) {
            return new JsonOperation<?>[size];
        }
    };

    private static String toJson(Object body) {
        try {
            return SmartDriveCommunicator.getObjectMapper().writeValueAsString(body);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Not a JSON body: " + body, e);
        }
    }

    @Override
    public AbstractBodyBuilder builder() {
        if (body == null) {
            return null;
        }
        return new AbstractBodyBuilder() {
            @Override
            public ContainerNode<?> build() {
                try {
                    // The cast holds for JSON objects and arrays. For example, the move body
                    // {"ids":[...],"from":"p"} parses to an ObjectNode.
                    return (ContainerNode<?>) SmartDriveCommunicator.getObjectMapper().readTree(body);
                } catch (JsonProcessingException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    @Override
    public JavaType getResponseType(TypeFactory factory) {
        return factory.constructType(responseClass);
    }

    @Override
    public void convertURLsToInternalIds(T responseWithRelativePaths) {
        // RestFS answers with the ids the module stores.
    }

    @Override
    public void syncLocalDB(Context context, T responsePojo, Map<String, String> headers) throws LocalDataSyncFailedException {
        // Answers that change nothing stored.
    }
}
