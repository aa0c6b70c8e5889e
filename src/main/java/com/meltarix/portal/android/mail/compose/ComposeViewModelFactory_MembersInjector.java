/*
 * Fills the dependency fields of an already constructed ComposeViewModelFactory by implementing
 * Dagger's MembersInjector. Eighteen providers are handed in through the constructor or create and
 * kept unresolved. Only injectMembers calls each provider's get() and assigns the result to the
 * matching field through the static inject methods. Those static methods are the single place a
 * field is written, so injectMembers and any direct caller share the same assignment path. A
 * ComposeViewModelFactory must exist before injection, and its fields stay unset until
 * injectMembers runs.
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

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ComposeViewModelFactory_MembersInjector
    implements MembersInjector<ComposeViewModelFactory> {
  /**
   * Each Provider field is stored as given and queried only inside injectMembers, so a dependency
   * is resolved at injection time rather than when this injector is built. All eighteen are final
   * and set once by the constructor.
   */
  private final Provider<Context> applicationContextProvider;

  /**
   * The provider yields a ComposeIdentityLoader even though its name ends in Service. It feeds the
   * target's composeIdentityService field, so the names on both sides match and the compiler
   * checks only the type.
   */
  private final Provider<ComposeIdentityLoader> composeIdentityServiceProvider;

  private final Provider<MailSender> mailSenderProvider;

  private final Provider<AddressParser> addressParserProvider;

  private final Provider<EmailAddressValidator> emailAddressValidatorProvider;

  private final Provider<QuoteMailLoader> quoteMailLoaderProvider;

  private final Provider<MailDao> mailDaoProvider;

  private final Provider<ResourceWrapper> resourceWrapperProvider;

  private final Provider<ContactLoader> contactLoaderProvider;

  private final Provider<AttachmentHandler> attachmentHandlerProvider;

  private final Provider<AttachmentIntentHelper> attachmentIntentHelperProvider;

  /**
   * ComposeModulePlugin is a type nested in ComposeModule, so the provider refers to it by its
   * qualified name.
   */
  private final Provider<ComposeModule.ComposeModulePlugin> composeModulePluginProvider;

  private final Provider<DraftHandler> draftHandlerProvider;

  private final Provider<IdentityFilter> identityFilterProvider;

  private final Provider<DraftLoader> draftLoaderProvider;

  /**
   * ComposeRepo_Factory implements Dagger's Factory, which extends Provider, so an instance of it
   * can fill this slot; each get() then yields a new ComposeRepo.
   */
  private final Provider<ComposeRepo> composeRepoProvider;

  private final Provider<FileWrapper> fileWrapperProvider;

  private final Provider<Tracker> trackerProvider;

  /**
   * Parameters arrive in a fixed order that create mirrors. All eighteen Provider types differ, so
   * swapping two arguments fails to compile instead of wiring a dependency into the wrong field.
   */
  public ComposeViewModelFactory_MembersInjector(
      Provider<Context> applicationContextProvider,
      Provider<ComposeIdentityLoader> composeIdentityServiceProvider,
      Provider<MailSender> mailSenderProvider,
      Provider<AddressParser> addressParserProvider,
      Provider<EmailAddressValidator> emailAddressValidatorProvider,
      Provider<QuoteMailLoader> quoteMailLoaderProvider,
      Provider<MailDao> mailDaoProvider,
      Provider<ResourceWrapper> resourceWrapperProvider,
      Provider<ContactLoader> contactLoaderProvider,
      Provider<AttachmentHandler> attachmentHandlerProvider,
      Provider<AttachmentIntentHelper> attachmentIntentHelperProvider,
      Provider<ComposeModule.ComposeModulePlugin> composeModulePluginProvider,
      Provider<DraftHandler> draftHandlerProvider,
      Provider<IdentityFilter> identityFilterProvider,
      Provider<DraftLoader> draftLoaderProvider,
      Provider<ComposeRepo> composeRepoProvider,
      Provider<FileWrapper> fileWrapperProvider,
      Provider<Tracker> trackerProvider) {
    // Only the references are stored. No get() call happens here, so building the injector
    // resolves nothing.
    this.applicationContextProvider = applicationContextProvider;
    this.composeIdentityServiceProvider = composeIdentityServiceProvider;
    this.mailSenderProvider = mailSenderProvider;
    this.addressParserProvider = addressParserProvider;
    this.emailAddressValidatorProvider = emailAddressValidatorProvider;
    this.quoteMailLoaderProvider = quoteMailLoaderProvider;
    this.mailDaoProvider = mailDaoProvider;
    this.resourceWrapperProvider = resourceWrapperProvider;
    this.contactLoaderProvider = contactLoaderProvider;
    this.attachmentHandlerProvider = attachmentHandlerProvider;
    this.attachmentIntentHelperProvider = attachmentIntentHelperProvider;
    this.composeModulePluginProvider = composeModulePluginProvider;
    this.draftHandlerProvider = draftHandlerProvider;
    this.identityFilterProvider = identityFilterProvider;
    this.draftLoaderProvider = draftLoaderProvider;
    this.composeRepoProvider = composeRepoProvider;
    this.fileWrapperProvider = fileWrapperProvider;
    this.trackerProvider = trackerProvider;
  }

  /**
   * Returns the injector through the MembersInjector interface, which hides the concrete type.
   * Adding a dependency means extending this parameter list, the constructor, a field,
   * injectMembers and a new static inject method together.
   */
  public static MembersInjector<ComposeViewModelFactory> create(
      Provider<Context> applicationContextProvider,
      Provider<ComposeIdentityLoader> composeIdentityServiceProvider,
      Provider<MailSender> mailSenderProvider,
      Provider<AddressParser> addressParserProvider,
      Provider<EmailAddressValidator> emailAddressValidatorProvider,
      Provider<QuoteMailLoader> quoteMailLoaderProvider,
      Provider<MailDao> mailDaoProvider,
      Provider<ResourceWrapper> resourceWrapperProvider,
      Provider<ContactLoader> contactLoaderProvider,
      Provider<AttachmentHandler> attachmentHandlerProvider,
      Provider<AttachmentIntentHelper> attachmentIntentHelperProvider,
      Provider<ComposeModule.ComposeModulePlugin> composeModulePluginProvider,
      Provider<DraftHandler> draftHandlerProvider,
      Provider<IdentityFilter> identityFilterProvider,
      Provider<DraftLoader> draftLoaderProvider,
      Provider<ComposeRepo> composeRepoProvider,
      Provider<FileWrapper> fileWrapperProvider,
      Provider<Tracker> trackerProvider) {
    return new ComposeViewModelFactory_MembersInjector(
        applicationContextProvider,
        composeIdentityServiceProvider,
        mailSenderProvider,
        addressParserProvider,
        emailAddressValidatorProvider,
        quoteMailLoaderProvider,
        mailDaoProvider,
        resourceWrapperProvider,
        contactLoaderProvider,
        attachmentHandlerProvider,
        attachmentIntentHelperProvider,
        composeModulePluginProvider,
        draftHandlerProvider,
        identityFilterProvider,
        draftLoaderProvider,
        composeRepoProvider,
        fileWrapperProvider,
        trackerProvider);
  }

  /**
   * Resolves and assigns every dependency in declaration order, with one get() per provider per
   * call. Calling it again on the same instance replaces each field with a fresh get() result. If
   * a provider throws, fields set by earlier steps keep their new values and later ones stay as
   * they were, so the instance can be left partly injected.
   */
  @Override
  public void injectMembers(ComposeViewModelFactory instance) {
    // Java evaluates the provider's get() before the static method runs, so a null instance throws
    // NullPointerException only after the provider has already been asked for its value.
    injectApplicationContext(instance, applicationContextProvider.get());
    injectComposeIdentityService(instance, composeIdentityServiceProvider.get());
    // Each step writes a different field and reads none. Reordering these lines changes only which
    // providers are called first, not what ends up assigned, unless a provider's get() itself has
    // side effects.
    injectMailSender(instance, mailSenderProvider.get());
    injectAddressParser(instance, addressParserProvider.get());
    injectEmailAddressValidator(instance, emailAddressValidatorProvider.get());
    injectQuoteMailLoader(instance, quoteMailLoaderProvider.get());
    injectMailDao(instance, mailDaoProvider.get());
    injectResourceWrapper(instance, resourceWrapperProvider.get());
    injectContactLoader(instance, contactLoaderProvider.get());
    injectAttachmentHandler(instance, attachmentHandlerProvider.get());
    injectAttachmentIntentHelper(instance, attachmentIntentHelperProvider.get());
    injectComposeModulePlugin(instance, composeModulePluginProvider.get());
    injectDraftHandler(instance, draftHandlerProvider.get());
    injectIdentityFilter(instance, identityFilterProvider.get());
    injectDraftLoader(instance, draftLoaderProvider.get());
    injectComposeRepo(instance, composeRepoProvider.get());
    injectFileWrapper(instance, fileWrapperProvider.get());
    // Tracker is the last dependency set; once this returns, all eighteen fields of the instance
    // hold provider results.
    injectTracker(instance, trackerProvider.get());
  }

  /**
   * Each static inject method writes one field directly, so ComposeViewModelFactory must keep
   * these fields non-private. Because the methods are public and static, a caller can also set a
   * single dependency without creating an injector.
   */
  public static void injectApplicationContext(
      ComposeViewModelFactory instance, Context applicationContext) {
    // A null applicationContext is stored as is; neither this method nor its siblings check for
    // null.
    instance.applicationContext = applicationContext;
  }

  public static void injectComposeIdentityService(
      ComposeViewModelFactory instance, ComposeIdentityLoader composeIdentityService) {
    // The target field is named composeIdentityService but must accept a ComposeIdentityLoader,
    // matching the parameter.
    instance.composeIdentityService = composeIdentityService;
  }

  public static void injectMailSender(
      ComposeViewModelFactory instance, MailSender mailSender) {
    instance.mailSender = mailSender;
  }

  public static void injectAddressParser(
      ComposeViewModelFactory instance, AddressParser addressParser) {
    instance.addressParser = addressParser;
  }

  public static void injectEmailAddressValidator(
      ComposeViewModelFactory instance, EmailAddressValidator emailAddressValidator) {
    instance.emailAddressValidator = emailAddressValidator;
  }

  public static void injectQuoteMailLoader(
      ComposeViewModelFactory instance, QuoteMailLoader quoteMailLoader) {
    instance.quoteMailLoader = quoteMailLoader;
  }

  public static void injectMailDao(ComposeViewModelFactory instance, MailDao mailDao) {
    instance.mailDao = mailDao;
  }

  public static void injectResourceWrapper(
      ComposeViewModelFactory instance, ResourceWrapper resourceWrapper) {
    instance.resourceWrapper = resourceWrapper;
  }

  public static void injectContactLoader(
      ComposeViewModelFactory instance, ContactLoader contactLoader) {
    instance.contactLoader = contactLoader;
  }

  public static void injectAttachmentHandler(
      ComposeViewModelFactory instance, AttachmentHandler attachmentHandler) {
    instance.attachmentHandler = attachmentHandler;
  }

  public static void injectAttachmentIntentHelper(
      ComposeViewModelFactory instance, AttachmentIntentHelper attachmentIntentHelper) {
    instance.attachmentIntentHelper = attachmentIntentHelper;
  }

  public static void injectComposeModulePlugin(
      ComposeViewModelFactory instance, ComposeModule.ComposeModulePlugin composeModulePlugin) {
    instance.composeModulePlugin = composeModulePlugin;
  }

  public static void injectDraftHandler(
      ComposeViewModelFactory instance, DraftHandler draftHandler) {
    instance.draftHandler = draftHandler;
  }

  public static void injectIdentityFilter(
      ComposeViewModelFactory instance, IdentityFilter identityFilter) {
    instance.identityFilter = identityFilter;
  }

  public static void injectDraftLoader(
      ComposeViewModelFactory instance, DraftLoader draftLoader) {
    instance.draftLoader = draftLoader;
  }

  public static void injectComposeRepo(ComposeViewModelFactory instance, ComposeRepo composeRepo) {
    // Sets the repository field the same way. The value is whatever composeRepoProvider returned,
    // not necessarily a new instance.
    instance.composeRepo = composeRepo;
  }

  public static void injectFileWrapper(ComposeViewModelFactory instance, FileWrapper fileWrapper) {
    instance.fileWrapper = fileWrapper;
  }

  public static void injectTracker(ComposeViewModelFactory instance, Tracker tracker) {
    // Last of the single-field setters; like the others it returns nothing and overwrites any
    // tracker already present.
    instance.tracker = tracker;
  }
}
