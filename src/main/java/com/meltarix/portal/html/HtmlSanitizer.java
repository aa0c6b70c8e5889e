package com.meltarix.portal.html;

import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;

/**
 * Mail HTML made safe to show: markup for text, lists, tables and images stays, scripts, event
 * handlers and other active content go.
 */
public final class HtmlSanitizer {

    private HtmlSanitizer() {
    }

    public static String sanitize(String html) {
        return html == null ? null : Jsoup.clean(html, Safelist.relaxed());
    }
}
