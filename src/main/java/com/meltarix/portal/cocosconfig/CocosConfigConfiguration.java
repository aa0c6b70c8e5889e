/*
 * Builds the CocosContext that getCocosContext returns, once, in the constructor. The getters hand
 * back the fixed request settings as given: bundle id, endpoint, header and user agent. The app
 * name and app brand come from the X-UI app header; the version, the install and update ages and
 * the debug flag come from the PackageInfo when there is one; the device facts come from Build and
 * the default locale. Each account adds one entry with its mapped brand, a hashed identifier and
 * the shared pay-mail flag.
 */
package com.meltarix.portal.cocosconfig;

import android.content.pm.PackageInfo;
import android.os.Build;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.cocos.CocosConfiguration;
import com.meltarix.portal.android.cocos.model.context.AccountBuilder;
import com.meltarix.portal.android.cocos.model.context.CocosContext;
import com.meltarix.portal.android.cocos.model.context.CocosContextBuilder;
import com.meltarix.portal.android.cocos.model.context.types.AccountBrand;
import com.meltarix.portal.android.cocos.model.context.types.AppBrand;
import com.meltarix.portal.android.lib.brand.BrandHelper;
import com.meltarix.portal.database.providers.clients.AccountProviderClient;
import com.meltarix.portal.helper.VersionCodeProvider;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Asks the COCOS config server for one bundle of the mail app. The context is the app's state when
 * the configuration is made: its package and device, its accounts and their pay-mail status.
 */
public class CocosConfigConfiguration implements CocosConfiguration {
    private final String userAgent;
    private final String xuiAppHeader;
    private final String lookUpUrl;
    private final String bundleId;
    private final CocosContext cocosContext;

    public CocosConfigConfiguration(String userAgent, String xuiAppHeader, String lookUpUrl, String bundleId, String deviceClass,
                                    boolean isPayMailCustomer, boolean hasAdFree, Account[] accounts, PackageInfo pInfo,
                                    VersionCodeProvider versionCodeProvider, AccountProviderClient accountProviderClient,
                                    Preferences preferences, CocosBucketProvider cocosBucketProvider) {
        this.userAgent = userAgent;
        this.xuiAppHeader = xuiAppHeader;
        this.lookUpUrl = lookUpUrl;
        this.bundleId = bundleId;

        CocosContextBuilder builder = new CocosContextBuilder();
        // Takes everything before the first slash: a header "MailApp/7.1" gives "MailApp", and a
        // header without a slash is taken whole.
        builder.setAppName(xuiAppHeader.split("/")[0]);
        builder.setAppBrand(appBrand(BrandHelper.detectBrand(xuiAppHeader.split("/")[0])));
        builder.setVersionCode(versionCodeProvider.provideVersionCode());
        // Without package info, the version name and both ages stay unset in the builder, and the
        // debug flag below becomes false.
        if (pInfo != null) {
            builder.setVersionName(pInfo.versionName != null ? pInfo.versionName : "");
            // The ages are measured once, at construction, in milliseconds, and do not grow while
            // this object is kept.
            builder.setElapsedTimeSinceInstall(System.currentTimeMillis() - pInfo.firstInstallTime);
            builder.setElapsedTimeSinceUpdate(System.currentTimeMillis() - pInfo.lastUpdateTime);
        }
        builder.setDebug(pInfo != null && pInfo.applicationInfo != null
                && (pInfo.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        builder.setDeviceType(deviceClass);
        builder.setManufacturer(Build.MANUFACTURER != null ? Build.MANUFACTURER : "");
        builder.setModel(Build.MODEL != null ? Build.MODEL : "");
        builder.setOsVersion(Build.VERSION.SDK_INT);
        builder.setLanguage(Locale.getDefault().getLanguage());
        // Every account gets the same pay-mail flag. An empty array gives a context with no
        // accounts.
        for (Account account : accounts) {
            AccountBuilder accountBuilder = new AccountBuilder();
            accountBuilder.setBrand(accountBrand(account.getBrand()));
            // An account without an address is hashed by its uuid instead.
            accountBuilder.setHashedAccountId(hash(account.getEmail() != null ? account.getEmail() : account.getUuid()));
            accountBuilder.setIsPaymail(isPayMailCustomer);
            builder.addAccount(accountBuilder.build());
        }
        cocosContext = builder.build();
    }

    @Override
    public String getCocosBundleId() {
        return bundleId;
    }

    @Override
    public String getXUiAppHeader() {
        return xuiAppHeader;
    }

    @Override
    public String getCocosEndpointUrl() {
        return lookUpUrl;
    }

    @Override
    public CocosContext getCocosContext() {
        return cocosContext;
    }

    @Override
    public String getDefaultUserAgent() {
        return userAgent;
    }

    /**
     * Any number other than 0 to 3 becomes UNKNOWN.
     */
    private static AppBrand appBrand(int brand) {
        switch (brand) {
            case 0:
                return AppBrand.GMX;
            case 1:
                return AppBrand.WEBDE;
            case 2:
                return AppBrand.MAILCOM;
            case 3:
                return AppBrand.EUE;
            default:
                return AppBrand.UNKNOWN;
        }
    }

    /**
     * Both 0 and 5 give GMXNET; numbers not listed become UNKNOWN.
     */
    private static AccountBrand accountBrand(int brand) {
        switch (brand) {
            case 0:
            case 5:
                return AccountBrand.GMXNET;
            case 6:
                return AccountBrand.GMXCOM;
            case 1:
                return AccountBrand.WEBDE;
            case 2:
                return AccountBrand.MAILCOM;
            case 3:
                return AccountBrand.EUE;
            default:
                return AccountBrand.UNKNOWN;
        }
    }

    /**
     * SHA-256 of the lower-case address, so no login name leaves the device.
     */
    private static String hash(String id) {
        try {
            // Locale.ROOT keeps the lower-casing, and so the hash, the same under any device
            // language, so one address typed in different cases hashes alike.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(id.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the digest as non-negative, and %064x pads back the leading zeros
            // BigInteger drops: a digest starting with byte 0x00 would otherwise print only 62 hex
            // digits.
            return String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide SHA-256, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
