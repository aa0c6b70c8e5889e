package com.meltarix.portal.android.onlinestorage.network;

import android.content.Context;
import android.net.Uri;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.meltarix.portal.android.lib.mobilecontext.MobileContext;
import com.meltarix.portal.android.lib.rest.PacExposer;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import timber.log.Timber;

/**
 * The module's access to an account's service directory (PAC), fetched from the directory the
 * app's sign-in setting names ("sign_in" preferences, "pacUrl"), else its strings (R.string.pac_url),
 * and kept for the process; calls block, so make them off the main thread.
 */
public class NetworkCommunicator {

    private static final ObjectMapper JSON = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final Context context;
    private final OnlineStorageAccountManager accountManager;
    private final OkHttpClient client = new OkHttpClient();
    private final Map<String, PacExposer> pacs = new ConcurrentHashMap<>();

    public NetworkCommunicator(Context context, OnlineStorageAccountManager accountManager) {
        this.context = context;
        this.accountManager = accountManager;
    }

    /**
     * @return the account's PAC document, or null for an unknown account or when the directory
     * did not answer
     */
    public PacExposer getPacExposer(String accountId) {
        PacExposer pac = pacs.get(accountId);
        OnlineStorageAccount account = accountManager.getAccount(new AccountId(accountId));
        if (pac == null && account != null) {
            String directory = context.getSharedPreferences("sign_in", Context.MODE_PRIVATE).getString("pacUrl", context.getString(R.string.pac_url));
            Request request = new Request.Builder().url(directory + Uri.encode(account.getLoginName())).build();
            try (Response response = client.newCall(request).execute()) {
                if (response.isSuccessful() && response.body() != null) {
                    pac = JSON.readValue(response.body().string(), MobileContext.class);
                    pacs.put(accountId, pac);
                }
            } catch (IOException e) {
                Timber.w(e, "PAC of %s not available", accountId);
            }
        }
        return pac;
    }
}
