/*
 * Delivers the MapboxBus from MapboxModule.provideMapboxBus. The constructor and create only
 * capture the module, so no bus is made until get() is called. get() then goes through the static
 * method, which throws a NullPointerException rather than return null.
 */
package si.cynevia.pilot.dagger.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import si.cynevia.pilot.bus.mapbox.MapboxBus;

public final class MapboxModule_ProvideMapboxBusFactory implements Factory<MapboxBus> {
  private final MapboxModule module;

  public MapboxModule_ProvideMapboxBusFactory(MapboxModule module) {
    this.module = module;
  }

  @Override
  public MapboxBus get() {
    return provideMapboxBus(module);
  }

  public static MapboxModule_ProvideMapboxBusFactory create(MapboxModule module) {
    return new MapboxModule_ProvideMapboxBusFactory(module);
  }

  public static MapboxBus provideMapboxBus(MapboxModule instance) {
    return Preconditions.checkNotNull(
        instance.provideMapboxBus(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
