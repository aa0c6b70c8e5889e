/*
 * Fills eight dependency fields of a NavigationDrawerFragment from providers held by the injector.
 * The constructor and create only store the providers. Nothing is fetched until injectMembers
 * runs, which calls get() once on each provider and passes the result to a static setter that
 * writes the fragment field directly. The static setters can also be called on their own to set a
 * single field, for example with a test double. The injector keeps no state beyond its eight final
 * provider references.
 */
package com.meltarix.portal.ui;

import com.meltarix.portal.android.mail.tracking.MailModuleTracker;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.manager.PayMailManager;
import com.meltarix.portal.manager.UpsellingConfigBlock;
import com.meltarix.portal.service.PersistentCommandEnqueuer;
import com.meltarix.portal.ui.pinlock.PinLockManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NavigationDrawerFragment_MembersInjector implements MembersInjector<NavigationDrawerFragment> {
	/**
	 * Typed as MailModuleTracker, although the fragment field it feeds is named trackerHelper;
	 * that field must accept this type for the setter below to compile.
	 */
	private final Provider<MailModuleTracker> trackerHelperProvider;

	private final Provider<PayMailManager> payMailManagerProvider;

	private final Provider<FeatureManager> featureManagerProvider;

	private final Provider<PersistentCommandEnqueuer> persistentCommandEnqueuerProvider;

	private final Provider<PinLockManager> pinLockManagerProvider;

	private final Provider<UpsellingConfigBlock> upsellingConfigProvider;

	private final Provider<FolderProviderClient> folderProviderClientProvider;

	private final Provider<NavigationDrawerViewModelFactory> navigationDrawerViewModelFactoryProvider;

	/**
	 * Only stores the references and asks none of the providers for a value, so any cost or
	 * failure of get() is put off until injectMembers.
	 */
	public NavigationDrawerFragment_MembersInjector(Provider<MailModuleTracker> trackerHelperProvider, Provider<PayMailManager> payMailManagerProvider, Provider<FeatureManager> featureManagerProvider, Provider<PersistentCommandEnqueuer> persistentCommandEnqueuerProvider, Provider<PinLockManager> pinLockManagerProvider, Provider<UpsellingConfigBlock> upsellingConfigProvider, Provider<FolderProviderClient> folderProviderClientProvider, Provider<NavigationDrawerViewModelFactory> navigationDrawerViewModelFactoryProvider) {
		this.trackerHelperProvider = trackerHelperProvider;
		this.payMailManagerProvider = payMailManagerProvider;
		this.featureManagerProvider = featureManagerProvider;
		this.persistentCommandEnqueuerProvider = persistentCommandEnqueuerProvider;
		this.pinLockManagerProvider = pinLockManagerProvider;
		this.upsellingConfigProvider = upsellingConfigProvider;
		this.folderProviderClientProvider = folderProviderClientProvider;
		this.navigationDrawerViewModelFactoryProvider = navigationDrawerViewModelFactoryProvider;
	}

	/**
	 * Static factory with the same parameter order as the constructor; it returns the interface
	 * type, so callers depend only on MembersInjector.
	 */
	public static MembersInjector<NavigationDrawerFragment> create(Provider<MailModuleTracker> trackerHelperProvider, Provider<PayMailManager> payMailManagerProvider, Provider<FeatureManager> featureManagerProvider, Provider<PersistentCommandEnqueuer> persistentCommandEnqueuerProvider, Provider<PinLockManager> pinLockManagerProvider, Provider<UpsellingConfigBlock> upsellingConfigProvider, Provider<FolderProviderClient> folderProviderClientProvider, Provider<NavigationDrawerViewModelFactory> navigationDrawerViewModelFactoryProvider) {
		return new NavigationDrawerFragment_MembersInjector(trackerHelperProvider, payMailManagerProvider, featureManagerProvider, persistentCommandEnqueuerProvider, pinLockManagerProvider, upsellingConfigProvider, folderProviderClientProvider, navigationDrawerViewModelFactoryProvider);
	}

	@Override
	public void injectMembers(NavigationDrawerFragment instance) {
		// Each call to injectMembers asks every provider again, so two injected fragments share an
		// object only if the provider itself returns the same one. Fields are written in
		// declaration order, tracker first and view model factory last. A null from a provider is
		// stored as is, and if one get() throws, the fields after it stay unset.
		injectTrackerHelper(instance, trackerHelperProvider.get());
		injectPayMailManager(instance, payMailManagerProvider.get());
		injectFeatureManager(instance, featureManagerProvider.get());
		injectPersistentCommandEnqueuer(instance, persistentCommandEnqueuerProvider.get());
		injectPinLockManager(instance, pinLockManagerProvider.get());
		injectUpsellingConfig(instance, upsellingConfigProvider.get());
		injectFolderProviderClient(instance, folderProviderClientProvider.get());
		injectNavigationDrawerViewModelFactory(instance, navigationDrawerViewModelFactoryProvider.get());
	}

	/**
	 * Assigns the field directly, which compiles only because the fragment field is visible from
	 * this package; there is no null check.
	 */
	public static void injectTrackerHelper(NavigationDrawerFragment instance,
			MailModuleTracker trackerHelper) {
		instance.trackerHelper = trackerHelper;
	}

	public static void injectPayMailManager(NavigationDrawerFragment instance,
			PayMailManager payMailManager) {
		instance.payMailManager = payMailManager;
	}

	public static void injectFeatureManager(NavigationDrawerFragment instance,
			FeatureManager featureManager) {
		instance.featureManager = featureManager;
	}

	public static void injectPersistentCommandEnqueuer(NavigationDrawerFragment instance,
			PersistentCommandEnqueuer persistentCommandEnqueuer) {
		instance.persistentCommandEnqueuer = persistentCommandEnqueuer;
	}

	public static void injectPinLockManager(NavigationDrawerFragment instance,
			PinLockManager pinLockManager) {
		instance.pinLockManager = pinLockManager;
	}

	public static void injectUpsellingConfig(NavigationDrawerFragment instance,
			UpsellingConfigBlock upsellingConfig) {
		instance.upsellingConfig = upsellingConfig;
	}

	public static void injectFolderProviderClient(NavigationDrawerFragment instance,
			FolderProviderClient folderProviderClient) {
		instance.folderProviderClient = folderProviderClient;
	}

	/**
	 * Last field set by injectMembers, so the fragment can count on it being set only after the
	 * whole injection pass has returned.
	 */
	public static void injectNavigationDrawerViewModelFactory(
			NavigationDrawerFragment instance,
			NavigationDrawerViewModelFactory navigationDrawerViewModelFactory) {
		instance.navigationDrawerViewModelFactory = navigationDrawerViewModelFactory;
	}
}
