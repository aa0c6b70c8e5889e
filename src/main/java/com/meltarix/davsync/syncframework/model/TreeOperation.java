package com.meltarix.davsync.syncframework.model;

import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.meltarix.davsync.syncframework.exceptions.EditorException;


/**
 * An edit of a tree, applied through its {@link TreeEditor}.
 */
public interface TreeOperation<T>
{
    void apply(TreeEditor<T> editor) throws EditorException, RemoteException, OperationApplicationException;
}
