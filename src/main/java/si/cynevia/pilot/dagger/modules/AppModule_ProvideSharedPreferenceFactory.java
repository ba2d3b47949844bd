/*
 * Returns the SharedPreferences that AppModule.provideSharedPreference yields, calling the module
 * on every get() and keeping no copy. The static method is the only place the module is called. It
 * throws a NullPointerException with the non-@Nullable message if the module returns null.
 */
package si.cynevia.pilot.dagger.modules;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideSharedPreferenceFactory
    implements Factory<SharedPreferences> {
  private final AppModule module;

  public AppModule_ProvideSharedPreferenceFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public SharedPreferences get() {
    return provideSharedPreference(module);
  }

  public static AppModule_ProvideSharedPreferenceFactory create(AppModule module) {
    return new AppModule_ProvideSharedPreferenceFactory(module);
  }

  public static SharedPreferences provideSharedPreference(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.provideSharedPreference(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
