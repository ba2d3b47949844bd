/*
 * Supplies the MissionEditorBus from MissionModule.providesMissionEditorBus on each get().
 * Building the factory through create or the constructor stores only the module. The static
 * providesMissionEditorBus is the one place the module method is called, and it throws a
 * NullPointerException if that method returns null.
 */
package si.cynevia.pilot.dagger.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import si.cynevia.pilot.bus.missionEditor.MissionEditorBus;

public final class MissionModule_ProvidesMissionEditorBusFactory implements Factory<MissionEditorBus> {
  private final MissionModule module;

  public MissionModule_ProvidesMissionEditorBusFactory(MissionModule module) {
    this.module = module;
  }

  @Override
  public MissionEditorBus get() {
    return providesMissionEditorBus(module);
  }

  public static MissionModule_ProvidesMissionEditorBusFactory create(MissionModule module) {
    return new MissionModule_ProvidesMissionEditorBusFactory(module);
  }

  public static MissionEditorBus providesMissionEditorBus(MissionModule instance) {
    return Preconditions.checkNotNull(
        instance.providesMissionEditorBus(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
