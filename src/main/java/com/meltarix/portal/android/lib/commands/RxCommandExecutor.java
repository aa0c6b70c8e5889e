package com.meltarix.portal.android.lib.commands;

import javax.inject.Inject;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/**
 * Runs commands on RxJava's io scheduler; a failing command is logged, not thrown at the caller.
 */
public class RxCommandExecutor {

    @Inject
    public RxCommandExecutor() {
    }

    public Disposable execute(CompletableCommand command) {
        return Completable.fromAction(command::doCommand)
                .subscribeOn(Schedulers.io())
                .subscribe(() -> Timber.d("%s done", command.getClass().getSimpleName()),
                        e -> Timber.e(e, "%s failed", command.getClass().getSimpleName()));
    }
}
