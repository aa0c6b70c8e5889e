/*
 * Command that unregisters the device from news push on the server of the given account and
 * reports true when it completes. It sends the FCM token with "urn:fcm:" in front and the stored
 * application id. It then calls the news service request with false and resets the stored register
 * date to 0. Any exception inside the try block is rethrown as a CommandException.
 */
package com.meltarix.portal.magazine.push;

import androidx.annotation.VisibleForTesting;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.AccountUnavailableException;
import com.meltarix.portal.android.lib.commands.Command;
import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.magazine.preferences.MagazinePreferenceManager;
import com.meltarix.portal.network.MailCommunicator;
import com.meltarix.portal.network.MailCommunicatorProvider;
import com.meltarix.portal.push.FirebasePushPreferences;

import javax.inject.Inject;

/**
 * Command for unregistering the news push.
 */
public class UnregisterNewsPushCommand implements Command<Boolean> {
    @Inject
    MailCommunicatorProvider mailCommunicatorProvider;

    private final Account account;
    public UnregisterNewsPushCommand(Account account) {
        ComponentProvider.getApplicationComponent().inject(this);
        this.account = account;
    }

    @Override
    public Boolean doCommand() throws CommandException {
        // Outside the try block, so an exception from looking up the communicator is not wrapped
        // in the CommandException below.
        MailCommunicator mailCommunicator = getMailCommunicator();
        MagazinePreferenceManager magazinePreferenceManager = new MagazinePreferenceManager();
        FirebasePushPreferences firebasePushPreferences = new FirebasePushPreferences();
        try {
            String token = firebasePushPreferences.getPushToken();
            // The unregister call needs a token. Without one, only the two steps after this block
            // run.
            if (!token.isEmpty()) {
                mailCommunicator.unregisterNewsPush("urn:fcm:" + token,
                        magazinePreferenceManager.getApplicationId());
            }
            // Runs whether or not a token exists, so the server call and the date reset happen on
            // every successful run.
            mailCommunicator.performNewsServiceRequest(false);
            // 0 clears the stored register time, which registerNewsPush sets again on the next
            // registration.
            magazinePreferenceManager.setLastPushRegisterDate(0);
        } catch (final Exception e) {
            throw new CommandException("Error while unregistering for News Push", e);
        }
        return true;
    }

    @VisibleForTesting
    MailCommunicator getMailCommunicator() throws AccountUnavailableException {
        return mailCommunicatorProvider.getMailCommunicator(account.getUuid());
    }
}
