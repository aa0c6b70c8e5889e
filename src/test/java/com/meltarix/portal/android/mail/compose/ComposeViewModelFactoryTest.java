/*
 * Builds two ComposeViewModelFactory instances with no arguments under Robolectric and checks what
 * construction filled in: the application, a repo of each factory's own with a network executor,
 * one plugin shared by both, a mail DAO over an empty database, an identity service and a tracker.
 */
package com.meltarix.portal.android.mail.compose;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComposeViewModelFactoryTest {

    @Test
    public void theComponentFillsTheComposeFactoryWithAFreshRepoAndTheAppsMailDatabase() {
        ComposeViewModelFactory factory = new ComposeViewModelFactory();
        ComposeViewModelFactory other = new ComposeViewModelFactory();

        assertSame(RuntimeEnvironment.getApplication(), factory.applicationContext);
        assertNotNull(factory.composeRepo.composeNetworkExecutor);
        // Repos differ between the two factories, while the plugin is one instance.
        assertNotSame(factory.composeRepo, other.composeRepo);
        assertSame(factory.composeModulePlugin, other.composeModulePlugin);
        assertTrue(factory.mailDao.getMails(1).isEmpty());
        assertNotNull(factory.composeIdentityService);
        assertNotNull(factory.tracker);
    }
}
