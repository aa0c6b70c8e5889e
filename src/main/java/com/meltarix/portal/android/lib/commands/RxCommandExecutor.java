package com.meltarix.portal.android.lib.commands;

import javax.inject.Inject;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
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

    /**
     * Runs the command on the io scheduler when subscribed; its result or failure goes to the
     * subscriber. Each subscription runs it again.
     */
    public <T> Observable<T> asyncObservable(Command<T> command) {
        return Observable.fromCallable(command::doCommand).subscribeOn(Schedulers.io());
    }

    public Completable asyncObservable(CompletableCommand command) {
        return Completable.fromAction(command::doCommand).subscribeOn(Schedulers.io());
    }

    /**
     * Runs the command on the io scheduler; its result is dropped, a failure logged.
     */
    public <T> Disposable execute(Command<T> command) {
        return asyncObservable(command).subscribe(result -> Timber.d("%s done", command.getClass().getSimpleName()),
                e -> Timber.e(e, "%s failed", command.getClass().getSimpleName()));
    }

    /**
     * Runs the command on the io scheduler; its result goes to onResult on the main thread, a
     * failure is logged.
     */
    public <T> Disposable execute(Command<T> command, Consumer<T> onResult) {
        return execute(command, onResult, e -> Timber.e(e, "%s failed", command.getClass().getSimpleName()));
    }

    public <T> Disposable execute(Command<T> command, Consumer<T> onResult, Consumer<Throwable> onError) {
        return asyncObservable(command).observeOn(AndroidSchedulers.mainThread()).subscribe(onResult, onError);
    }
}
