/*
 * Supplies a MissionSelectScreen with its PilotDatabase through Dagger's MembersInjector
 * interface; create or the constructor stores the provider, and each injectMembers call gets a
 * database from it and assigns it via injectDatabase.
 */
package si.cynevia.pilot.activities.navigation.screens.missionSelect;

import dagger.MembersInjector;

import javax.inject.Provider;

import si.cynevia.pilot.persistence.PilotDatabase;

public final class MissionSelectScreen_MembersInjector implements MembersInjector<MissionSelectScreen> {
  private final Provider<PilotDatabase> databaseProvider;

  public MissionSelectScreen_MembersInjector(Provider<PilotDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  public static MembersInjector<MissionSelectScreen> create(
      Provider<PilotDatabase> databaseProvider) {
    return new MissionSelectScreen_MembersInjector(databaseProvider);
  }

  @Override
  public void injectMembers(MissionSelectScreen instance) {
    injectDatabase(instance, databaseProvider.get());
  }

  /**
   * Static, so a database can be set without any provider; any earlier value is overwritten.
   */
  public static void injectDatabase(MissionSelectScreen instance, PilotDatabase database) {
    instance.database = database;
  }
}
