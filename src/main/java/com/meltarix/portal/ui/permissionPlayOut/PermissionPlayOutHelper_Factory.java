/*
 * Builds PermissionPlayOutHelper instances for dependency injection from four providers: a
 * context, a feature manager, a mail communicator and a config block. The constructor and create()
 * only store the providers. Values are fetched only inside get(), so each get() call queries all
 * four providers and constructs a new helper.
 */
package com.meltarix.portal.ui.permissionPlayOut;

import android.content.Context;

import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.manager.PermissionPlayOutConfigBlock;
import com.meltarix.portal.network.MailCommunicatorProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PermissionPlayOutHelper_Factory implements Factory<PermissionPlayOutHelper> {
  private final Provider<Context> contextProvider;

  private final Provider<FeatureManager> featureManagerProvider;

  private final Provider<MailCommunicatorProvider> mailCommunicatorProvider;

  private final Provider<PermissionPlayOutConfigBlock> permissionPlayOutConfigBlockProvider;

  public PermissionPlayOutHelper_Factory(Provider<Context> contextProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<MailCommunicatorProvider> mailCommunicatorProvider,
      Provider<PermissionPlayOutConfigBlock> permissionPlayOutConfigBlockProvider) {
    this.contextProvider = contextProvider;
    this.featureManagerProvider = featureManagerProvider;
    this.mailCommunicatorProvider = mailCommunicatorProvider;
    this.permissionPlayOutConfigBlockProvider = permissionPlayOutConfigBlockProvider;
  }

  @Override
  public PermissionPlayOutHelper get() {
    // The providers are queried in constructor-parameter order. Whatever each one returns,
    // including null, goes straight into the helper's constructor without a check.
    return newInstance(contextProvider.get(), featureManagerProvider.get(), mailCommunicatorProvider.get(), permissionPlayOutConfigBlockProvider.get());
  }

  public static PermissionPlayOutHelper_Factory create(Provider<Context> contextProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<MailCommunicatorProvider> mailCommunicatorProvider,
      Provider<PermissionPlayOutConfigBlock> permissionPlayOutConfigBlockProvider) {
    return new PermissionPlayOutHelper_Factory(contextProvider, featureManagerProvider, mailCommunicatorProvider, permissionPlayOutConfigBlockProvider);
  }

  /**
   * Lets callers that already hold all four dependencies build a helper without going through
   * providers.
   */
  public static PermissionPlayOutHelper newInstance(Context context,
      FeatureManager featureManager, MailCommunicatorProvider mailCommunicator,
      PermissionPlayOutConfigBlock permissionPlayOutConfigBlock) {
    return new PermissionPlayOutHelper(context, featureManager, mailCommunicator, permissionPlayOutConfigBlock);
  }
}
