package com.meltarix.portal.commands;

import com.meltarix.portal.android.lib.RequestException;
import com.meltarix.portal.android.lib.commands.CommandException;

public final class NetworkCommandHelper {

    private NetworkCommandHelper() {
    }

    /**
     * Turns a failed request into the command's failure: no network, or what the server refused.
     */
    public static void handleRequestException(RequestException exception) throws CommandException {
        if (exception.isNetworkError()) {
            throw new NoNetworkCommandException("Server not reached", exception);
        }
        throw new CommandException("Request failed: " + exception.getMessage(), exception);
    }
}
