package com.meltarix.portal.android.lib.commands;

/**
 * Work without a result, run by RxCommandExecutor off the calling thread.
 */
public interface CompletableCommand {

    void doCommand() throws CommandException;
}
