/*
 * Opens a share link with one of the user's online storage accounts, choosing between an in-app
 * share screen, an account picker and the browser. onResume filters the accounts on an io thread
 * and then picks a screen on the main thread. The picker dialog reports back through the Callback
 * methods, which either show the share screen or close the activity. The intent data carries the
 * share path, and filterDisposable stops a second filter run while one is still pending. The
 * injected fields are set in onCreate and must be in place before onResume uses them.
 */
package com.meltarix.portal.android.onlinestorage.shares.link

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.meltarix.portal.android.lib.brand.BrandHelper
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.crashtracking.CrashInfo
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.UserInfoStore
import com.meltarix.portal.android.onlinestorage.shares.ShareUrlConstructor
import com.meltarix.portal.android.onlinestorage.shares.account.AccountPickerFragment
import com.meltarix.portal.android.onlinestorage.shares.account.AccountPickerFragment.AccountItemModel
import com.meltarix.portal.android.onlinestorage.shares.list.external.OpenShareInBrowserFragment
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ExternalShareActivity : AppCompatActivity(), AccountPickerFragment.Callback {

    /**
     * Carries the background filter result to the main thread, where
     * showScreenBasedOnShareUrlAndAccounts picks the screen from these three values.
     */
    private data class AccountsFilterResult(val validAccountModels: List<AccountItemModel>,
                                            val shareOwnerLoggedIn: Boolean,
                                            val selectedAccountBrandIsAppBrand: Boolean)

    /**
     * This and the next three lateinit fields are filled by inject in onCreate, and reading any of
     * them earlier throws UninitializedPropertyAccessException.
     */
    lateinit var hostApi: HostApi

    lateinit var accountManager: OnlineStorageAccountManager

    lateinit var shareUrlConstructor: ShareUrlConstructor

    lateinit var userInfoStore: UserInfoStore

    /**
     * Stays non-null from the start of filtering until onPause, so repeated onResume calls in
     * between do not start a second run.
     */
    private var filterDisposable: Disposable? = null

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onResume, because the filter reads accountManager and userInfoStore.
        ComponentProvider.getApplicationComponent().inject(this)

        setContentView(R.layout.cloud_external_share_activity)
        setupToolbar()
    }

    override fun onResume() {
        super.onResume()
        // Only while no screen is shown; after recreation the fragment manager restores the shown
        // fragment or picker dialog, so filtering again would add a duplicate.
        if (filterDisposable == null && supportFragmentManager.findFragmentById(R.id.container) == null
            && supportFragmentManager.findFragmentByTag(AccountPickerFragment::class.java.name) == null) {
            // On error the failure is only reported to CrashInfo, so no fragment is shown and the
            // container stays empty.
            filterDisposable = Single.fromCallable { filterAccountsForValidity() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ accountsFilterResult -> showScreenBasedOnShareUrlAndAccounts(accountsFilterResult) },
                    { throwable -> CrashInfo.submitHandledCrash(throwable, "Could not filter accounts for external share") })
        }
    }

    override fun onPause() {
        // Disposing stops a late result from calling commitNow or showing the dialog while the
        // activity is paused, when the fragment manager may already have saved its state.
        filterDisposable?.dispose()
        filterDisposable = null
        super.onPause()
    }

    private fun showScreenBasedOnShareUrlAndAccounts(accountsFilterResult: AccountsFilterResult) {
        // The picker only appears when the owner is not logged in. For example, valid accounts [A]
        // show the share screen for A at once, while [A, B] open the picker.
        if (accountsFilterResult.validAccountModels.isNotEmpty() && !accountsFilterResult.shareOwnerLoggedIn) {
            if (accountsFilterResult.validAccountModels.size == 1) {
                showExternalShareFragment(accountsFilterResult.validAccountModels.first().accountId)
            } else {
                AccountPickerFragment.newInstance(accountsFilterResult.validAccountModels)
                    .show(supportFragmentManager, AccountPickerFragment::class.java.name)
            }
        } else if (!accountsFilterResult.shareOwnerLoggedIn && shareOpenedFromApp()
            && !accountsFilterResult.selectedAccountBrandIsAppBrand) {
            launchShareInBrowser()
        } else {
            // Covers an owner who is logged in, and the cases where no account is usable but the
            // browser hand-off above does not apply.
            showOpenShareInBrowserFragment(accountsFilterResult.shareOwnerLoggedIn)
        }
    }

    private fun launchShareInBrowser() {
        // constructShareUrl turns the raw data string into a URL with a schema, which ACTION_VIEW
        // needs to resolve a browser.
        val shareUrlWithSchema = shareUrlConstructor.constructShareUrl(intent?.data.toString())
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(shareUrlWithSchema))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            CrashInfo.submitHandledCrash(e, "User has no browser to open external share")
        }
        // Runs whether or not a browser was found, so the user never stays on an empty screen.
        finish()
    }


    /**
     * If the share was opened from within the app, only the selected account is considered,
     * otherwise the list of OnlineStorageAccount coming from OnlineStorageAccountManager is used. The accounts are filtered
     * for validity of the app and share combination and mapped to AccountItemModel.
     *
     * @return the valid AccountItemModels (empty when the user does not have an account that can be used with the share),
     * whether the share owner is logged in and whether the selected account's brand matches the app brand
     */
    private fun filterAccountsForValidity(): AccountsFilterResult {
        // When the share came from the app, the selected account must exist. Otherwise the !!
        // throws, and the onResume error handler receives the exception.
        val accounts: Collection<OnlineStorageAccount> = if (shareOpenedFromApp()) {
            listOf(accountManager.selectedAccount!!)
        } else {
            accountManager.getListOfAccounts()
        }
        val appBrand: Int = BrandHelper.detectBrand(packageName)
        // Is false when there is no selected account.
        val selectedAccountBrandIsAppBrand = accountManager.getSelectedAccount()?.let {
            BrandHelper.isAppBrandMatchingBrand(accountManager.getSelectedAccount()?.brand!!, appBrand)
        } ?: false

        // The first path segment without its "@" becomes the owner id, for example "@x/y" gives
        // "x". With no segments the id is null.
        val shareOsServiceId: String? = intent.data!!.pathSegments.getOrNull(0)?.replace("@", "")
        // Checks every account, not just the filtered ones, so the owner is found even when only
        // the selected account is offered.
        val shareOwnerLoggedIn = accountManager.getListOfAccounts().any { osServiceIdEquals(it, shareOsServiceId) }

        return AccountsFilterResult(
            validAccountModels = accounts
                .filterNot { osServiceIdEquals(it, shareOsServiceId) }
                .filter { BrandHelper.isAppBrandMatchingBrand(it.brand, appBrand) }
                .map { AccountItemModel(fullName = it.fullName, loginName = it.loginName, accountId = it.accountId) },
            shareOwnerLoggedIn = shareOwnerLoggedIn,
            selectedAccountBrandIsAppBrand = selectedAccountBrandIsAppBrand
        )
    }

    /**
     * The extra is only set when the share is opened from within the app via [start].
     */
    private fun shareOpenedFromApp() = intent.hasExtra(DO_NOT_SHOW_ACCOUNT_PICKER)

    /**
     * commitNow puts the fragment into the container right away, so a later onResume finds it and
     * does not filter again.
     */
    private fun showExternalShareFragment(accountId: AccountId) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, ExternalShareFragment.newInstance(intent?.data!!, accountId))
            .commitNow()
    }

    private fun showOpenShareInBrowserFragment(hasShareOwner: Boolean) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, OpenShareInBrowserFragment.newInstance(intent?.data!!, hasShareOwner))
            .commitNow()
    }

    fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.let {
            it.title = ""
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeButtonEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.cloud_ic_action_close_branded)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            // The close icon in the toolbar acts as back.
            android.R.id.home -> {
                super.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    override fun onAccountSelected(accountId: AccountId) {
        showExternalShareFragment(accountId)
    }

    /**
     * Cancelling the picker leaves nothing to show, so the activity closes.
     */
    override fun onAccountSelectionCanceled() {
        finish()
    }

    private fun osServiceIdEquals(account: OnlineStorageAccount, shareOsServiceId: String?): Boolean {
        // Looks up the account's osServiceId in UserInfoStore. An account with no stored info
        // yields null, which matches a null share id.
        return userInfoStore.getAccount(account.accountId)?.osServiceId == shareOsServiceId
    }

    companion object {

        private const val DO_NOT_SHOW_ACCOUNT_PICKER = "DO_NOT_SHOW_ACCOUNT_PICKER"

        /**
         * Builds data as "ownerId/shareHash" and sets the extra, which limits filtering to the
         * selected account and allows the browser fallback.
         */
        fun start(context: Context, ownerId: String, shareHash: String) {
            val intent = Intent(context, ExternalShareActivity::class.java).apply {
                data = Uri.parse("$ownerId/$shareHash")
                putExtra(DO_NOT_SHOW_ACCOUNT_PICKER, true)
            }
            context.startActivity(intent)
        }
    }
}
