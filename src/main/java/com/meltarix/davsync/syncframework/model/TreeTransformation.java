/*
 * Marks an iterator of tree operations as a transformation. DelegatingTreeTransformation forwards
 * hasNext and next to a wrapped iterator, so any plain Iterator of operations can be passed
 * wherever a TreeTransformation is expected.
 */
package com.meltarix.davsync.syncframework.model;

import java.util.Iterator;


/**
 * The operations that turn one tree into another.
 */
public interface TreeTransformation<T> extends Iterator<TreeOperation<T>>
{
    final class DelegatingTreeTransformation<T> implements TreeTransformation<T>
    {
        private final Iterator<TreeOperation<T>> delegate;


        public DelegatingTreeTransformation(Iterator<TreeOperation<T>> delegate)
        {
            this.delegate = delegate;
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
}
