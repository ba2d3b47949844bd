/*
 * Provides a TitledAltitudeView with AppSettings, keeping the provider in a final field and, on
 * each injectMembers call, passing one fetched value to injectAppSettings for assignment.
 */
package si.cynevia.pilot.missionSettings.components;

import dagger.MembersInjector;

import javax.inject.Provider;

import si.cynevia.pilot.helpers.AppSettings;

public final class TitledAltitudeView_MembersInjector
    implements MembersInjector<TitledAltitudeView> {
  private final Provider<AppSettings> appSettingsProvider;

  public TitledAltitudeView_MembersInjector(Provider<AppSettings> appSettingsProvider) {
    this.appSettingsProvider = appSettingsProvider;
  }

  public static MembersInjector<TitledAltitudeView> create(
      Provider<AppSettings> appSettingsProvider) {
    return new TitledAltitudeView_MembersInjector(appSettingsProvider);
  }

  @Override
  public void injectMembers(TitledAltitudeView instance) {
    // If the provider's get throws, the field is left as it was, because the assignment runs only
    // after get returns.
    injectAppSettings(instance, appSettingsProvider.get());
  }

  public static void injectAppSettings(TitledAltitudeView instance, AppSettings appSettings) {
    instance.appSettings = appSettings;
  }
}
