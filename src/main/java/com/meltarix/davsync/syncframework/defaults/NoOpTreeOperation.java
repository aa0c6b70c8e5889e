package com.meltarix.davsync.syncframework.defaults;

import com.meltarix.davsync.syncframework.model.TreeEditor;
import com.meltarix.davsync.syncframework.model.TreeOperation;


/**
 * The operation for nodes that are equal on both sides: it leaves the tree as it is.
 */
public final class NoOpTreeOperation<T> implements TreeOperation<T>
{
    public NoOpTreeOperation()
    {
        this(null, null);
    }


    /**
     * For pairs of equal nodes, which need no change.
     */
    public NoOpTreeOperation(Object left, Object right)
    {
        super();
    }


    @Override
    public void apply(TreeEditor<T> editor)
    {
        // equal on both sides: nothing to write
    }
}
