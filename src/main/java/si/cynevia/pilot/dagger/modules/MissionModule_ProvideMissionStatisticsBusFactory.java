/*
 * Yields the MissionStatisticsBus made by MissionModule.provideMissionStatisticsBus, calling the
 * module once per get() and holding only a module reference between calls.
 */
package si.cynevia.pilot.dagger.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import si.cynevia.pilot.bus.missionStatistics.MissionStatisticsBus;

public final class MissionModule_ProvideMissionStatisticsBusFactory implements Factory<MissionStatisticsBus> {
  private final MissionModule module;

  public MissionModule_ProvideMissionStatisticsBusFactory(MissionModule module) {
    this.module = module;
  }

  @Override
  public MissionStatisticsBus get() {
    return provideMissionStatisticsBus(module);
  }

  public static MissionModule_ProvideMissionStatisticsBusFactory create(MissionModule module) {
    return new MissionModule_ProvideMissionStatisticsBusFactory(module);
  }

  /**
   * Used by get() and by any caller that holds a module; a null from the module is rejected here
   * with a NullPointerException instead of being passed on.
   */
  public static MissionStatisticsBus provideMissionStatisticsBus(MissionModule instance) {
    return Preconditions.checkNotNull(
        instance.provideMissionStatisticsBus(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
