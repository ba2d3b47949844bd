/*
 * Provides the MissionSettingsBus returned by MissionModule.provideMissionSettingsBus, and calls
 * the module again on each get() without keeping an instance of its own. The static
 * provideMissionSettingsBus can also be called directly with a module and keeps the same rule: a
 * null from the module becomes a NullPointerException with the non-@Nullable message.
 */
package si.cynevia.pilot.dagger.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import si.cynevia.pilot.bus.missionSettings.MissionSettingsBus;

public final class MissionModule_ProvideMissionSettingsBusFactory implements Factory<MissionSettingsBus> {
  private final MissionModule module;

  public MissionModule_ProvideMissionSettingsBusFactory(MissionModule module) {
    this.module = module;
  }

  @Override
  public MissionSettingsBus get() {
    return provideMissionSettingsBus(module);
  }

  public static MissionModule_ProvideMissionSettingsBusFactory create(MissionModule module) {
    return new MissionModule_ProvideMissionSettingsBusFactory(module);
  }

  public static MissionSettingsBus provideMissionSettingsBus(MissionModule instance) {
    return Preconditions.checkNotNull(
        instance.provideMissionSettingsBus(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
