/*
 * Wraps a tree editor so that a procedure sees the commit version before the delegate commits. All
 * other calls go straight to the delegate.
 */
package com.meltarix.davsync.syncframework.defaults;

import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.meltarix.davsync.syncframework.exceptions.EditorException;
import com.meltarix.davsync.syncframework.model.Entity;
import com.meltarix.davsync.syncframework.model.HashId;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.OnCommitCallback;
import com.meltarix.davsync.syncframework.model.TreeEditor;


/**
 * A {@link TreeEditor} that runs a procedure (with the version) before its delegate commits.
 */
public final class OnCommitDecor<T> implements TreeEditor<T>
{
    private final FragileProcedure<String, EditorException> procedure;
    private final TreeEditor<T> delegate;


    public OnCommitDecor(FragileProcedure<String, EditorException> procedure, TreeEditor<T> delegate)
    {
        this.procedure = procedure;
        this.delegate = delegate;
    }


    @Override
    public void delete()
    {
        delegate.delete();
    }


    @Override
    public <V> void deleteEntity(Id<V> id)
    {
        delegate.deleteEntity(id);
    }


    @Override
    public void deleteEntity(HashId id)
    {
        delegate.deleteEntity(id);
    }


    @Override
    public <V> void putEntity(Entity<V> entity)
    {
        delegate.putEntity(entity);
    }


    @Override
    public <V> TreeEditor<V> subtreeEditor(Id<V> id)
    {
        // Sub-tree editors come back undecorated, so commits made through them do not run the
        // procedure.
        return delegate.subtreeEditor(id);
    }


    @Override
    public void commit(String version, OnCommitCallback<T> callback) throws EditorException, RemoteException, OperationApplicationException
    {
        // The procedure runs first. If it throws EditorException, the delegate never commits. It
        // receives the version as given, which is null for commits made by
        // DeleteSubDirectoryOperation.
        procedure.process(version);
        delegate.commit(version, callback);
    }
}
