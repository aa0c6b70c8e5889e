/*
 * Fetches the FAQ document through the request executor and hands a successful result to
 * FAQConfigHandler, which overwrites the stored copy. On failure the error is only logged, so the
 * stored document stays and doCommand throws nothing.
 */
package com.meltarix.portal.cocosconfig;

import com.meltarix.portal.cocosconfig.faq.FAQConfigHandler;
import com.meltarix.portal.android.cocos.CocosCallback;
import com.meltarix.portal.android.cocos.CocosException;
import com.meltarix.portal.android.cocos.CocosRequestExecutor;
import com.meltarix.portal.android.lib.commands.CompletableCommand;
import com.meltarix.portal.cocosconfig.faq.FAQConfigDocument;

import timber.log.Timber;

/**
 * Downloads the FAQ document and keeps it; a failed download keeps the one before.
 */
public class DownloadCocosFAQConfigCommand implements CompletableCommand {
    private final FAQConfigHandler handler;
    private final CocosRequestExecutor<FAQConfigDocument> requestExecutor;

    public DownloadCocosFAQConfigCommand(FAQConfigHandler handler, CocosRequestExecutor<FAQConfigDocument> requestExecutor) {
        this.handler = handler;
        this.requestExecutor = requestExecutor;
    }

    @Override
    public void doCommand() {
        requestExecutor.executeCocosRequest(new CocosCallback<FAQConfigDocument>() {
            @Override
            public void onSuccess(FAQConfigDocument result) {
                // Replaces the stored document whole; a result with null topics is stored as it
                // is.
                handler.persistFAQConfig(result);
            }

            @Override
            public void onError(CocosException exception) {
                // Nothing is written here, so readers keep getting the previous document, or null
                // if none was ever stored.
                Timber.e(exception, "COCOS FAQ request failed");
            }
        });
    }
}
