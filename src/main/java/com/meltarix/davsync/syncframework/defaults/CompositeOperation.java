/*
 * Bundles tree operations into one that applies them all to the same editor.
 */
package com.meltarix.davsync.syncframework.defaults;

import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.meltarix.davsync.syncframework.exceptions.EditorException;
import com.meltarix.davsync.syncframework.model.TreeEditor;
import com.meltarix.davsync.syncframework.model.TreeOperation;


public final class CompositeOperation<T> implements TreeOperation<T>
{
    private final TreeOperation<T>[] operations;


    @SafeVarargs
    public CompositeOperation(TreeOperation<T>... operations)
    {
        this.operations = operations;
    }


    @Override
    public void apply(TreeEditor<T> editor) throws EditorException, RemoteException, OperationApplicationException
    {
        // Operations run in argument order, so later ones see the editor after the earlier ones.
        // The first exception ends the loop, and an empty argument list does nothing.
        for (TreeOperation<T> operation : operations)
        {
            operation.apply(editor);
        }
    }
}
