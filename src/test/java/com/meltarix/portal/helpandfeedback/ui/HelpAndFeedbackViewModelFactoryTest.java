/*
 * Creates HelpAndFeedbackViewModel through the application component's factory. It checks that the
 * model receives the component's own FeatureManager and feedback repository instances, and that
 * the same factory throws IllegalArgumentException when asked for HostActivityViewModel.
 */
package com.meltarix.portal.helpandfeedback.ui;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.meltarix.portal.injection.ApplicationComponent;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.ui.HostActivityViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpAndFeedbackViewModelFactoryTest {

    @Test
    public void theHelpScreensViewModelGetsTheAppsFeaturesAndFeedbackStoreAndNoOtherModelIsMade() {
        ApplicationComponent component = ComponentProvider.getApplicationComponent();

        HelpAndFeedbackViewModel viewModel = component.getHelpAndFeedbackViewModelFactory().create(HelpAndFeedbackViewModel.class);

        // assertSame checks identity: the model must hold the exact instances the component hands
        // out, not equal copies.
        assertSame(component.getFeatureManager(), viewModel.featureManager);
        assertSame(component.getFeedbackDataRepo(), viewModel.feedbackDataRepository);
        try {
            component.getHelpAndFeedbackViewModelFactory().create(HostActivityViewModel.class);
            // This line runs only if create returned normally, and then the test fails.
            fail();
        } catch (IllegalArgumentException expected) {
            // only its own screen's model
        }
    }
}
