package com.meltarix.portal.android.mail.compose;

/**
 * The compose screen as a module of the app.
 */
public class ComposeModule {

    /**
     * What the hosting app gives the compose screen.
     */
    public interface ComposeModulePlugin {
    }
}
