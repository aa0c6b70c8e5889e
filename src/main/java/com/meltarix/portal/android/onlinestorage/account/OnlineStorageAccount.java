/*
 * Wraps a `HostAccount` together with its `AccountId` and a private preferences file whose name is
 * derived from the id. Name, brand and hashed-id getters read through to the host account.
 * `getRestFsClient` builds on `getSmartDriveCommunicator`, and both cache their result, so each
 * instance creates at most one of each. The lock on the instance guards that lazy creation.
 * Equality and `hashCode` use only the account id, so two wrappers of the same id are
 * interchangeable as map keys.
 */
package com.meltarix.portal.android.onlinestorage.account;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.meltarix.portal.android.lib.brand.BrandHelper;
import com.meltarix.portal.android.lib.moduleintegrator.host.model.GenericBreadcrumb;
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount;
import com.meltarix.portal.android.onlinestorage.business.FullRestFSClientImpl;
import com.meltarix.portal.android.onlinestorage.config.TrafficControlConfig;
import com.meltarix.portal.android.onlinestorage.crashtracking.CrashInfo;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.ExponentialBackoff;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.RestFSClient;
import com.meltarix.portal.android.onlinestorage.utils.UserAccountInfoManager;

public class OnlineStorageAccount {

    /**
     * Key of a boolean flag in the per-account preferences. It is read with a default of false and
     * only ever set to true.
     */
    private static final String INCREASE_QUOTA_CALL_DONE_PREF = "INCREASE_QUOTA_CALL_DONE";

    private final HostAccount hostAccount;

    private final AccountId accountId;

    private final Context context;

    /**
     * One preferences file per account, named from the account id's string form plus
     * `"_PREFERENCES"`. `delete()` clears it.
     */
    private final SharedPreferences preferences;

    private FullRestFSClientImpl restFSClient;

    private SmartDriveCommunicator smartDriveCommunicator;

    private UserAccountInfoManager userAccountInfoManager;

    /**
     * Package-private constructor. The manager's `addAccount` creates one instance per host
     * account uuid.
     */
    OnlineStorageAccount(final Context context, final AccountId accountId, final HostAccount hostAccount) {
        this.context = context;
        final String prefName = accountId + "_PREFERENCES";
        this.preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        this.accountId = accountId;
        this.hostAccount = hostAccount;
    }

    public String getLoginName() {
        return hostAccount.getLoginName();
    }

    /**
     * `getFullName()` joins the first and last names with a single space and trims the result. For
     * example, "Ann" and "" gives "Ann", "" and "Lee" gives "Lee", and two empty names give "".
     * Both names must be non-null because `isEmpty` is called on them.
     */
    public String getFullName() {
        String fullName = "";
        String firstName = hostAccount.getFirstName();
        if (!firstName.isEmpty()) {
            fullName = firstName + " ";
        }
        String lastName = hostAccount.getLastName();
        if (!lastName.isEmpty()) {
            fullName = fullName + lastName;
        }
        return fullName.trim();
    }

    public int getBrand() {
        return hostAccount.getBrand();
    }

    public String getHashedAccountId() {
        return hostAccount.getHashedAccountId();
    }

    @SuppressLint("ApplySharedPref")
    protected void delete() {
        // `commit` writes synchronously and removes every key, including the increase-quota flag.
        preferences.edit().clear().commit();
    }

    public AccountId getAccountId() {
        return accountId;
    }

    /**
     * Created once and reused. The call into `getSmartDriveCommunicator` re-enters the same
     * instance lock, so both objects are built under one lock.
     */
    public synchronized RestFSClient getRestFsClient() {
        if (restFSClient == null) {
            SmartDriveCommunicator communicator = getSmartDriveCommunicator();
            restFSClient = new FullRestFSClientImpl(communicator);
        }
        return restFSClient;
    }

    public synchronized SmartDriveCommunicator getSmartDriveCommunicator() {
        if (smartDriveCommunicator == null) {
            TrafficControlConfig trafficControlConfig = ComponentProvider.getApplicationComponent().getTrafficControlConfig();
            // Both the soft and hard backoff limits come from the application's traffic control
            // config.
            ExponentialBackoff exponentialBackoff = new ExponentialBackoff(trafficControlConfig.getMaximumSoftBackoffTime(), trafficControlConfig.getMaximumHardBackoffTime());
            CrashInfo.addBreadcrumb(new GenericBreadcrumb(String.format("Context of: %s", context.getClass()), "context"));
            // If building the communicator throws, the host is asked to delete this account by its
            // id value and the exception is rethrown. The cached field stays null, so a later call
            // tries again.
            try {
                Account androidAccount = hostAccount.getAndroidAccount();
                smartDriveCommunicator = new SmartDriveCommunicator(context, accountId, androidAccount, hostAccount.getMobileContextEndpoint(), exponentialBackoff, SmartDriveCommunicator.OkHttpCreator.createOkHttpClient(context));
            } catch (Exception e) {
                ComponentProvider.getApplicationComponent().getHostApi().getModuleAccountEvents().deleteAccount(accountId.getValue());
                throw e;
            }
        }
        return smartDriveCommunicator;
    }

    public synchronized UserAccountInfoManager getUserAccountInfoManager() {
        if (userAccountInfoManager == null) {
            userAccountInfoManager = new UserAccountInfoManager(context, this);
        }
        return userAccountInfoManager;
    }

    @Override
    public boolean equals(final Object o) {
        boolean result = false;
        if (this == o) {
            result = true;
        } else {
            // An exact class match is required, so instances of a subclass never equal an
            // `OnlineStorageAccount`.
            if (o != null && OnlineStorageAccount.class == o.getClass()) {
                OnlineStorageAccount ose = (OnlineStorageAccount)o;
                result = accountId.equals(ose.getAccountId());
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        return accountId.hashCode();
    }

    /**
     * @return underlying hostAccount from modulelib
     */
    public HostAccount toHostAccount() {
        return hostAccount;
    }

    public boolean isIncreaseQuotaCallDone() {
        return preferences.getBoolean(INCREASE_QUOTA_CALL_DONE_PREF, false);
    }

    public void setIncreaseQuotaCallDone() {
        preferences.edit().putBoolean(INCREASE_QUOTA_CALL_DONE_PREF, true).apply();
    }

    public ModuleAccountCapabilities getModuleAccountCapabilities() {
        // A new object is built on each call from the account's brand and the brand detected from
        // the app's package name.
        return new ModuleAccountCapabilities(getBrand(), BrandHelper.detectBrand(context.getPackageName()));
    }
}
