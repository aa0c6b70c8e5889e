/*
 * Describes a data source the sync service drives: it prepares with the sync state and extras,
 * exposes a Directory, computes a ChangeSet against a Directory, and commits its pending writes.
 */
package com.meltarix.davsync.syncservice;

import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.RemoteException;

import com.meltarix.davsync.syncframework.exceptions.EditorException;
import com.meltarix.davsync.syncframework.model.ChangeSet;
import com.meltarix.davsync.syncframework.model.Directory;

import java.io.IOException;

import org.dmfs.android.syncstate.SyncState;
import org.dmfs.httpessentials.exceptions.ProtocolError;
import org.dmfs.httpessentials.exceptions.ProtocolException;

public interface SyncSource<T> {

    /**
     * Takes the SyncResult, so it can record outcomes while preparing; the boolean result is
     * returned to the caller.
     */
    boolean prepare(Context context, SyncState state, Bundle extras, SyncResult syncResult) throws ProtocolException, ProtocolError, IOException, RemoteException, OperationApplicationException;

    Directory<T> directory(SyncState state) throws ProtocolException, ProtocolError, IOException, RemoteException;

    /**
     * Takes a Directory, such as the one directory returns, along with the same sync state.
     */
    ChangeSet<T> changeSet(Directory<T> directory, SyncState state) throws ProtocolException, ProtocolError, IOException, RemoteException;

    /**
     * Unlike the other methods it can also throw EditorException, when pending edits are written.
     */
    void commit() throws ProtocolException, ProtocolError, IOException, RemoteException, OperationApplicationException, EditorException;
}
