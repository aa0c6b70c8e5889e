/*
 * Offers one DeleteSubDirectoryOperation as a transformation, so a single child removal can go
 * wherever a sequence of tree operations is expected.
 */
package com.meltarix.davsync.syncframework.defaults;

import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.OnCommitCallback;
import com.meltarix.davsync.syncframework.model.TreeOperation;
import com.meltarix.davsync.syncframework.model.TreeTransformation;

import org.dmfs.iterators.SingletonIterator;

import java.util.Iterator;


/**
 * A transformation that deletes one sub-directory.
 */
public final class DeleteSubDirectoryTransformation<T> implements TreeTransformation<T>
{
    private final Iterator<TreeOperation<T>> delegate;


    public DeleteSubDirectoryTransformation(Id<?> id)
    {
        this(id, null);
    }


    public DeleteSubDirectoryTransformation(Id<?> id, OnCommitCallback<?> callback)
    {
        // The operation is built once here and the iterator hands it out once, after which hasNext
        // is false.
        this.delegate = new SingletonIterator<>(new DeleteSubDirectoryOperation<>(id, callback));
    }


    @Override
    public boolean hasNext()
    {
        return delegate.hasNext();
    }


    @Override
    public TreeOperation<T> next()
    {
        return delegate.next();
    }
}
