/*
 * Supplies AppSettings by taking a SharedPreferences from its provider and passing it to
 * AppModule.provideAppSettings. get() asks for the preferences on every call and does not keep the
 * result. The static provideAppSettings lets a caller that already holds both the module and the
 * preferences skip the provider. Both routes end in the same check, which turns a null result into
 * a NullPointerException.
 */
package si.cynevia.pilot.dagger.modules;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import si.cynevia.pilot.helpers.AppSettings;

public final class AppModule_ProvideAppSettingsFactory implements Factory<AppSettings> {
  private final AppModule module;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public AppModule_ProvideAppSettingsFactory(
      AppModule module, Provider<SharedPreferences> sharedPreferencesProvider) {
    this.module = module;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public AppSettings get() {
    return provideAppSettings(module, sharedPreferencesProvider.get());
  }

  public static AppModule_ProvideAppSettingsFactory create(
      AppModule module, Provider<SharedPreferences> sharedPreferencesProvider) {
    return new AppModule_ProvideAppSettingsFactory(module, sharedPreferencesProvider);
  }

  public static AppSettings provideAppSettings(
      AppModule instance, SharedPreferences sharedPreferences) {
    return Preconditions.checkNotNull(
        instance.provideAppSettings(sharedPreferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
