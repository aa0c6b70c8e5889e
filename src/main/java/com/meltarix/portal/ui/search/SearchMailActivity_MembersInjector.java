/*
 * Gives a SearchMailActivity its dependencies through Dagger's MembersInjector contract.
 * Twenty-one providers are stored at construction. injectMembers reads them and writes ten values
 * into fields inherited from the base activity through BaseActivity_MembersInjector. It then
 * writes twelve values into the activity's own fields through the static helpers below. The
 * Tracker provider feeds two of those writes: the inherited tracker helper and the activity's own
 * tracker field. That is why the provider count is one less than the number of fields filled.
 * Nothing is written until injectMembers is called, and each call fetches every value again.
 */
package com.meltarix.portal.ui.search;

import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.lib.commands.RxCommandExecutor;
import com.meltarix.portal.android.mail.tracking.ReachTracker;
import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.android.mail.trusteddialog.TrustedDialogRepo;
import com.meltarix.portal.billing.BillingUserInventory;
import com.meltarix.portal.consents.TGPStatusProvider;
import com.meltarix.portal.database.providers.clients.AccountProviderClient;
import com.meltarix.portal.database.providers.clients.MailProviderClient;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.helper.contacts.ContactBadgeHelper;
import com.meltarix.portal.manager.PayMailManager;
import com.meltarix.portal.notifications.launcher.LauncherBadge;
import com.meltarix.portal.service.PersistentCommandEnqueuer;
import com.meltarix.portal.trackingcrashes.CrashManager;
import com.meltarix.portal.ui.BaseActivity_MembersInjector;
import com.meltarix.portal.ui.dialog.ConfirmDeletePreferences;
import com.meltarix.portal.ui.maillist.MailListActionProvider;
import com.meltarix.portal.ui.maillist.view.ActionModeMenuActions;
import com.meltarix.portal.ui.pinlock.PinLockManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchMailActivity_MembersInjector implements MembersInjector<SearchMailActivity> {
  /**
   * This one provider backs two injections: injectTrackerHelper on the base class and
   * injectTracker on this class. That is why the constructor takes only one Tracker provider.
   */
  private final Provider<Tracker> trackerAndTrackerHelperProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<LauncherBadge> launcherBadgeProvider;

  private final Provider<PayMailManager> payMailManagerProvider;

  private final Provider<BillingUserInventory> billingUserInventoryProvider;

  private final Provider<RxCommandExecutor> rxCommandExecutorProvider;

  private final Provider<ReachTracker> reachTrackerProvider;

  private final Provider<PinLockManager> pinLockManagerProvider;

  private final Provider<CrashManager> crashManagerProvider;

  private final Provider<TGPStatusProvider> tgpStatusProvider;

  /**
   * The providers from here on supply fields declared on SearchMailActivity itself, not on its
   * base class.
   */
  private final Provider<MailProviderClient> mailProviderClientProvider;

  private final Provider<AccountProviderClient> accountProviderClientProvider;

  private final Provider<PersistentCommandEnqueuer> persistentCommandEnqueuerProvider;

  private final Provider<ContactBadgeHelper> contactBadgeHelperProvider;

  private final Provider<FeatureManager> featureManagerProvider;

  private final Provider<ActionModeMenuActions> actionModeMenuActionsProvider;

  /**
   * FolderNameExtractor and SearchActivityViewModelFactory are used without imports, so they are
   * types in this same search package.
   */
  private final Provider<FolderNameExtractor> folderNameExtractorProvider;

  private final Provider<SearchActivityViewModelFactory> searchActivityViewModelFactoryProvider;

  private final Provider<TrustedDialogRepo> trustedDialogRepoProvider;

  private final Provider<MailListActionProvider> mailListActionProvider;

  private final Provider<ConfirmDeletePreferences> confirmDeletePreferencesProvider;

  /**
   * The constructor only stores the providers. It does no null checks, so a null provider appears
   * as a NullPointerException only when injectMembers calls get on it.
   */
  public SearchMailActivity_MembersInjector(
      Provider<Tracker> trackerAndTrackerHelperProvider,
      Provider<Preferences> preferencesProvider,
      Provider<LauncherBadge> launcherBadgeProvider,
      Provider<PayMailManager> payMailManagerProvider,
      Provider<BillingUserInventory> billingUserInventoryProvider,
      Provider<RxCommandExecutor> rxCommandExecutorProvider,
      Provider<ReachTracker> reachTrackerProvider,
      Provider<PinLockManager> pinLockManagerProvider,
      Provider<CrashManager> crashManagerProvider,
      Provider<TGPStatusProvider> tgpStatusProvider,
      Provider<MailProviderClient> mailProviderClientProvider,
      Provider<AccountProviderClient> accountProviderClientProvider,
      Provider<PersistentCommandEnqueuer> persistentCommandEnqueuerProvider,
      Provider<ContactBadgeHelper> contactBadgeHelperProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<ActionModeMenuActions> actionModeMenuActionsProvider,
      Provider<FolderNameExtractor> folderNameExtractorProvider,
      Provider<SearchActivityViewModelFactory> searchActivityViewModelFactoryProvider,
      Provider<TrustedDialogRepo> trustedDialogRepoProvider,
      Provider<MailListActionProvider> mailListActionProvider,
      Provider<ConfirmDeletePreferences> confirmDeletePreferencesProvider) {
    this.trackerAndTrackerHelperProvider = trackerAndTrackerHelperProvider;
    this.preferencesProvider = preferencesProvider;
    this.launcherBadgeProvider = launcherBadgeProvider;
    this.payMailManagerProvider = payMailManagerProvider;
    this.billingUserInventoryProvider = billingUserInventoryProvider;
    this.rxCommandExecutorProvider = rxCommandExecutorProvider;
    this.reachTrackerProvider = reachTrackerProvider;
    this.pinLockManagerProvider = pinLockManagerProvider;
    this.crashManagerProvider = crashManagerProvider;
    this.tgpStatusProvider = tgpStatusProvider;
    this.mailProviderClientProvider = mailProviderClientProvider;
    this.accountProviderClientProvider = accountProviderClientProvider;
    this.persistentCommandEnqueuerProvider = persistentCommandEnqueuerProvider;
    this.contactBadgeHelperProvider = contactBadgeHelperProvider;
    this.featureManagerProvider = featureManagerProvider;
    this.actionModeMenuActionsProvider = actionModeMenuActionsProvider;
    this.folderNameExtractorProvider = folderNameExtractorProvider;
    this.searchActivityViewModelFactoryProvider = searchActivityViewModelFactoryProvider;
    this.trustedDialogRepoProvider = trustedDialogRepoProvider;
    this.mailListActionProvider = mailListActionProvider;
    this.confirmDeletePreferencesProvider = confirmDeletePreferencesProvider;
  }

  /**
   * Forwards its twenty-one arguments to the constructor in the same order and returns the
   * MembersInjector interface type. Adding a dependency means updating the parameter lists here
   * and in the constructor, plus the matching write in injectMembers.
   */
  public static MembersInjector<SearchMailActivity> create(
      Provider<Tracker> trackerAndTrackerHelperProvider,
      Provider<Preferences> preferencesProvider,
      Provider<LauncherBadge> launcherBadgeProvider,
      Provider<PayMailManager> payMailManagerProvider,
      Provider<BillingUserInventory> billingUserInventoryProvider,
      Provider<RxCommandExecutor> rxCommandExecutorProvider,
      Provider<ReachTracker> reachTrackerProvider,
      Provider<PinLockManager> pinLockManagerProvider,
      Provider<CrashManager> crashManagerProvider,
      Provider<TGPStatusProvider> tgpStatusProvider,
      Provider<MailProviderClient> mailProviderClientProvider,
      Provider<AccountProviderClient> accountProviderClientProvider,
      Provider<PersistentCommandEnqueuer> persistentCommandEnqueuerProvider,
      Provider<ContactBadgeHelper> contactBadgeHelperProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<ActionModeMenuActions> actionModeMenuActionsProvider,
      Provider<FolderNameExtractor> folderNameExtractorProvider,
      Provider<SearchActivityViewModelFactory> searchActivityViewModelFactoryProvider,
      Provider<TrustedDialogRepo> trustedDialogRepoProvider,
      Provider<MailListActionProvider> mailListActionProvider,
      Provider<ConfirmDeletePreferences> confirmDeletePreferencesProvider) {
    return new SearchMailActivity_MembersInjector(trackerAndTrackerHelperProvider, preferencesProvider, launcherBadgeProvider, payMailManagerProvider, billingUserInventoryProvider, rxCommandExecutorProvider, reachTrackerProvider, pinLockManagerProvider, crashManagerProvider, tgpStatusProvider, mailProviderClientProvider, accountProviderClientProvider, persistentCommandEnqueuerProvider, contactBadgeHelperProvider, featureManagerProvider, actionModeMenuActionsProvider, folderNameExtractorProvider, searchActivityViewModelFactoryProvider, trustedDialogRepoProvider, mailListActionProvider, confirmDeletePreferencesProvider);
  }

  @Override
  public void injectMembers(SearchMailActivity instance) {
    // The inherited fields are filled first, through the shared static helpers, before any field
    // specific to the search activity.
    BaseActivity_MembersInjector.injectTrackerHelper(instance, trackerAndTrackerHelperProvider.get());
    BaseActivity_MembersInjector.injectPreferences(instance, preferencesProvider.get());
    BaseActivity_MembersInjector.injectLauncherBadge(instance, launcherBadgeProvider.get());
    BaseActivity_MembersInjector.injectPayMailManager(instance, payMailManagerProvider.get());
    BaseActivity_MembersInjector.injectBillingUserInventory(instance, billingUserInventoryProvider.get());
    BaseActivity_MembersInjector.injectRxCommandExecutor(instance, rxCommandExecutorProvider.get());
    BaseActivity_MembersInjector.injectReachTracker(instance, reachTrackerProvider.get());
    BaseActivity_MembersInjector.injectPinLockManager(instance, pinLockManagerProvider.get());
    BaseActivity_MembersInjector.injectCrashManager(instance, crashManagerProvider.get());
    BaseActivity_MembersInjector.injectTgpStatusProvider(instance, tgpStatusProvider.get());
    // From this line on, each value lands in a field declared on SearchMailActivity, through the
    // helpers below.
    injectMailProviderClient(instance, mailProviderClientProvider.get());
    injectAccountProviderClient(instance, accountProviderClientProvider.get());
    // get is called on the Tracker provider a second time here. For an unscoped binding, this can
    // give the tracker field a different Tracker from the one stored as the tracker helper. For a
    // scoped binding, both fields hold the same object.
    injectTracker(instance, trackerAndTrackerHelperProvider.get());
    injectPersistentCommandEnqueuer(instance, persistentCommandEnqueuerProvider.get());
    injectContactBadgeHelper(instance, contactBadgeHelperProvider.get());
    injectFeatureManager(instance, featureManagerProvider.get());
    injectActionModeMenuActions(instance, actionModeMenuActionsProvider.get());
    injectFolderNameExtractor(instance, folderNameExtractorProvider.get());
    injectSearchActivityViewModelFactory(instance, searchActivityViewModelFactoryProvider.get());
    injectTrustedDialogRepo(instance, trustedDialogRepoProvider.get());
    injectMailListActionProvider(instance, mailListActionProvider.get());
    // After this final write, all twenty-two fields are set. If any get call above throws, the
    // writes before it remain and the later fields stay unset.
    injectConfirmDeletePreferences(instance, confirmDeletePreferencesProvider.get());
  }

  /**
   * Each static helper below is a plain field assignment with no null check. Code that already
   * holds the value can use it directly. The target field must be visible from this package for
   * the write to compile.
   */
  public static void injectMailProviderClient(SearchMailActivity instance,
      MailProviderClient mailProviderClient) {
    instance.mailProviderClient = mailProviderClient;
  }

  public static void injectAccountProviderClient(SearchMailActivity instance,
      AccountProviderClient accountProviderClient) {
    instance.accountProviderClient = accountProviderClient;
  }

  /**
   * Sets the activity's own tracker field, which is separate from the inherited tracker helper set
   * through BaseActivity_MembersInjector.
   */
  public static void injectTracker(SearchMailActivity instance, Tracker tracker) {
    instance.tracker = tracker;
  }

  /**
   * Stores the enqueuer object as given. Nothing here decides when or how the activity uses it.
   */
  public static void injectPersistentCommandEnqueuer(SearchMailActivity instance,
      PersistentCommandEnqueuer persistentCommandEnqueuer) {
    instance.persistentCommandEnqueuer = persistentCommandEnqueuer;
  }

  public static void injectContactBadgeHelper(SearchMailActivity instance,
      ContactBadgeHelper contactBadgeHelper) {
    instance.contactBadgeHelper = contactBadgeHelper;
  }

  public static void injectFeatureManager(SearchMailActivity instance,
      FeatureManager featureManager) {
    instance.featureManager = featureManager;
  }

  public static void injectActionModeMenuActions(SearchMailActivity instance,
      ActionModeMenuActions actionModeMenuActions) {
    instance.actionModeMenuActions = actionModeMenuActions;
  }

  public static void injectFolderNameExtractor(SearchMailActivity instance,
      FolderNameExtractor folderNameExtractor) {
    instance.folderNameExtractor = folderNameExtractor;
  }

  /**
   * Only the factory is stored. Any view model it builds is created later by the activity, not
   * during injection.
   */
  public static void injectSearchActivityViewModelFactory(SearchMailActivity instance,
      SearchActivityViewModelFactory searchActivityViewModelFactory) {
    instance.searchActivityViewModelFactory = searchActivityViewModelFactory;
  }

  public static void injectTrustedDialogRepo(SearchMailActivity instance,
      TrustedDialogRepo trustedDialogRepo) {
    instance.trustedDialogRepo = trustedDialogRepo;
  }

  public static void injectMailListActionProvider(SearchMailActivity instance,
      MailListActionProvider mailListActionProvider) {
    instance.mailListActionProvider = mailListActionProvider;
  }

  /**
   * Last of the activity-specific helpers. Like the others it overwrites any value already in the
   * field, so calling injectMembers again replaces every reference.
   */
  public static void injectConfirmDeletePreferences(SearchMailActivity instance,
      ConfirmDeletePreferences confirmDeletePreferences) {
    instance.confirmDeletePreferences = confirmDeletePreferences;
  }
}
