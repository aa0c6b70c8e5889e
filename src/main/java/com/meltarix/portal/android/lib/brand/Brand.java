package com.meltarix.portal.android.lib.brand;

/**
 * Brand names for both numbering schemes: the app brands of {@link BrandHelper#detectBrand(String)}
 * (0 to 3, 4 other) and the account brands (1, 2, 3, 5, 6, 4 none). Account brands 5 and 6 belong to
 * app brand 0, so 0, 5 and 6 share one name and an app brand matches its accounts by name.
 */
public final class Brand {

    public static final String GMX = "gmx";

    public static final String WEB_DE = "webde";

    public static final String MAIL_COM = "mailcom";

    public static final String ONE_AND_ONE = "1und1";

    public static final String UNKNOWN = "unknown";

    private Brand() {
    }

    public static String getAppBrandName(int brand) {
        switch (brand) {
            case 0:
            case 5:
            case 6:
                return GMX;
            case 1:
                return WEB_DE;
            case 2:
                return MAIL_COM;
            case 3:
                return ONE_AND_ONE;
            default:
                return UNKNOWN;
        }
    }
}
