/*
 * Passes every edit and the commit of its own node straight through. Only subtreeEditor changes:
 * its result goes through the decoration function before it is returned.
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

import org.dmfs.jems.function.Function;


/**
 * A {@link TreeEditor} that decorates the sub-tree editors of its delegate.
 */
public final class SubTreeEditorDecorator<T> implements TreeEditor<T>
{
    private final Function<TreeEditor<?>, TreeEditor<?>> decoration;
    private final TreeEditor<T> delegate;


    public SubTreeEditorDecorator(Function<TreeEditor<?>, TreeEditor<?>> decoration, TreeEditor<T> delegate)
    {
        this.decoration = decoration;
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


    @SuppressWarnings("unchecked")
    @Override
    public <V> TreeEditor<V> subtreeEditor(Id<V> id)
    {
        // The decoration sees child editors one level below this node. Deeper levels are decorated
        // only if the decoration wraps its result in another SubTreeEditorDecorator. The cast is
        // unchecked, so the decoration must return an editor for the same node type it received.
        return (TreeEditor<V>) decoration.value(delegate.subtreeEditor(id));
    }


    @Override
    public void commit(String version, OnCommitCallback<T> callback) throws EditorException, RemoteException, OperationApplicationException
    {
        // This node's own commit is not decorated. OnCommitDecor can add a hook to it.
        delegate.commit(version, callback);
    }
}
