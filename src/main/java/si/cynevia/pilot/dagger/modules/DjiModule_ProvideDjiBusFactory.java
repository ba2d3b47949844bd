/*
 * Supplies a DjiBus by calling DjiModule.provideDjiBus each time get() runs, and holds nothing but
 * the module. A null from the module becomes a NullPointerException, because the provider method
 * is not marked @Nullable.
 */
package si.cynevia.pilot.dagger.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import si.cynevia.pilot.bus.dji.DjiBus;

public final class DjiModule_ProvideDjiBusFactory implements Factory<DjiBus> {
  private final DjiModule module;

  public DjiModule_ProvideDjiBusFactory(DjiModule module) {
    this.module = module;
  }

  @Override
  public DjiBus get() {
    return provideDjiBus(module);
  }

  public static DjiModule_ProvideDjiBusFactory create(DjiModule module) {
    return new DjiModule_ProvideDjiBusFactory(module);
  }

  public static DjiBus provideDjiBus(DjiModule instance) {
    return Preconditions.checkNotNull(
        instance.provideDjiBus(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
