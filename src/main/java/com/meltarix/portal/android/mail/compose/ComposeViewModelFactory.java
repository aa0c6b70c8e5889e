/*
 * Gathers the compose screen's collaborators as injected fields: loaders, sender, draft and
 * attachment handlers, validators, the repository, the tracker and the host's plugin. The
 * no-argument constructor asks the application component to fill them at once, so a factory is
 * ready right after construction and takes nothing from its caller.
 */
package com.meltarix.portal.android.mail.compose;

import android.content.Context;

import com.meltarix.portal.android.database.dao.MailDao;
import com.meltarix.portal.android.mail.compose.attachment.AttachmentHandler;
import com.meltarix.portal.android.mail.compose.attachment.AttachmentIntentHelper;
import com.meltarix.portal.android.mail.compose.draft.ComposeIdentityLoader;
import com.meltarix.portal.android.mail.compose.draft.ContactLoader;
import com.meltarix.portal.android.mail.compose.draft.DraftHandler;
import com.meltarix.portal.android.mail.compose.draft.DraftLoader;
import com.meltarix.portal.android.mail.compose.draft.MailSender;
import com.meltarix.portal.android.mail.compose.draft.QuoteMailLoader;
import com.meltarix.portal.android.mail.compose.draft.wrapper.ResourceWrapper;
import com.meltarix.portal.android.mail.compose.helper.EmailAddressValidator;
import com.meltarix.portal.android.mail.compose.helper.FileWrapper;
import com.meltarix.portal.android.mail.compose.helper.IdentityFilter;
import com.meltarix.portal.android.mail.draftsync.helper.AddressParser;
import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.injection.ComponentProvider;

import javax.inject.Inject;

/**
 * What the compose screen's view model is built from, filled by the application component when
 * the factory is created.
 */
public class ComposeViewModelFactory {
    /**
     * Fields stay package-private because field injection cannot write private fields, and each
     * one is null until the constructor's inject call returns.
     */
    @Inject
    Context applicationContext;
    @Inject
    ComposeIdentityLoader composeIdentityService;
    @Inject
    MailSender mailSender;
    @Inject
    AddressParser addressParser;
    @Inject
    EmailAddressValidator emailAddressValidator;
    @Inject
    QuoteMailLoader quoteMailLoader;
    @Inject
    MailDao mailDao;
    @Inject
    ResourceWrapper resourceWrapper;
    @Inject
    ContactLoader contactLoader;
    @Inject
    AttachmentHandler attachmentHandler;
    @Inject
    AttachmentIntentHelper attachmentIntentHelper;
    /**
     * Bound in the application component like the other fields, although its interface declares no
     * methods.
     */
    @Inject
    ComposeModule.ComposeModulePlugin composeModulePlugin;
    @Inject
    DraftHandler draftHandler;
    @Inject
    IdentityFilter identityFilter;
    @Inject
    DraftLoader draftLoader;
    @Inject
    ComposeRepo composeRepo;
    @Inject
    FileWrapper fileWrapper;
    @Inject
    Tracker tracker;

    public ComposeViewModelFactory() {
        // Injection runs here rather than in a caller, so the application component must already
        // exist whenever a factory is constructed.
        ComponentProvider.getApplicationComponent().inject(this);
    }
}
