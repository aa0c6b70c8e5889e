package com.meltarix.portal.android.mail.tracking;

import javax.inject.Inject;

public class Tracker {

    @Inject
    public Tracker() {
    }
}
