/*
 * Returns the permission play-out flag of its own config block as its state. It overrides nothing
 * else, so debug settings and account brand have no say and only the config and the shipped list
 * matter.
 */
package com.meltarix.portal.featuretoggle.features;

import com.meltarix.portal.featuretoggle.Feature;
import com.meltarix.portal.manager.PermissionPlayOutConfigBlock;

public class PermissionPlayOutFeature implements Feature {
    private final PermissionPlayOutConfigBlock permissionPlayOutConfigBlock;

    public PermissionPlayOutFeature(PermissionPlayOutConfigBlock permissionPlayOutConfigBlock) {
        this.permissionPlayOutConfigBlock = permissionPlayOutConfigBlock;
    }

    @Override
    public boolean isEnabledByConfig() {
        return permissionPlayOutConfigBlock.isPermissionPlayOutEnabled();
    }
}
