/*
 * Declares nothing but an injectable no-argument constructor.
 */
package com.meltarix.portal.pcl;

import javax.inject.Inject;

public class MailPCLActionExecutor {

    @Inject
    public MailPCLActionExecutor() {
    }
}
