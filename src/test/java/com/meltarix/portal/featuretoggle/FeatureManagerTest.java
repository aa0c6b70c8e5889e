/*
 * Checks that FeatureManager only knows the features in the map it is built with. A feature in the
 * map follows its feature object's config. The test drives that config by persisting documents
 * through a PermissionPlayOutConfigBlock backed by real SharedPreferences. A feature missing from
 * the map reads as off.
 */
package com.meltarix.portal.featuretoggle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltarix.portal.cocosconfig.network.ConfigDocument;
import com.meltarix.portal.cocosconfig.network.PermissionPlayOutJson;
import com.meltarix.portal.featuretoggle.features.PermissionPlayOutFeature;
import com.meltarix.portal.manager.PermissionPlayOutConfigBlock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FeatureManagerTest {

    @Test
    public void turnsAShippedFeatureOnOnlyWhenItsConfigDoes() {
        SharedPreferences storage = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
        // The block reaches its storage through this lambda, so each persistConfiguration call
        // writes the same "config" preferences that the feature reads back.
        PermissionPlayOutConfigBlock configBlock = new PermissionPlayOutConfigBlock(() -> storage);
        FeatureManager featureManager = new FeatureManager(
                Collections.singletonMap(FeatureEnum.PERMISSION_PLAY_OUT, new PermissionPlayOutFeature(configBlock)));

        // Before any document is persisted, the feature is off.
        assertFalse(featureManager.isFeatureEnabled(FeatureEnum.PERMISSION_PLAY_OUT));
        configBlock.persistConfiguration(configWithPermissionPlayOut(true));
        assertTrue(featureManager.isFeatureEnabled(FeatureEnum.PERMISSION_PLAY_OUT));
        configBlock.persistConfiguration(configWithPermissionPlayOut(false));
        assertFalse(featureManager.isFeatureEnabled(FeatureEnum.PERMISSION_PLAY_OUT));
    }

    @Test
    public void keepsAFeatureWithoutItsFeatureObjectOff() {
        FeatureManager featureManager = new FeatureManager(Collections.emptyMap());

        assertFalse(featureManager.isFeatureEnabled(FeatureEnum.NEW_COMPOSE));
    }

    private static ConfigDocument configWithPermissionPlayOut(boolean enabled) {
        // Every other section of the document is null, so the permission play-out switch is the
        // only thing that changes between calls.
        return new ConfigDocument(null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, new PermissionPlayOutJson(enabled, 0, 0), null, null, null);
    }
}
