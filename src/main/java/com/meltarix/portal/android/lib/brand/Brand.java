package com.meltarix.portal.android.lib.brand;

/**
 * Brand names for both numbering schemes: the app brands of {@link BrandHelper#detectBrand(String)}
 * (0 GMX, 1 WEB.DE, 2 mail.com, 3 1&1, 4 other) and the account brands (1 WEB.DE, 2 mail.com,
 * 3 1&1, 5 GMX.net, 6 GMX.com, 4 none). Both GMX account brands belong to the GMX app, so 0, 5 and
 * 6 share one name and an app brand matches its accounts by name.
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
