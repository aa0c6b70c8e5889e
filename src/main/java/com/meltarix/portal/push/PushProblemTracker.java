/*
 * Declares nothing but an injectable no-argument constructor.
 */
package com.meltarix.portal.push;

import javax.inject.Inject;

public class PushProblemTracker {

    @Inject
    public PushProblemTracker() {
    }
}
