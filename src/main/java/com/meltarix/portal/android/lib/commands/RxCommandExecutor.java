package com.meltarix.portal.android.lib.commands;

import javax.inject.Inject;

public class RxCommandExecutor {

    @Inject
    public RxCommandExecutor() {
    }
}
