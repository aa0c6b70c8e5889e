package com.meltarix.portal.debug;

import com.meltarix.portal.manager.AdvertisementConfigBlock;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the injected field of an AdvertisementModule, as Dagger's generated injector would; it lives
 * in the module's package, where the protected field can be set.
 */
public final class AdvertisementModule_MembersInjector implements MembersInjector<AdvertisementModule> {
  private final Provider<AdvertisementConfigBlock> advertisementConfigBlockProvider;

  public AdvertisementModule_MembersInjector(Provider<AdvertisementConfigBlock> advertisementConfigBlockProvider) {
    this.advertisementConfigBlockProvider = advertisementConfigBlockProvider;
  }

  public static MembersInjector<AdvertisementModule> create(Provider<AdvertisementConfigBlock> advertisementConfigBlockProvider) {
    return new AdvertisementModule_MembersInjector(advertisementConfigBlockProvider);
  }

  @Override
  public void injectMembers(AdvertisementModule instance) {
    instance.advertisementConfigBlock = advertisementConfigBlockProvider.get();
  }
}
