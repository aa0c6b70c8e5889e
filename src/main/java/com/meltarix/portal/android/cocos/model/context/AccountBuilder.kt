/*
 * Collects an account's brand, hashed id and paymail flag and builds an Account; unset fields stay
 * UNKNOWN, null and false.
 */
package com.meltarix.portal.android.cocos.model.context

import com.meltarix.portal.android.cocos.model.context.types.AccountBrand

class AccountBuilder {

    var brand: AccountBrand = AccountBrand.UNKNOWN

    var hashedAccountId: String? = null

    private var paymail = false

    fun setIsPaymail(isPaymail: Boolean) {
        paymail = isPaymail
    }

    fun build(): Account = Account(brand, hashedAccountId, paymail)
}
