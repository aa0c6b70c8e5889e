package com.meltarix.davsync.syncframework.model;

import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.meltarix.davsync.syncframework.exceptions.EditorException;


public interface TreeEditor<T>
{
    void delete();

    <V> void deleteEntity(Id<V> id);

    void deleteEntity(HashId id);

    <V> void putEntity(Entity<V> entity);

    <V> TreeEditor<V> subtreeEditor(Id<V> id);

    /**
     * Writes the edits, reporting the id and version of the result to the callback (which may be {@code null}).
     */
    void commit(String version, OnCommitCallback<T> callback) throws EditorException, RemoteException, OperationApplicationException;
}
