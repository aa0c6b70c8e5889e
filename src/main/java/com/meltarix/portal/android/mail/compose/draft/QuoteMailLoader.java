package com.meltarix.portal.android.mail.compose.draft;

import javax.inject.Inject;

/**
 * Loads the mail a reply or forward quotes.
 */
public class QuoteMailLoader {

    @Inject
    public QuoteMailLoader() {
    }
}
