/*
 * Wires a MissionSettingsBus into a MissionSettingsView. The stored provider is read once per
 * injectMembers call, and the result goes to the static injectMissionSettingsBus, which writes the
 * view's missionSettingsBus field.
 */
package si.cynevia.pilot.missionSettings;

import dagger.MembersInjector;

import javax.inject.Provider;

import si.cynevia.pilot.bus.missionSettings.MissionSettingsBus;

public final class MissionSettingsView_MembersInjector
    implements MembersInjector<MissionSettingsView> {
  private final Provider<MissionSettingsBus> missionSettingsBusProvider;

  public MissionSettingsView_MembersInjector(Provider<MissionSettingsBus> missionSettingsBusProvider) {
    this.missionSettingsBusProvider = missionSettingsBusProvider;
  }

  public static MembersInjector<MissionSettingsView> create(
      Provider<MissionSettingsBus> missionSettingsBusProvider) {
    return new MissionSettingsView_MembersInjector(missionSettingsBusProvider);
  }

  @Override
  public void injectMembers(MissionSettingsView instance) {
    // Whether several views end up sharing one bus depends on the provider's binding, since get is
    // called afresh for each instance injected.
    injectMissionSettingsBus(instance, missionSettingsBusProvider.get());
  }

  public static void injectMissionSettingsBus(MissionSettingsView instance,
      MissionSettingsBus missionSettingsBus) {
    instance.missionSettingsBus = missionSettingsBus;
  }
}
