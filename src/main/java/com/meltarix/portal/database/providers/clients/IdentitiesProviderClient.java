package com.meltarix.portal.database.providers.clients;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fasterxml.jackson.databind.JsonNode;
import com.meltarix.portal.account.Account;
import com.meltarix.portal.android.database.MailProvider;

import javax.inject.Inject;

/**
 * The sender identities of the accounts: those the mail server keeps, or one taken from the
 * account itself when the server gave none.
 */
public class IdentitiesProviderClient {
    private final Context context;

    @Inject
    public IdentitiesProviderClient(Context context) {
        this.context = context;
    }

    public int getIdentityCountForAccount(long accountId) {
        try (Cursor cursor = context.getContentResolver().query(MailProvider.getIdentityUri(context), new String[]{"_id"},
                "account_id = ?", new String[]{String.valueOf(accountId)}, null)) {
            return cursor != null ? cursor.getCount() : 0;
        }
    }

    /**
     * Makes the account's identities those of the server's list ([{name, email, signature}]).
     */
    public void storeServerIdentities(long accountId, JsonNode identities) {
        context.getContentResolver().delete(MailProvider.getIdentityUri(context), "account_id = ?", new String[]{String.valueOf(accountId)});
        for (JsonNode identity : identities) {
            if (identity.hasNonNull("email")) {
                insert(accountId, identity.path("name").asText(null), identity.get("email").asText(),
                        identity.path("signature").asText(null), true);
            }
        }
    }

    /**
     * The account's own address (named by its local part) as its one identity.
     */
    public void extractAndPersistIdentities(Account account, long accountId) {
        String email = account.getEmail();
        if (email != null) {
            insert(accountId, email.substring(0, Math.max(email.indexOf('@'), 0)), email, null, false);
        }
    }

    private void insert(long accountId, String name, String email, String signature, boolean serverSide) {
        ContentValues values = new ContentValues();
        values.put("account_id", accountId);
        values.put("name", name);
        values.put("email", email);
        values.put("signature", signature);
        values.put("server_side", serverSide);
        context.getContentResolver().insert(MailProvider.getIdentityUri(context), values);
    }
}
