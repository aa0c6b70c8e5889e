package com.meltarix.portal.android.lib.commands;

/**
 * A unit of work without a result, run on the caller's thread.
 */
public interface CompletableCommand {
    void doCommand() throws CommandException;
}
