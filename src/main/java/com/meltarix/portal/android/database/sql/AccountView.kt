/*
 * Holds the column names and the CREATE VIEW statement for account_view, which gives one row per
 * account with the summed unread counts of its folders of types 0, 6 and 7. An account with no
 * such folder gets no row.
 */
package com.meltarix.portal.android.database.sql

object AccountView {
    const val ID = "_id"
    const val NAME = "name"
    @Deprecated("Is duplicate of NAME")
    const val DESCRIPTION = "description"
    const val UNREAD_NUMBER = "unread_number"
    /**
     * This column holds the folder's account_id, which the join makes equal to ID.
     */
    const val FOLDER_ACCOUNT_VIEW_ID = "uid"

    const val VIEW_NAME = "account_view"
    const val VIEW_CREATE =
        ("CREATE VIEW $VIEW_NAME AS "
                + "SELECT DISTINCT folder.account_id AS " + FOLDER_ACCOUNT_VIEW_ID + ", "
                + "account._id AS " + ID + ", "
                + "account.name AS " + NAME + ", "
                + "account.description AS " + DESCRIPTION + ", "
                + "sum(folder.unread_count) AS " + UNREAD_NUMBER
                + " FROM folder,account"
                + " WHERE account._id=folder.account_id "
                + " AND (folder.type IN  (0,6, 7))"
                + "GROUP BY account_id")
}
