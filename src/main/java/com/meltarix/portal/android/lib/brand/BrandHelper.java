/*
 * Maps Android package names to small integer brand ids and back, using fixed per-brand arrays
 * that list each release package next to its .debug variant. detectBrand scans those arrays in a
 * fixed order with case-insensitive matching, getBrandApps hands out copies of them,
 * getAppWeightForSorting ranks a package as mail, storage or other, and getStorageApp picks one
 * storage package per brand. All state is static and final, so the methods need no setup and no
 * call order.
 */
package com.meltarix.portal.android.lib.brand;

import android.app.Application;

import com.meltarix.portal.android.lib.string.StringUtils;

public class BrandHelper {

    public static final String PACKAGE_MAIL_GMX = "de.gmx.mobile.android.mail";

    public static final String PACKAGE_MAIL_GMX_DEBUG = "de.gmx.mobile.android.mail.debug";

    public static final String PACKAGE_MAIL_WEB_DE = "de.web.mobile.android.mail";

    public static final String PACKAGE_MAIL_WEB_DE_DEBUG = "de.web.mobile.android.mail.debug";

    public static final String PACKAGE_MAIL_MAIL_COM = "com.mail.mobile.android.mail";

    public static final String PACKAGE_MAIL_MAIL_COM_DEBUG = "com.mail.mobile.android.mail.debug";

    public static final String PACKAGE_MAIL_ONE_AND_ONE = "de.eue.mobile.android.mail";

    public static final String PACKAGE_MAIL_ONE_AND_ONE_DEBUG = "de.eue.mobile.android.mail.debug";

    public static final String PACKAGE_STORAGE_WEB_DE = "com.meltarix.portal.android.onlinestorage.webde";

    public static final String PACKAGE_STORAGE_WEB_DE_DEBUG = "com.meltarix.portal.android.onlinestorage.webde.debug";

    public static final String PACKAGE_STORAGE_GMX = "com.meltarix.portal.android.onlinestorage.gmx";

    public static final String PACKAGE_STORAGE_GMX_DEBUG = "com.meltarix.portal.android.onlinestorage.gmx.debug";

    public static final String PACKAGE_STORAGE_ONE_AND_ONE = "com.meltarix.portal.android.onlinestorage.eue";

    public static final String PACKAGE_STORAGE_ONE_AND_ONE_DEBUG = "com.meltarix.portal.android.onlinestorage.eue.debug";

    /**
     * Membership arrays for brand ids 0, 1, 2 and 3; no package appears in two of them, so the
     * order of checks in detectBrand never changes its result.
     */
    static final String[] APPS_GMX = {
            PACKAGE_MAIL_GMX, PACKAGE_MAIL_GMX_DEBUG,
            PACKAGE_STORAGE_GMX, PACKAGE_STORAGE_GMX_DEBUG
    };

    static final String[] APPS_WEB_DE = {
            PACKAGE_MAIL_WEB_DE, PACKAGE_MAIL_WEB_DE_DEBUG,
            PACKAGE_STORAGE_WEB_DE, PACKAGE_STORAGE_WEB_DE_DEBUG
    };

    /**
     * Brand 2 lists only mail packages, so getStorageApp has no package to return for it.
     */
    static final String[] APPS_MAIL_COM = {
            PACKAGE_MAIL_MAIL_COM, PACKAGE_MAIL_MAIL_COM_DEBUG
    };

    static final String[] APPS_ONE_AND_ONE = {
            PACKAGE_MAIL_ONE_AND_ONE, PACKAGE_MAIL_ONE_AND_ONE_DEBUG,
            PACKAGE_STORAGE_ONE_AND_ONE, PACKAGE_STORAGE_ONE_AND_ONE_DEBUG
    };

    private static final String[] MAIL_APPS = {
            PACKAGE_MAIL_GMX, PACKAGE_MAIL_GMX_DEBUG,
            PACKAGE_MAIL_WEB_DE, PACKAGE_MAIL_WEB_DE_DEBUG,
            PACKAGE_MAIL_MAIL_COM, PACKAGE_MAIL_MAIL_COM_DEBUG,
            PACKAGE_MAIL_ONE_AND_ONE, PACKAGE_MAIL_ONE_AND_ONE_DEBUG
    };

    private static final String[] STORAGE_APPS = {
            PACKAGE_STORAGE_GMX, PACKAGE_STORAGE_GMX_DEBUG,
            PACKAGE_STORAGE_WEB_DE, PACKAGE_STORAGE_WEB_DE_DEBUG,
            PACKAGE_STORAGE_ONE_AND_ONE, PACKAGE_STORAGE_ONE_AND_ONE_DEBUG
    };

    private BrandHelper() {
    }

    public static int detectBrand(Application application) {
        // Throws NullPointerException when application is null; otherwise the result is the string
        // overload's for the app's own package.
        return detectBrand(application.getPackageName());
    }

    // Brand ids: 0 = GMX, 1 = WEB.DE, 2 = mail.com, 3 = 1&1, 4 = any other package
    public static int detectBrand(String applicationPackageName) {
        // Matching ignores case, so an upper-cased PACKAGE_MAIL_WEB_DE_DEBUG still gives 1, while
        // a null name matches no entry and falls through to 4.
        if (isPackageInArray(applicationPackageName, APPS_GMX)) {
            return 0;
        } else if (isPackageInArray(applicationPackageName, APPS_WEB_DE)) {
            return 1;
        } else if (isPackageInArray(applicationPackageName, APPS_MAIL_COM)) {
            return 2;
        } else if (isPackageInArray(applicationPackageName, APPS_ONE_AND_ONE)) {
            return 3;
        } else {
            return 4;
        }
    }

    public static boolean isAppBrandMatchingBrand(int appBrand, int brand) {
        // Compares the names Brand gives the two ids rather than the ids, so distinct ids count as
        // matching whenever those names are equal.
        return StringUtils.areEqual(Brand.getAppBrandName(appBrand), Brand.getAppBrandName(brand));
    }

    private static boolean isPackageInArray(String applicationPackage, String[] apps) {
        // equalsIgnoreCase is false for a null argument and an empty array skips the loop, so both
        // cases end in false.
        for (String app : apps) {
            if (app.equalsIgnoreCase(applicationPackage)) {
                return true;
            }
        }
        return false;
    }

    static String[] getBrandApps(int appBrand) {
        switch (appBrand) {
            case 0:
                // clone returns a new array, so a caller writing into the result leaves the shared
                // static array unchanged.
                return APPS_GMX.clone();
            case 1:
                return APPS_WEB_DE.clone();
            case 2:
                return APPS_MAIL_COM.clone();
            case 3:
                return APPS_ONE_AND_ONE.clone();
            default:
                // Id 4, negatives and anything above 3 get an empty array rather than null.
                return new String[0];
        }
    }

    static int getAppWeightForSorting(String packageName) {
        // Mail is tested first and weighs 10 against 1 for storage: the brand-1 debug mail package
        // scores 10, the brand-0 storage package 1, an unlisted package 0, and debug variants
        // score like their release packages.
        if (isPackageInArray(packageName, MAIL_APPS)) {
            return 10;
        } else if (isPackageInArray(packageName, STORAGE_APPS)) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Only release packages come back, never a .debug one; ids 2, 4 and any other unlisted value
     * give null.
     */
    public static String getStorageApp(int brand) {
        switch (brand) {
            case 0: {
                return BrandHelper.PACKAGE_STORAGE_GMX;
            }
            case 3: {
                return BrandHelper.PACKAGE_STORAGE_ONE_AND_ONE;
            }
            case 1: {
                return BrandHelper.PACKAGE_STORAGE_WEB_DE;
            }
            default: {
                return null;
            }
        }
    }
}
