package com.meltarix.portal.appmon;

import javax.inject.Inject;

public class MailAppMonProxy {

    @Inject
    public MailAppMonProxy() {
    }
}
