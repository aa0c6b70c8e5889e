/*
 * Loads the account's PAC on a plain background thread, takes its Post-Avise URL and at-hint, and
 * posts a Page to the LiveData the activity observes. Each run ends in one posted Page: either a
 * URL with headers, or no URL with an error text.
 */
package com.meltarix.portal.ui.post;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.android.lib.rest.PacExposer;
import com.meltarix.portal.network.MailCommunicatorProvider;
import com.meltarix.portal.ui.registration.WebAppHeaderProvider;

import java.util.Map;

import timber.log.Timber;

/**
 * Finds the account's Post-Avise web app (PAC PostAnnouncement webAppUri) and the headers that
 * sign the user in there, off the main thread.
 */
public class PostAviseWebviewViewModel extends ViewModel {
    private final MailCommunicatorProvider mailCommunicatorProvider;
    private final WebAppHeaderProvider headerProvider;
    private final MutableLiveData<Page> page = new MutableLiveData<>();

    PostAviseWebviewViewModel(MailCommunicatorProvider mailCommunicatorProvider, WebAppHeaderProvider headerProvider) {
        this.mailCommunicatorProvider = mailCommunicatorProvider;
        this.headerProvider = headerProvider;
    }

    public MutableLiveData<Page> getPage() {
        return page;
    }

    /**
     * Posts the page, or a page without URL when the web app cannot be reached.
     */
    void load(Account account) {
        new Thread(() -> {
            try {
                PacExposer pac = mailCommunicatorProvider.getMailCommunicator(account.getUuid()).requestPAC();
                // A null PAC becomes an empty URL, which the next line turns into the no-web-app
                // page.
                String url = pac != null ? pac.getPostAviseWebpageUri() : "";
                // postValue hands the page to the main thread, because setValue must not be called
                // from this worker thread.
                page.postValue(url.isEmpty() ? new Page(null, null, "no Post-Avise web app")
                        : new Page(url, headerProvider.getHeaders(account, pac.getPostAviseAtHint()), null));
            } catch (Exception e) {
                Timber.w(e, "Post-Avise web app not reached");
                // String.valueOf turns an exception without a message into the text "null", so the
                // error field is never a null reference here.
                page.postValue(new Page(null, null, String.valueOf(e.getMessage())));
            }
        }).start();
    }

    /**
     * Either url is set together with its headers and error is null, or url is null and error says
     * why.
     */
    public static final class Page {
        final String url;
        final Map<String, String> headers;
        final String error;

        Page(String url, Map<String, String> headers, String error) {
            this.url = url;
            this.headers = headers;
            this.error = error;
        }
    }
}
