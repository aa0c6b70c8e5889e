package com.meltarix.portal.helper;

import android.content.Context;
import android.database.Cursor;

import com.meltarix.portal.android.database.MailProvider;
import com.meltarix.portal.injection.ComponentProvider;

/**
 * Finds an account's folders in the mail database.
 */
public final class FolderHelper {

    private FolderHelper() {
    }

    /**
     * The account's inbox, the folder a screen opens first; -1 while its folders are not listed.
     */
    public static long getDefaultFolderId(long accountId) {
        Context context = ComponentProvider.getApplicationComponent().getMailApplication();
        try (Cursor cursor = context.getContentResolver().query(MailProvider.getFolderUri(context), new String[]{"_id"},
                "account_id = ? AND type = 0 AND is_smart_inbox_virtual_folder = 0", new String[]{String.valueOf(accountId)}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }
}
