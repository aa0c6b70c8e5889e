package com.meltarix.portal.android.lib.commands;

/**
 * A unit of work with a result, run on the caller's thread.
 */
public interface Command<T> {
    T doCommand() throws CommandException;
}
