/*
 * Holds the single application component in a static field. init replaces it with a new
 * MailApplicationComponent, and getApplicationComponent throws IllegalStateException until init
 * has run.
 */
package com.meltarix.portal.injection;

import com.meltarix.portal.MailApplication;

public final class ComponentProvider {
    private static ApplicationComponent applicationComponent;

    private ComponentProvider() {
    }

    public static ApplicationComponent getApplicationComponent() {
        if (applicationComponent == null) {
            throw new IllegalStateException("The application component is created in MailApplication.onCreate");
        }
        return applicationComponent;
    }

    public static void init(MailApplication application) {
        applicationComponent = new MailApplicationComponent(application);
    }
}
