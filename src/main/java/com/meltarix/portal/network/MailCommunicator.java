package com.meltarix.portal.network;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.meltarix.portal.account.Account;
import com.meltarix.portal.android.lib.RequestException;
import com.meltarix.portal.android.lib.mobilecontext.MobileContext;
import com.meltarix.portal.android.lib.rest.PacExposer;
import com.meltarix.portal.injection.ComponentProvider;

import java.io.IOException;

import de.web.mobile.android.mail.R;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * An account's access to its mail services. Their addresses and at-hints come from the account's
 * service directory (PAC, requestPAC()), which joins with its own part: until then the account
 * has no permission play-out page, so PermissionPlayOutHelper.canCheck() turns the layer down.
 */
public class MailCommunicator {
    private final Account account;

    MailCommunicator(Account account) {
        this.account = account;
    }

    public String getPPPLandingUri() {
        return "";
    }

    public String getPPPAccessToken() {
        return "";
    }

    // Core 2 (minimal, until the PAC part of MailCommunicator joins): the account's service
    // directory from its PAC server (the account's own, else R.string.pac_url), and its access token.
    private static final OkHttpClient PAC_CLIENT = new OkHttpClient();

    public PacExposer requestPAC() throws RequestException {
        Context context = ComponentProvider.getApplicationComponent().getMailApplication();
        String pacUrl = account.getPacUrl() != null ? account.getPacUrl() : context.getString(R.string.pac_url);
        Request request = new Request.Builder().url(pacUrl + account.getUuid()).build();
        try (Response response = PAC_CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new RequestException("PAC: HTTP " + response.code());
            }
            return new ObjectMapper().readValue(response.body().string(), MobileContext.class);
        } catch (IOException e) {
            throw new RequestException("PAC: " + e.getMessage(), e);
        }
    }

    public String getAccessToken() {
        return account.getAccessToken();
    }
}
