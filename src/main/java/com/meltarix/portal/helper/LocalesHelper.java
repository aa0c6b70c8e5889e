package com.meltarix.portal.helper;

/**
 * Which of a page's language versions suits the device's locale.
 */
public final class LocalesHelper {

    private LocalesHelper() {
    }

    /**
     * German in Germany, Austria or Switzerland, where the German pages apply.
     */
    public static boolean isGermanLocale(String language, String country) {
        return "de".equalsIgnoreCase(language)
                && ("DE".equalsIgnoreCase(country) || "AT".equalsIgnoreCase(country) || "CH".equalsIgnoreCase(country));
    }
}
