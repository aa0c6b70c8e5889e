package com.meltarix.portal.android.lib.commands;

import javax.inject.Inject;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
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
}
