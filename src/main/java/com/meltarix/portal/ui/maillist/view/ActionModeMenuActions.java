package com.meltarix.portal.ui.maillist.view;

import javax.inject.Inject;

/**
 * The actions of a mail list's selection mode, injected into the search screen for its selection.
 */
public class ActionModeMenuActions {

    @Inject
    public ActionModeMenuActions() {
    }
}
