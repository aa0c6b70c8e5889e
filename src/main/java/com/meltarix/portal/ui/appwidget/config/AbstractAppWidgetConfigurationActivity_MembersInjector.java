/*
 * Fills twelve dependency fields of an AbstractAppWidgetConfigurationActivity. Ten of them are
 * base activity fields written through the static setters of BaseActivity_MembersInjector, so this
 * injector repeats those dependencies in its own provider list. The last two, the folder client
 * and the mail refresher, are written by the setters defined here. Construction only stores the
 * providers, and each injectMembers call fetches one value from every provider in a fixed order.
 */
package com.meltarix.portal.ui.appwidget.config;

import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.lib.commands.RxCommandExecutor;
import com.meltarix.portal.android.mail.tracking.ReachTracker;
import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.billing.BillingUserInventory;
import com.meltarix.portal.consents.TGPStatusProvider;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.helper.refresh.MailRefresherProvider;
import com.meltarix.portal.manager.PayMailManager;
import com.meltarix.portal.notifications.launcher.LauncherBadge;
import com.meltarix.portal.trackingcrashes.CrashManager;
import com.meltarix.portal.ui.BaseActivity_MembersInjector;
import com.meltarix.portal.ui.pinlock.PinLockManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AbstractAppWidgetConfigurationActivity_MembersInjector implements MembersInjector<AbstractAppWidgetConfigurationActivity> {
	/**
	 * Supplies the plain Tracker type, while the navigation drawer injector uses MailModuleTracker
	 * for a field of the same name.
	 */
	private final Provider<Tracker> trackerHelperProvider;

	private final Provider<Preferences> preferencesProvider;

	private final Provider<LauncherBadge> launcherBadgeProvider;

	private final Provider<PayMailManager> payMailManagerProvider;

	private final Provider<BillingUserInventory> billingUserInventoryProvider;

	private final Provider<RxCommandExecutor> rxCommandExecutorProvider;

	private final Provider<ReachTracker> reachTrackerProvider;

	private final Provider<PinLockManager> pinLockManagerProvider;

	private final Provider<CrashManager> crashManagerProvider;

	/**
	 * Holds a provider of TGPStatusProvider objects; despite its name it is not the status object
	 * itself and is resolved with get() in injectMembers.
	 */
	private final Provider<TGPStatusProvider> tgpStatusProvider;

	private final Provider<FolderProviderClient> folderProviderClientProvider;

	/**
	 * Likewise a provider whose values are MailRefresherProvider objects, passed on to the
	 * activity field of the same name.
	 */
	private final Provider<MailRefresherProvider> mailRefresherProvider;

	/**
	 * Stores the twelve providers without calling any of them, so all lookups happen in
	 * injectMembers.
	 */
	public AbstractAppWidgetConfigurationActivity_MembersInjector(Provider<Tracker> trackerHelperProvider, Provider<Preferences> preferencesProvider, Provider<LauncherBadge> launcherBadgeProvider, Provider<PayMailManager> payMailManagerProvider, Provider<BillingUserInventory> billingUserInventoryProvider, Provider<RxCommandExecutor> rxCommandExecutorProvider, Provider<ReachTracker> reachTrackerProvider, Provider<PinLockManager> pinLockManagerProvider, Provider<CrashManager> crashManagerProvider, Provider<TGPStatusProvider> tgpStatusProvider, Provider<FolderProviderClient> folderProviderClientProvider, Provider<MailRefresherProvider> mailRefresherProvider) {
		this.trackerHelperProvider = trackerHelperProvider;
		this.preferencesProvider = preferencesProvider;
		this.launcherBadgeProvider = launcherBadgeProvider;
		this.payMailManagerProvider = payMailManagerProvider;
		this.billingUserInventoryProvider = billingUserInventoryProvider;
		this.rxCommandExecutorProvider = rxCommandExecutorProvider;
		this.reachTrackerProvider = reachTrackerProvider;
		this.pinLockManagerProvider = pinLockManagerProvider;
		this.crashManagerProvider = crashManagerProvider;
		this.tgpStatusProvider = tgpStatusProvider;
		this.folderProviderClientProvider = folderProviderClientProvider;
		this.mailRefresherProvider = mailRefresherProvider;
	}

	/**
	 * Static factory that mirrors the constructor's parameter order and returns the
	 * MembersInjector interface type.
	 */
	public static MembersInjector<AbstractAppWidgetConfigurationActivity> create(Provider<Tracker> trackerHelperProvider, Provider<Preferences> preferencesProvider, Provider<LauncherBadge> launcherBadgeProvider, Provider<PayMailManager> payMailManagerProvider, Provider<BillingUserInventory> billingUserInventoryProvider, Provider<RxCommandExecutor> rxCommandExecutorProvider, Provider<ReachTracker> reachTrackerProvider, Provider<PinLockManager> pinLockManagerProvider, Provider<CrashManager> crashManagerProvider, Provider<TGPStatusProvider> tgpStatusProvider, Provider<FolderProviderClient> folderProviderClientProvider, Provider<MailRefresherProvider> mailRefresherProvider) {
		return new AbstractAppWidgetConfigurationActivity_MembersInjector(trackerHelperProvider, preferencesProvider, launcherBadgeProvider, payMailManagerProvider, billingUserInventoryProvider, rxCommandExecutorProvider, reachTrackerProvider, pinLockManagerProvider, crashManagerProvider, tgpStatusProvider, folderProviderClientProvider, mailRefresherProvider);
	}

	@Override
	public void injectMembers(AbstractAppWidgetConfigurationActivity instance) {
		// The ten base activity fields are set first through the base injector's setters, which
		// accept this activity as their instance argument. If any get() throws, that field and
		// every later one in this method stay unset.
		BaseActivity_MembersInjector.injectTrackerHelper(instance, trackerHelperProvider.get());
		BaseActivity_MembersInjector.injectPreferences(instance, preferencesProvider.get());
		BaseActivity_MembersInjector.injectLauncherBadge(instance, launcherBadgeProvider.get());
		BaseActivity_MembersInjector.injectPayMailManager(instance, payMailManagerProvider.get());
		BaseActivity_MembersInjector.injectBillingUserInventory(instance, billingUserInventoryProvider.get());
		BaseActivity_MembersInjector.injectRxCommandExecutor(instance, rxCommandExecutorProvider.get());
		BaseActivity_MembersInjector.injectReachTracker(instance, reachTrackerProvider.get());
		BaseActivity_MembersInjector.injectPinLockManager(instance, pinLockManagerProvider.get());
		BaseActivity_MembersInjector.injectCrashManager(instance, crashManagerProvider.get());
		BaseActivity_MembersInjector.injectTgpStatusProvider(instance, tgpStatusProvider.get());
		// The two fields specific to the widget configuration activity come last. Each provider is
		// asked again on every call, so whether activities share the same folder client depends on
		// that provider's scope.
		injectFolderProviderClient(instance, folderProviderClientProvider.get());
		injectMailRefresherProvider(instance, mailRefresherProvider.get());
	}

	/**
	 * Writes the field directly with no null check; it can be called alone to set just the folder
	 * client.
	 */
	public static void injectFolderProviderClient(AbstractAppWidgetConfigurationActivity instance,
			FolderProviderClient folderProviderClient) {
		instance.folderProviderClient = folderProviderClient;
	}

	/**
	 * Same pattern for the mail refresher field; a null value is stored unchanged.
	 */
	public static void injectMailRefresherProvider(
			AbstractAppWidgetConfigurationActivity instance,
			MailRefresherProvider mailRefresherProvider) {
		instance.mailRefresherProvider = mailRefresherProvider;
	}
}
