/*
 * Builds PostAviseWebviewViewModel for ViewModelProvider, passing the two dependencies the factory
 * was given. The factory is needed because the view model's constructor takes arguments and is
 * package-private.
 */
package com.meltarix.portal.ui.post;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.meltarix.portal.network.MailCommunicatorProvider;
import com.meltarix.portal.ui.registration.WebAppHeaderProvider;

public class PostAviseWebviewViewModelFactory implements ViewModelProvider.Factory {
    private final MailCommunicatorProvider mailCommunicatorProvider;
    private final WebAppHeaderProvider headerProvider;

    public PostAviseWebviewViewModelFactory(MailCommunicatorProvider mailCommunicatorProvider, WebAppHeaderProvider headerProvider) {
        this.mailCommunicatorProvider = mailCommunicatorProvider;
        this.headerProvider = headerProvider;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also accepts a request for a supertype, such as ViewModel itself. Any
        // unrelated class ends in IllegalArgumentException.
        if (modelClass.isAssignableFrom(PostAviseWebviewViewModel.class)) {
            return (T) new PostAviseWebviewViewModel(mailCommunicatorProvider, headerProvider);
        }
        throw new IllegalArgumentException("Only PostAviseWebviewViewModel can be created by this factory");
    }
}
