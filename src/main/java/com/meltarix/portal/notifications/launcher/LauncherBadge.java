/*
 * Declares nothing but an injectable no-argument constructor.
 */
package com.meltarix.portal.notifications.launcher;

import javax.inject.Inject;

public class LauncherBadge {

    @Inject
    public LauncherBadge() {
    }
}
