/*
 * Holds no state; its injectable no-argument constructor lets dependency injection create it.
 */
package com.meltarix.portal.stats;

import javax.inject.Inject;

public class AppStats {

    @Inject
    public AppStats() {
    }
}
