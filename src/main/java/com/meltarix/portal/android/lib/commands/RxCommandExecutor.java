package com.meltarix.portal.android.lib.commands;

import javax.inject.Inject;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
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

    // Mail 2
    /**
     * Runs the command on the io scheduler and hands its result or error to the main thread.
     */
    public <T> Disposable execute(Command<T> command, Consumer<T> onResult, Consumer<Throwable> onError) {
        Handler main = new Handler(Looper.getMainLooper());
        return Single.fromCallable(command::doCommand)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(main::post))
                .subscribe(onResult, onError);
    }
}
