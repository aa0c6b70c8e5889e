package com.meltarix.portal.android.onlinestorage.preferences.help;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last help document COCOS gave; kept so the help page opens without a request.
 */
public class FaqConfig {

    private final SharedPreferences preferences;

    public FaqConfig(Context context) {
        preferences = context.getSharedPreferences("OnlineStorage.Faq", Context.MODE_PRIVATE);
    }

    public String getFaqUrl() {
        return preferences.getString("url", null);
    }

    void setFaqUrl(String url) {
        preferences.edit().putString("url", url).apply();
    }
}
