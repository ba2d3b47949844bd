/*
 * Builds a MissionStorageHelper from a PilotDatabase: get() first asks the database provider for
 * an instance, then hands it to MissionModule.provideMissionStorageHelper. The database is
 * resolved on each get() call, not when the factory is constructed. The provider therefore only
 * has to be usable by the time the helper is first requested. If the module returns a null helper,
 * the static method throws a NullPointerException instead of returning it.
 */
package si.cynevia.pilot.dagger.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import si.cynevia.pilot.persistence.PilotDatabase;
import si.cynevia.pilot.storage.MissionStorageHelper;

public final class MissionModule_ProvideMissionStorageHelperFactory implements Factory<MissionStorageHelper> {
  private final MissionModule module;

  private final Provider<PilotDatabase> databaseProvider;

  public MissionModule_ProvideMissionStorageHelperFactory(
      MissionModule module, Provider<PilotDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public MissionStorageHelper get() {
    return provideMissionStorageHelper(module, databaseProvider.get());
  }

  public static MissionModule_ProvideMissionStorageHelperFactory create(
      MissionModule module, Provider<PilotDatabase> databaseProvider) {
    return new MissionModule_ProvideMissionStorageHelperFactory(module, databaseProvider);
  }

  public static MissionStorageHelper provideMissionStorageHelper(
      MissionModule instance, PilotDatabase database) {
    return Preconditions.checkNotNull(
        instance.provideMissionStorageHelper(database), "Cannot return null from a non-@Nullable @Provides method");
  }
}
