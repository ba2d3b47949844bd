/*
 * Hands out the GlobalBus built by AppModule.provideGlobalBus, calling the module once per get().
 * The constructor and create only store the module. The static provideGlobalBus rejects a null
 * result with a NullPointerException, so this factory never returns a null bus.
 */
package si.cynevia.pilot.dagger.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import si.cynevia.pilot.bus.global.GlobalBus;

public final class AppModule_ProvideGlobalBusFactory implements Factory<GlobalBus> {
  private final AppModule module;

  public AppModule_ProvideGlobalBusFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public GlobalBus get() {
    return provideGlobalBus(module);
  }

  public static AppModule_ProvideGlobalBusFactory create(AppModule module) {
    return new AppModule_ProvideGlobalBusFactory(module);
  }

  public static GlobalBus provideGlobalBus(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.provideGlobalBus(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
