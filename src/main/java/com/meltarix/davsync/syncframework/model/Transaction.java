/*
 * A single executable step that a Directory yields when applying a transformation; execute may
 * throw editor or provider errors.
 */
package com.meltarix.davsync.syncframework.model;

import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.meltarix.davsync.syncframework.exceptions.EditorException;


public interface Transaction<T>
{
    void execute() throws EditorException, RemoteException, OperationApplicationException;
}
