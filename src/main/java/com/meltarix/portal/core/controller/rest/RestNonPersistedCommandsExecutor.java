package com.meltarix.portal.core.controller.rest;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.network.MailCommunicatorProvider;
import com.meltarix.portal.push.FirebasePushPreferences;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/**
 * Runs an account's REST calls at once, kept in no queue: one that fails is logged and not tried
 * again.
 */
public class RestNonPersistedCommandsExecutor {
    private final MailCommunicatorProvider mailCommunicatorProvider;
    private final FirebasePushPreferences pushPreferences;
    private final Scheduler scheduler;

    /**
     * A null argument stands for the app's own: its communicators, its push token and RxJava's
     * io scheduler.
     */
    public RestNonPersistedCommandsExecutor(MailCommunicatorProvider mailCommunicatorProvider,
                                            FirebasePushPreferences pushPreferences, Scheduler scheduler) {
        this.mailCommunicatorProvider = mailCommunicatorProvider;
        this.pushPreferences = pushPreferences;
        this.scheduler = scheduler;
    }

    /**
     * Removes this installation's mail push registration (its pusher) for the account at the mail
     * push service, and returns when that is done: the account's services and token are needed,
     * so this runs before the account is deleted. Without a push token there is no pusher.
     */
    public void removePusher(Account account) {
        String token = (pushPreferences != null ? pushPreferences : new FirebasePushPreferences()).getPushToken();
        if (token.isEmpty()) {
            return;
        }
        MailCommunicatorProvider communicators = mailCommunicatorProvider != null
                ? mailCommunicatorProvider : new MailCommunicatorProvider();
        Completable.fromAction(() -> communicators.getMailCommunicator(account.getUuid()).removeMailPush("urn:fcm:" + token))
                .subscribeOn(scheduler != null ? scheduler : Schedulers.io())
                .doOnError(e -> Timber.w(e, "Pusher of %s not removed", account.getUuid()))
                .onErrorComplete()
                .blockingAwait();
    }
}
