/*
 * Hands a CameraSettingsFragment its DjiBus: the provider given to create is kept, and
 * injectMembers fetches a DjiBus from it and assigns it to the fragment's djiBus field through
 * injectDjiBus.
 */
package si.cynevia.pilot.missionSettings;

import dagger.MembersInjector;

import javax.inject.Provider;

import si.cynevia.pilot.bus.dji.DjiBus;

public final class CameraSettingsFragment_MembersInjector
    implements MembersInjector<CameraSettingsFragment> {
  private final Provider<DjiBus> djiBusProvider;

  public CameraSettingsFragment_MembersInjector(Provider<DjiBus> djiBusProvider) {
    this.djiBusProvider = djiBusProvider;
  }

  public static MembersInjector<CameraSettingsFragment> create(Provider<DjiBus> djiBusProvider) {
    return new CameraSettingsFragment_MembersInjector(djiBusProvider);
  }

  @Override
  public void injectMembers(CameraSettingsFragment instance) {
    // This injector sets no other field on the fragment; djiBus is its only member.
    injectDjiBus(instance, djiBusProvider.get());
  }

  public static void injectDjiBus(CameraSettingsFragment instance, DjiBus djiBus) {
    instance.djiBus = djiBus;
  }
}
