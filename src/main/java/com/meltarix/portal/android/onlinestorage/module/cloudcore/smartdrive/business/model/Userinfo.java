/*
 * Holds the user info answer and moves its account part to and from the content provider's user
 * info table. toContentValues gives the row to store, and fromCursor rebuilds an Account from a
 * queried row.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract;

/**
 * The logged-in user as RestFS reports it; the account part is kept in the content provider.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Userinfo {

    public Account account;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Account {
        public String osServiceId;
        public String loginName;
        public long usedBytes;
        public long totalBytes;

        public String getOsServiceId() {
            return osServiceId;
        }

        /**
         * getColumnIndexOrThrow makes a projection that lacks any of the four columns fail with
         * IllegalArgumentException instead of returning partial data.
         */
        public static Account fromCursor(Cursor cursor) {
            Account account = new Account();
            account.osServiceId = cursor.getString(cursor.getColumnIndexOrThrow(Contract.UserinfoAccount.OS_SERVICE_ID));
            account.loginName = cursor.getString(cursor.getColumnIndexOrThrow(Contract.UserinfoAccount.LOGIN_NAME));
            account.usedBytes = cursor.getLong(cursor.getColumnIndexOrThrow(Contract.UserinfoAccount.USED_BYTES));
            account.totalBytes = cursor.getLong(cursor.getColumnIndexOrThrow(Contract.UserinfoAccount.TOTAL_BYTES));
            return account;
        }

        /**
         * The account column is left out because the provider fills it from the URI. Since that
         * column is the primary key, inserting again replaces the account's one row.
         */
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put(Contract.UserinfoAccount.OS_SERVICE_ID, osServiceId);
            values.put(Contract.UserinfoAccount.LOGIN_NAME, loginName);
            values.put(Contract.UserinfoAccount.USED_BYTES, usedBytes);
            values.put(Contract.UserinfoAccount.TOTAL_BYTES, totalBytes);
            return values;
        }
    }
}
