/*
 * Injects an AppSettings into a DistanceView, reading it from the provider stored at construction
 * each time injectMembers runs.
 */
package si.cynevia.pilot.missionEditor.distance;

import dagger.MembersInjector;

import javax.inject.Provider;

import si.cynevia.pilot.helpers.AppSettings;

public final class DistanceView_MembersInjector implements MembersInjector<DistanceView> {
  private final Provider<AppSettings> appSettingsProvider;

  public DistanceView_MembersInjector(Provider<AppSettings> appSettingsProvider) {
    this.appSettingsProvider = appSettingsProvider;
  }

  public static MembersInjector<DistanceView> create(Provider<AppSettings> appSettingsProvider) {
    return new DistanceView_MembersInjector(appSettingsProvider);
  }

  @Override
  public void injectMembers(DistanceView instance) {
    injectAppSettings(instance, appSettingsProvider.get());
  }

  /**
   * Assigns the field directly, so appSettings in DistanceView must stay non-private and reachable
   * from this package, or this line stops compiling.
   */
  public static void injectAppSettings(DistanceView instance, AppSettings appSettings) {
    instance.appSettings = appSettings;
  }
}
