/*
 * Fetches the on-boarding wizard document through the request executor and passes a successful
 * result to CocosOnboardingWizardConfigHandler to keep. On failure the error is only logged:
 * nothing is persisted, the previously kept document is left alone, and doCommand itself throws
 * nothing.
 */
package com.meltarix.portal.cocosconfig;

import com.meltarix.portal.CocosOnboardingWizardConfigHandler;
import com.meltarix.portal.android.cocos.CocosCallback;
import com.meltarix.portal.android.cocos.CocosException;
import com.meltarix.portal.android.cocos.CocosRequestExecutor;
import com.meltarix.portal.android.lib.commands.CompletableCommand;
import com.meltarix.portal.cocosconfig.onboardingconfig.OnboardingWizardConfigDocument;

import timber.log.Timber;

/**
 * Downloads the on-boarding wizard document and keeps it; a failed download keeps the one before.
 */
public class DownloadOnboardingWizardConfigCommand implements CompletableCommand {
    private final CocosOnboardingWizardConfigHandler handler;
    private final CocosRequestExecutor<OnboardingWizardConfigDocument> requestExecutor;

    public DownloadOnboardingWizardConfigCommand(CocosOnboardingWizardConfigHandler handler, CocosRequestExecutor<OnboardingWizardConfigDocument> requestExecutor) {
        this.handler = handler;
        this.requestExecutor = requestExecutor;
    }

    @Override
    public void doCommand() {
        requestExecutor.executeCocosRequest(new CocosCallback<OnboardingWizardConfigDocument>() {
            @Override
            public void onSuccess(OnboardingWizardConfigDocument result) {
                // The whole document, screens and configRefName together, goes to the handler as
                // received.
                handler.persistOnboardingWizardConfig(result);
            }

            @Override
            public void onError(CocosException exception) {
                // Failure is swallowed after logging, so a caller cannot tell from this command
                // whether the download worked.
                Timber.e(exception, "COCOS on-boarding wizard request failed");
            }
        });
    }
}
