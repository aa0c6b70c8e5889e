/*
 * Fills three fields of an AttachmentPreviewFragment that already exists: a command factory, a
 * view model factory and a tracker. injectMembers resolves each provider in turn and passes the
 * value to a static helper that assigns one field. The helpers can also be called one at a time.
 * Each field is assigned directly from this class, so it must be visible within the package.
 */
package com.meltarix.portal.ui.attachment.preview;

import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.commands.mail.CommandFactory;
import com.meltarix.portal.ui.attachment.AttachmentViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AttachmentPreviewFragment_MembersInjector implements MembersInjector<AttachmentPreviewFragment> {
  private final Provider<CommandFactory> commandFactoryProvider;

  private final Provider<AttachmentViewModelFactory> viewModelFactoryProvider;

  private final Provider<Tracker> trackerHelperProvider;

  public AttachmentPreviewFragment_MembersInjector(Provider<CommandFactory> commandFactoryProvider,
      Provider<AttachmentViewModelFactory> viewModelFactoryProvider,
      Provider<Tracker> trackerHelperProvider) {
    this.commandFactoryProvider = commandFactoryProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.trackerHelperProvider = trackerHelperProvider;
  }

  public static MembersInjector<AttachmentPreviewFragment> create(
      Provider<CommandFactory> commandFactoryProvider,
      Provider<AttachmentViewModelFactory> viewModelFactoryProvider,
      Provider<Tracker> trackerHelperProvider) {
    return new AttachmentPreviewFragment_MembersInjector(commandFactoryProvider, viewModelFactoryProvider, trackerHelperProvider);
  }

  /**
   * Providers are resolved again on every call. Injecting the same fragment twice replaces all
   * three fields with whatever the providers return the second time.
   */
  @Override
  public void injectMembers(AttachmentPreviewFragment instance) {
    injectCommandFactory(instance, commandFactoryProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectTrackerHelper(instance, trackerHelperProvider.get());
  }

  public static void injectCommandFactory(AttachmentPreviewFragment instance,
      CommandFactory commandFactory) {
    instance.commandFactory = commandFactory;
  }

  public static void injectViewModelFactory(AttachmentPreviewFragment instance,
      AttachmentViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  /**
   * The Tracker is stored in the fragment's field named trackerHelper, so a parameter name and a
   * field name of different forms refer to the same value.
   */
  public static void injectTrackerHelper(AttachmentPreviewFragment instance, Tracker trackerHelper) {
    instance.trackerHelper = trackerHelper;
  }
}
