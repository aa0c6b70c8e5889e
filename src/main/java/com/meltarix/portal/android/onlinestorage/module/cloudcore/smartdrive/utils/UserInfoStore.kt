/*
 * Reads an account's user details from the content provider at the account's URI plus
 * userinfo/account. It returns the first row as Userinfo.Account, or null when the query yields no
 * cursor or an empty one.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils

import android.content.Context

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Userinfo

class UserInfoStore(context: Context) {
    private val contentResolver = context.contentResolver

    fun getAccount(accountId: AccountId): Userinfo.Account? {
        // appendEncodedPath adds both segments as given, without escaping the slash.
        val uri = Contract.getURI(accountId).buildUpon().appendEncodedPath("userinfo/account").build()
        // use closes the cursor even when the return inside exits early; a null cursor falls
        // through to null.
        contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                return Userinfo.Account.fromCursor(cursor)
            }
        }
        return null
    }
}
