/*
 * Runs one config request through the injected executor and handles the outcome in a callback. A
 * result is logged, reported as a downloaded event and then passed to the handler to persist. A
 * failure is logged and reported as a failed event unless its direct cause is an IOException.
 */
package com.meltarix.portal.cocosconfig;

import com.meltarix.portal.android.cocos.CocosCallback;
import com.meltarix.portal.android.cocos.CocosException;
import com.meltarix.portal.android.cocos.CocosRequestExecutor;
import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.android.lib.commands.CompletableCommand;
import com.meltarix.portal.appmon.AppMonEvents;
import com.meltarix.portal.appmon.MailAppMonProxy;
import com.meltarix.portal.cocosconfig.network.ConfigDocument;

import java.io.IOException;

import timber.log.Timber;

public class DownloadCocosConfigCommand implements CompletableCommand {
    private final CocosConfigHandler cocosConfigHandler;
    private final CocosRequestExecutor<ConfigDocument> requestExecutor;
    private final MailAppMonProxy mailAppMonProxy;

    public DownloadCocosConfigCommand(final CocosConfigHandler cocosConfigHandler,
                                      CocosRequestExecutor<ConfigDocument> requestExecutor,
                                      MailAppMonProxy mailAppMonProxy) {
        this.cocosConfigHandler = cocosConfigHandler;
        this.requestExecutor = requestExecutor;
        this.mailAppMonProxy = mailAppMonProxy;
    }

    @Override
    public void doCommand() throws CommandException {

        // The result and any request error reach this command only through the callback below,
        // never through this method's return or throws clause.
        requestExecutor.executeCocosRequest(new CocosCallback<ConfigDocument>() {
            @Override
            public void onSuccess(final ConfigDocument result) {
                Timber.d("CoCoS Got result: %s", result);
                // The event goes out before the handler is called, so if persisting throws, the
                // downloaded event has already been sent.
                mailAppMonProxy.sendEvent(AppMonEvents.CONFIG_DOWNLOADED);
                cocosConfigHandler.persistCocosConfig(result);
            }

            @Override
            public void onError(final CocosException exception) {
                // This logging happens for every failure, including the unreported network ones.
                Timber.e(exception, "CoCoS config request failed.");
                // network errors are not reported
                if (!(exception.getCause() instanceof IOException)) {
                    // If the message is null, the fully qualified class name is used as the event
                    // detail, so the detail is never null. Only the direct cause is tested above,
                    // so an IOException wrapped one level deeper is still reported.
                    mailAppMonProxy.sendEvent(AppMonEvents.CONFIG_DOWNLOAD_FAILED, exception.getMessage() != null ?
                            exception.getMessage() : exception.getClass().getName());
                }
            }
        });

    }
}
