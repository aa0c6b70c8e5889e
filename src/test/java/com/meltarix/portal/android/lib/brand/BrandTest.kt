/*
 * Checks how BrandHelper maps package names to brand numbers, how it matches app brands with
 * account brands, and its lookups of storage apps, brand apps and sort weights.
 */
package com.meltarix.portal.android.lib.brand

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class BrandTest {

    @Test
    fun detectsTheAppBrandFromThePackageInAnyCase() {
        // Matching ignores case and a .debug suffix, and an unknown or null package gives 4.
        assertEquals(1, BrandHelper.detectBrand("de.web.mobile.android.mail"))
        assertEquals(0, BrandHelper.detectBrand("DE.GMX.mobile.android.mail.debug"))
        assertEquals(3, BrandHelper.detectBrand("com.meltarix.portal.android.onlinestorage.eue"))
        assertEquals(2, BrandHelper.detectBrand("com.mail.mobile.android.mail"))
        assertEquals(4, BrandHelper.detectBrand("org.example.app"))
        assertEquals(4, BrandHelper.detectBrand(null as String?))
        assertEquals("webde", Brand.getAppBrandName(BrandHelper.detectBrand("de.web.mobile.android.mail")))
    }

    @Test
    fun matchesAppBrandsWithTheAccountBrandsOfTheOtherScheme() {
        // app 0 serves both its account brands, 5 and 6
        assertTrue(BrandHelper.isAppBrandMatchingBrand(5, 0))
        assertTrue(BrandHelper.isAppBrandMatchingBrand(6, 0))
        assertTrue(BrandHelper.isAppBrandMatchingBrand(1, 1))
        assertTrue(BrandHelper.isAppBrandMatchingBrand(3, 3))
        // The first argument is the account brand and the second is the app brand: account brand 5
        // does not match app brand 1, and 2 does not match 4.
        assertFalse(BrandHelper.isAppBrandMatchingBrand(5, 1))
        assertFalse(BrandHelper.isAppBrandMatchingBrand(2, 4))
    }

    @Test
    fun givesStorageAppsAndWeights() {
        assertEquals(BrandHelper.PACKAGE_STORAGE_GMX, BrandHelper.getStorageApp(0))
        // Brands 2 and 4 have no storage app, and brand 4 has no brand apps either, which comes
        // back as an empty array rather than null.
        assertNull(BrandHelper.getStorageApp(2))
        assertNull(BrandHelper.getStorageApp(4))
        assertArrayEquals(arrayOf<String>(), BrandHelper.getBrandApps(4))
        // Known packages get weights such as 10 and 1, while an unknown package gets 0.
        assertEquals(10, BrandHelper.getAppWeightForSorting(BrandHelper.PACKAGE_MAIL_MAIL_COM_DEBUG))
        assertEquals(1, BrandHelper.getAppWeightForSorting(BrandHelper.PACKAGE_STORAGE_WEB_DE))
        assertEquals(0, BrandHelper.getAppWeightForSorting("org.example.app"))
    }
}
