/*
 * Wraps a child's change set as a single operation on the parent tree. The iterator yields one
 * operation, and nothing touches an editor until that operation is applied.
 */
package com.meltarix.davsync.syncframework.defaults;

import com.meltarix.davsync.syncframework.model.ChangeSet;
import com.meltarix.davsync.syncframework.model.OnCommitCallback;
import com.meltarix.davsync.syncframework.model.TreeEditor;
import com.meltarix.davsync.syncframework.model.TreeOperation;
import com.meltarix.davsync.syncframework.model.TreeTransformation;

import org.dmfs.iterators.SingletonIterator;

import java.util.Iterator;


/**
 * Applies a child's {@link ChangeSet} to the parent: opens the child's editor, applies the child's operations and commits the child
 * with the given version.
 */
public final class ApplyChangeSetOperations<Parent, Child> implements TreeTransformation<Parent>
{
    private final Iterator<TreeOperation<Parent>> delegate;


    public ApplyChangeSetOperations(ChangeSet<Child> changeSet, String version)
    {
        // Passes a null callback through to the child's commit.
        this(changeSet, version, null);
    }


    public ApplyChangeSetOperations(ChangeSet<Child> changeSet, String version, OnCommitCallback<Child> callback)
    {
        this.delegate = new SingletonIterator<>(
                editor ->
                {
                    TreeEditor<Child> childEditor = editor.subtreeEditor(changeSet.id());
                    // The change set's operations are fetched when the operation is applied, not
                    // when it is constructed, and they run in the order the change set yields
                    // them.
                    Iterator<TreeOperation<Child>> operations = changeSet.treeTransformation();
                    while (operations.hasNext())
                    {
                        operations.next().apply(childEditor);
                    }
                    // The commit comes last so that it covers every operation. If any operation
                    // throws, the loop stops and the child is never committed.
                    childEditor.commit(version, callback);
                });
    }


    @Override
    public boolean hasNext()
    {
        return delegate.hasNext();
    }


    @Override
    public TreeOperation<Parent> next()
    {
        return delegate.next();
    }
}
