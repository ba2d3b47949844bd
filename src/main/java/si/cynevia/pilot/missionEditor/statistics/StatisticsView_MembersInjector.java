/*
 * Gives a StatisticsView its AppSettings: the constructor keeps a provider, injectMembers takes
 * one value from it, and the static injectAppSettings stores that value in the view's field.
 */
package si.cynevia.pilot.missionEditor.statistics;

import dagger.MembersInjector;

import javax.inject.Provider;

import si.cynevia.pilot.helpers.AppSettings;

public final class StatisticsView_MembersInjector implements MembersInjector<StatisticsView> {
  private final Provider<AppSettings> appSettingsProvider;

  public StatisticsView_MembersInjector(Provider<AppSettings> appSettingsProvider) {
    this.appSettingsProvider = appSettingsProvider;
  }

  public static MembersInjector<StatisticsView> create(Provider<AppSettings> appSettingsProvider) {
    return new StatisticsView_MembersInjector(appSettingsProvider);
  }

  /**
   * Must run before the view reads appSettings; a second call overwrites the field with whatever
   * the provider returns then.
   */
  @Override
  public void injectMembers(StatisticsView instance) {
    injectAppSettings(instance, appSettingsProvider.get());
  }

  public static void injectAppSettings(StatisticsView instance, AppSettings appSettings) {
    instance.appSettings = appSettings;
  }
}
