package com.meltarix.portal.android.lib.ott;

import android.net.Uri;

import java.util.Map;

/**
 * A jump to a web page with a campaign, opened by the host signed in (one-time token).
 */
public class OTTJump {
    private final Uri target;
    private final String campaign;

    /**
     * @throws IllegalArgumentException when url is not an absolute http(s) URL
     */
    public OTTJump(String url, String campaign, Map<String, String> parameters) {
        Uri uri = url == null ? null : Uri.parse(url);
        if (uri == null || uri.getHost() == null || !("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
            throw new IllegalArgumentException("Not a web URL: " + url);
        }
        Uri.Builder builder = uri.buildUpon().appendQueryParameter("campaign", campaign);
        if (parameters != null) {
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                builder.appendQueryParameter(parameter.getKey(), parameter.getValue());
            }
        }
        this.target = builder.build();
        this.campaign = campaign;
    }

    public Uri getTarget() {
        return target;
    }

    public String getCampaign() {
        return campaign;
    }
}
