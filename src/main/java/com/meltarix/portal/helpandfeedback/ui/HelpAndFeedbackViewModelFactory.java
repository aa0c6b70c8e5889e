/*
 * Builds the help and feedback view model for ViewModelProvider, passing it the feature manager
 * and feedback repository that this factory received by injection. Each create call makes a new
 * view model over the same two objects. Keeping a view model across configuration changes is left
 * to the provider that calls this factory.
 */
package com.meltarix.portal.helpandfeedback.ui;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.helpandfeedback.db.FeedbackDataRepository;

import javax.inject.Inject;

/**
 * Builds the help and feedback screen's view model.
 */
public class HelpAndFeedbackViewModelFactory implements ViewModelProvider.Factory {
    private final FeatureManager featureManager;
    private final FeedbackDataRepository feedbackDataRepository;

    @Inject
    public HelpAndFeedbackViewModelFactory(FeatureManager featureManager, FeedbackDataRepository feedbackDataRepository) {
        this.featureManager = featureManager;
        this.feedbackDataRepository = feedbackDataRepository;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Passes for HelpAndFeedbackViewModel and any of its supertypes, ViewModel included; any
        // other class ends with IllegalArgumentException.
        if (!modelClass.isAssignableFrom(HelpAndFeedbackViewModel.class)) {
            throw new IllegalArgumentException("Unknown view model " + modelClass);
        }
        // The check above makes this cast hold, because T is the view model's class or a class it
        // extends.
        return (T) new HelpAndFeedbackViewModel(featureManager, feedbackDataRepository);
    }
}
