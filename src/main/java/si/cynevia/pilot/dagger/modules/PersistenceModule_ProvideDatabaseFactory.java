/*
 * Obtains the PilotDatabase from PersistenceModule.provideDatabase on each get(), needing nothing
 * but the module. PilotDatabase is the type that MissionModule_ProvideMissionStorageHelperFactory
 * requests through its Provider<PilotDatabase>. A null database from the module ends in a
 * NullPointerException rather than a null result.
 */
package si.cynevia.pilot.dagger.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import si.cynevia.pilot.persistence.PilotDatabase;

public final class PersistenceModule_ProvideDatabaseFactory implements Factory<PilotDatabase> {
  private final PersistenceModule module;

  public PersistenceModule_ProvideDatabaseFactory(PersistenceModule module) {
    this.module = module;
  }

  @Override
  public PilotDatabase get() {
    return provideDatabase(module);
  }

  public static PersistenceModule_ProvideDatabaseFactory create(PersistenceModule module) {
    return new PersistenceModule_ProvideDatabaseFactory(module);
  }

  public static PilotDatabase provideDatabase(PersistenceModule instance) {
    return Preconditions.checkNotNull(
        instance.provideDatabase(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
