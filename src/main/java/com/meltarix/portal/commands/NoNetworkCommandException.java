package com.meltarix.portal.commands;

import com.meltarix.portal.android.lib.commands.CommandException;

/**
 * The server could not be reached; the user may try again once online.
 */
public class NoNetworkCommandException extends CommandException {

    public NoNetworkCommandException(String message, Throwable cause) {
        super(message, cause);
    }
}
