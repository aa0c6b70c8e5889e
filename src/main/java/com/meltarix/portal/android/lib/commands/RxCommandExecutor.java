package com.meltarix.portal.android.lib.commands;

import javax.inject.Inject;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/**
 * Runs commands on a scheduler, RxJava's io one unless told otherwise; a failing command is logged, not thrown at the caller.
 */
public class RxCommandExecutor {

    private final Scheduler scheduler;

    @Inject
    public RxCommandExecutor() {
        this(Schedulers.io());
    }

    /**
     * Schedulers.trampoline() runs each command before execute returns.
     */
    public RxCommandExecutor(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    /**
     * Runs the command for its effect; its result is dropped.
     */
    public <T> Disposable execute(Command<T> command) {
        return Completable.fromCallable(command::doCommand)
                .subscribeOn(scheduler)
                .subscribe(() -> Timber.d("%s done", command.getClass().getSimpleName()),
                        e -> Timber.e(e, "%s failed", command.getClass().getSimpleName()));
    }

    public Disposable execute(CompletableCommand command) {
        return Completable.fromAction(command::doCommand)
                .subscribeOn(scheduler)
                .subscribe(() -> Timber.d("%s done", command.getClass().getSimpleName()),
                        e -> Timber.e(e, "%s failed", command.getClass().getSimpleName()));
    }

    /**
     * Runs the command on the executor's scheduler when subscribed; its result or failure goes to the
     * subscriber. Each subscription runs it again.
     */
    public <T> Observable<T> asyncObservable(Command<T> command) {
        return Observable.fromCallable(command::doCommand).subscribeOn(scheduler);
    }

    public Completable asyncObservable(CompletableCommand command) {
        return Completable.fromAction(command::doCommand).subscribeOn(scheduler);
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
