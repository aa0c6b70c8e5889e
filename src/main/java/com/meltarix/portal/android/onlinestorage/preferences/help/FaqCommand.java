/*
 * Wraps one COCOS request as a command: doCommand hands the executor a callback, and only that
 * callback touches FaqConfig. A success with a url stores it, while a success without one, or any
 * error, leaves the stored url as it was.
 */
package com.meltarix.portal.android.onlinestorage.preferences.help;

import com.meltarix.portal.android.cocos.CocosCallback;
import com.meltarix.portal.android.cocos.CocosException;
import com.meltarix.portal.android.cocos.CocosRequestExecutor;
import com.meltarix.portal.android.lib.commands.CompletableCommand;
import com.meltarix.portal.android.lib.moduleintegrator.host.model.GenericBreadcrumb;
import com.meltarix.portal.android.onlinestorage.crashtracking.CrashInfo;

import timber.log.Timber;

/**
 * Loads the help document from COCOS into the FAQ config; a failed request keeps the last one.
 */
public class FaqCommand implements CompletableCommand {

    private final CocosRequestExecutor<FaqCocosConfig> executor;
    private final FaqConfig faqConfig;

    public FaqCommand(CocosRequestExecutor<FaqCocosConfig> executor, FaqConfig faqConfig) {
        this.executor = executor;
        this.faqConfig = faqConfig;
    }

    @Override
    public void doCommand() {
        executor.executeCocosRequest(new CocosCallback<FaqCocosConfig>() {
            @Override
            public void onSuccess(FaqCocosConfig result) {
                // A result without a url is ignored rather than clearing the stored page.
                if (result.url != null) {
                    faqConfig.setFaqUrl(result.url);
                }
            }

            @Override
            public void onError(CocosException exception) {
                // The error is logged and recorded as a crash-report breadcrumb; getFaqUrl keeps
                // returning the previous url, or null if none was ever stored.
                Timber.e(exception, "CoCoS FAQ request failed.");
                CrashInfo.addBreadcrumb(new GenericBreadcrumb("Cocos FAQ failed: " + exception.getMessage(), "cocos"));
            }
        });
    }
}
