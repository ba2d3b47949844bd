/*
 * Injects AppSettings into a TitledSpeedSeekBarView: the provider from create or the constructor
 * is held for the injector's lifetime, and injectMembers feeds one value from it to the static
 * setter.
 */
package si.cynevia.pilot.missionSettings.components;

import dagger.MembersInjector;

import javax.inject.Provider;

import si.cynevia.pilot.helpers.AppSettings;

public final class TitledSpeedSeekBarView_MembersInjector
    implements MembersInjector<TitledSpeedSeekBarView> {
  private final Provider<AppSettings> appSettingsProvider;

  public TitledSpeedSeekBarView_MembersInjector(Provider<AppSettings> appSettingsProvider) {
    this.appSettingsProvider = appSettingsProvider;
  }

  /**
   * Only wraps the constructor; either path keeps the same provider reference without calling it.
   */
  public static MembersInjector<TitledSpeedSeekBarView> create(
      Provider<AppSettings> appSettingsProvider) {
    return new TitledSpeedSeekBarView_MembersInjector(appSettingsProvider);
  }

  @Override
  public void injectMembers(TitledSpeedSeekBarView instance) {
    injectAppSettings(instance, appSettingsProvider.get());
  }

  public static void injectAppSettings(TitledSpeedSeekBarView instance, AppSettings appSettings) {
    instance.appSettings = appSettings;
  }
}
