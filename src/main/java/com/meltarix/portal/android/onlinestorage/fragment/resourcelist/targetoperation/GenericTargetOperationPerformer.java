package com.meltarix.portal.android.onlinestorage.fragment.resourcelist.targetoperation;

/**
 * A copy or move into a target folder that stopped at a name the target already holds, and goes
 * on once the user decided about that resource.
 */
public interface GenericTargetOperationPerformer {

    /**
     * @param position  the resource's position in the operation
     * @param overwrite true replaces the target's resource, false skips this one
     */
    void resolveConflict(int position, boolean overwrite);
}
