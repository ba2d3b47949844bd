/*
 * Sets the database field of a ProjectListScreen under Dagger's MembersInjector contract: a kept
 * PilotDatabase provider is asked for a value on each injectMembers call, and injectDatabase
 * writes that value to the field.
 */
package si.cynevia.pilot.activities.navigation.screens.loadProjects;

import dagger.MembersInjector;

import javax.inject.Provider;

import si.cynevia.pilot.persistence.PilotDatabase;

public final class ProjectListScreen_MembersInjector implements MembersInjector<ProjectListScreen> {
  private final Provider<PilotDatabase> databaseProvider;

  public ProjectListScreen_MembersInjector(Provider<PilotDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  public static MembersInjector<ProjectListScreen> create(
      Provider<PilotDatabase> databaseProvider) {
    return new ProjectListScreen_MembersInjector(databaseProvider);
  }

  @Override
  public void injectMembers(ProjectListScreen instance) {
    injectDatabase(instance, databaseProvider.get());
  }

  /**
   * Assigns with no null check, so a null database is stored as given.
   */
  public static void injectDatabase(ProjectListScreen instance, PilotDatabase database) {
    instance.database = database;
  }
}
