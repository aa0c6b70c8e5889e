package com.meltarix.portal.network;

import android.content.Context;

import com.meltarix.portal.android.lib.RequestException;
import com.meltarix.portal.android.lib.auth.NetworkCallable;

import java.io.IOException;

import retrofit2.Response;

/**
 * A module's REST client of one of the account's services: built from the account's PAC document
 * (initService), its requests made with the account's access token.
 */
public abstract class ModuleNetworkCommunicator {
    private static final int UNAUTHORIZED = 401;

    protected final MailCommunicator mailCommunicator;
    private final ServiceScopeProvider serviceScopeProvider;

    protected ModuleNetworkCommunicator(MailCommunicator mailCommunicator, ServiceScopeProvider serviceScopeProvider) {
        this.mailCommunicator = mailCommunicator;
        this.serviceScopeProvider = serviceScopeProvider;
    }

    public abstract boolean isCommunicatorReady();

    public abstract void initService(Context context) throws RequestException;

    /**
     * Any HTTP answer but a refused token is returned for the caller to read; no token, a refused
     * one or no answer at all is a RequestException.
     */
    protected <T> Response<T> executeNetworkCallable(NetworkCallable<T> networkCallable) throws RequestException {
        String accessToken = mailCommunicator.getAccessToken();
        if (accessToken == null) {
            throw new RequestException(serviceScopeProvider.getServiceScope() + ": not signed in");
        }
        try {
            Response<T> response = networkCallable.doRequest("Bearer " + accessToken).execute();
            if (response.code() == UNAUTHORIZED) {
                throw new RequestException(serviceScopeProvider.getServiceScope() + ": access token refused");
            }
            return response;
        } catch (IOException e) {
            throw new RequestException(serviceScopeProvider.getServiceScope() + ": " + e.getMessage(), e);
        }
    }
}
