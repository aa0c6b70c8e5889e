package com.meltarix.portal.android.lib.auth;

import retrofit2.Call;

/**
 * One authenticated request, made with the credential the caller holds at the time.
 */
public interface NetworkCallable<T> {

    /**
     * @param accessToken the Authorization header value, "Bearer &lt;token&gt;"
     */
    Call<T> doRequest(String accessToken);
}
