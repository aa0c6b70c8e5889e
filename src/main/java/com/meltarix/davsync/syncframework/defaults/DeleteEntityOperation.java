/*
 * An operation that asks the editor to remove one entity, looked up by the id the entity reports.
 * The entity's values play no part.
 */
package com.meltarix.davsync.syncframework.defaults;

import com.meltarix.davsync.syncframework.model.Entity;
import com.meltarix.davsync.syncframework.model.TreeEditor;
import com.meltarix.davsync.syncframework.model.TreeOperation;


public final class DeleteEntityOperation<T> implements TreeOperation<T>
{
    private final Entity<?> entity;


    public DeleteEntityOperation(Entity<?> entity)
    {
        this.entity = entity;
    }


    @Override
    public void apply(TreeEditor<T> editor)
    {
        editor.deleteEntity(entity.id());
    }
}
