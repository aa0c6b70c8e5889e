package com.meltarix.portal.android.onlinestorage.config.cocos

import android.content.pm.PackageInfo

import com.meltarix.portal.android.cocos.model.context.Account
import com.meltarix.portal.android.cocos.model.context.AccountBuilder
import com.meltarix.portal.android.cocos.model.context.types.AccountBrand
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount
import com.meltarix.portal.android.onlinestorage.deviceinfo.PackageInformation

/**
 * Specializes the [GenericCocosContextProvider] for the online storage client, by
 * providing an implementation for adding accounts to a given CocosContextBuilder.
 *
 * This implementation enriches the builder with information provided by the
 * [enrichAccountBuilder].
 */
open class ModuleCocosContextProvider(
        deviceClass: String,
        accounts: Array<OnlineStorageAccount>,
        packageInfo: PackageInfo?,
        packageInformation: PackageInformation
) : GenericCocosContextProvider<OnlineStorageAccount>(
        deviceClass, accounts, packageInfo, packageInformation
) {

    /**
     * Narrows the return type to non-null, so every stored account ends up in the builder.
     */
    override fun getCocosAccount(account: OnlineStorageAccount): Account {
        return AccountBuilder().apply {
            this.brand = getAccountBrand(account)
            this.hashedAccountId = account.hashedAccountId
            // Always false here; enrichAccountBuilder runs last, so a subclass can override this,
            // the brand or the id.
            setIsPaymail(false)
            enrichAccountBuilder(this, account)
        }.build()
    }

    // Maps the account's brand id to the Cocos account brand
    private fun getAccountBrand(currentAccount: OnlineStorageAccount): AccountBrand {
        // Ids 0 and 4, and anything above 6, fall through to UNKNOWN.
        return when (currentAccount.brand) {
            1 -> AccountBrand.WEBDE
            2 -> AccountBrand.MAILCOM
            3 -> AccountBrand.EUE
            5 -> AccountBrand.GMXNET
            6 -> AccountBrand.GMXCOM
            else -> AccountBrand.UNKNOWN
        }
    }

    /**
     * Receives a given instance of [AccountBuilder] to enrich the builder
     * with account-specific details supported by Cocos.
     *
     * @param accountBuilder
     *            an instance of [AccountBuilder], preinitialized with common account information or
     *            other builder details from a [GenericCocosContextProvider].
     * @param account
     *            an instance of [OnlineStorageAccount], representing the stored account.
     */
    protected open fun enrichAccountBuilder(
            accountBuilder: AccountBuilder,
            account: OnlineStorageAccount
    ) {

    }
}
