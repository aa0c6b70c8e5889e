/*
 * Removes a child directory of the edited node by id. It opens that child's sub-tree editor, marks
 * it deleted and commits it at once.
 */
package com.meltarix.davsync.syncframework.defaults;

import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.meltarix.davsync.syncframework.exceptions.EditorException;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.OnCommitCallback;
import com.meltarix.davsync.syncframework.model.TreeEditor;
import com.meltarix.davsync.syncframework.model.TreeOperation;


/**
 * Deletes a sub-directory and commits the deletion.
 */
public final class DeleteSubDirectoryOperation<T> implements TreeOperation<T>
{
    private final Id<?> id;
    private final OnCommitCallback<?> callback;


    public DeleteSubDirectoryOperation(Id<?> id)
    {
        this(id, null);
    }


    public DeleteSubDirectoryOperation(Id<?> id, OnCommitCallback<?> callback)
    {
        this.id = id;
        this.callback = callback;
    }


    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public void apply(TreeEditor<T> editor) throws EditorException, RemoteException, OperationApplicationException
    {
        // Raw types let the wildcard id and callback reach the sub-tree editor and commit, which
        // Id<?> and OnCommitCallback<?> would not match otherwise.
        TreeEditor subtree = editor.subtreeEditor(id);
        subtree.delete();
        // delete runs first, so this commit is the one that writes the deletion. The version is
        // null, and the callback may also be null.
        subtree.commit(null, callback);
    }
}
