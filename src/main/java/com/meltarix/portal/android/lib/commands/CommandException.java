package com.meltarix.portal.android.lib.commands;

public class CommandException extends Exception {

    public CommandException(String message) {
        super(message);
    }
}
