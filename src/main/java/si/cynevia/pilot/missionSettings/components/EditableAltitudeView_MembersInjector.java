/*
 * Sets the appSettings field of an EditableAltitudeView: create or the constructor keeps an
 * AppSettings provider, and injectMembers obtains a value from it and stores it via
 * injectAppSettings.
 */
package si.cynevia.pilot.missionSettings.components;

import dagger.MembersInjector;

import javax.inject.Provider;

import si.cynevia.pilot.helpers.AppSettings;

public final class EditableAltitudeView_MembersInjector
    implements MembersInjector<EditableAltitudeView> {
  private final Provider<AppSettings> appSettingsProvider;

  public EditableAltitudeView_MembersInjector(Provider<AppSettings> appSettingsProvider) {
    this.appSettingsProvider = appSettingsProvider;
  }

  public static MembersInjector<EditableAltitudeView> create(
      Provider<AppSettings> appSettingsProvider) {
    return new EditableAltitudeView_MembersInjector(appSettingsProvider);
  }

  @Override
  public void injectMembers(EditableAltitudeView instance) {
    injectAppSettings(instance, appSettingsProvider.get());
  }

  /**
   * A plain assignment with no checks, so a null argument leaves the field null.
   */
  public static void injectAppSettings(EditableAltitudeView instance, AppSettings appSettings) {
    instance.appSettings = appSettings;
  }
}
