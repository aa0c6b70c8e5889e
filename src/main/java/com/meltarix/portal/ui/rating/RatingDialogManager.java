package com.meltarix.portal.ui.rating;

import javax.inject.Inject;

public class RatingDialogManager {

    @Inject
    public RatingDialogManager() {
    }
}
