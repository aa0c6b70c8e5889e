package com.meltarix.portal.helpandfeedback.ui;

import androidx.lifecycle.ViewModel;

import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.helpandfeedback.db.FeedbackDataRepository;

/**
 * The help and feedback screen's state: the features it offers and the feedback data it keeps.
 */
public class HelpAndFeedbackViewModel extends ViewModel {
    final FeatureManager featureManager;
    final FeedbackDataRepository feedbackDataRepository;

    HelpAndFeedbackViewModel(FeatureManager featureManager, FeedbackDataRepository feedbackDataRepository) {
        this.featureManager = featureManager;
        this.feedbackDataRepository = feedbackDataRepository;
    }
}
