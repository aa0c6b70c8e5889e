package com.meltarix.portal.android.cocos.model.context

import com.meltarix.portal.android.cocos.model.context.types.AccountBrand

/**
 * One signed-in account as COCOS sees it; the id is hashed so no login name leaves the device.
 */
data class Account(
    val brand: AccountBrand,
    val hashedAccountId: String?,
    val paymail: Boolean
)
