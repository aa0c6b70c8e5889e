/*
 * Command that registers the device for news push with the server of the given account and reports
 * true when it completes. It takes the FCM token from the push preferences and sends it, with
 * "urn:fcm:" in front, together with the stored application id. It then calls the news service
 * request with true and stores the current time as the last register date. Any exception inside
 * that block is rethrown as a CommandException, which the executor passes to the caller's error
 * callback.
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
 * Command for registering the news push.
 */
public class RegisterNewsPushCommand implements Command<Boolean> {
    @Inject
    MailCommunicatorProvider mailCommunicatorProvider;

    private final Account account;

    @SuppressWarnings("WeakerAccess")
    public RegisterNewsPushCommand(Account account) {
        ComponentProvider.getApplicationComponent().inject(this);
        this.account = account;
    }

    @Override
    public Boolean doCommand() throws CommandException {
        // Called before the try block, so an exception from looking up the communicator is not
        // wrapped in the CommandException below.
        MailCommunicator mailCommunicator = getMailCommunicator();
        FirebasePushPreferences firebasePushPreferences = new FirebasePushPreferences();
        MagazinePreferenceManager magazinePreferenceManager = new MagazinePreferenceManager();
        try {
            String token = firebasePushPreferences.getPushToken();
            // With an empty token nothing is sent and no date is stored, yet the method still
            // returns true.
            if (!token.isEmpty()) {
                mailCommunicator.registerNewsPush(new NewsPushRegistrationBody(
                        magazinePreferenceManager.getApplicationId(),
                        "urn:fcm:" + token));
                mailCommunicator.performNewsServiceRequest(true);
                magazinePreferenceManager.setLastPushRegisterDate(System.currentTimeMillis());
            }
        } catch (final Exception e) {
            throw new CommandException("Error while registering for News Push", e);
        }
        return true;
    }

    @VisibleForTesting
    MailCommunicator getMailCommunicator() throws AccountUnavailableException {
        // The communicator is chosen by the account's uuid.
        return mailCommunicatorProvider.getMailCommunicator(account.getUuid());
    }
}
