/*
 * Produces a FeatureCollector by delegating to MapboxModule.provideFeatureCollector. get() and the
 * static provideFeatureCollector share one path, so both apply the same null check. This factory
 * stores only the module, so whether callers get a fresh object or a shared one depends on the
 * module method.
 */
package si.cynevia.pilot.dagger.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import si.cynevia.pilot.missionEditor.FeatureCollector;

public final class MapboxModule_ProvideFeatureCollectorFactory implements Factory<FeatureCollector> {
  private final MapboxModule module;

  public MapboxModule_ProvideFeatureCollectorFactory(MapboxModule module) {
    this.module = module;
  }

  @Override
  public FeatureCollector get() {
    return provideFeatureCollector(module);
  }

  public static MapboxModule_ProvideFeatureCollectorFactory create(MapboxModule module) {
    return new MapboxModule_ProvideFeatureCollectorFactory(module);
  }

  public static FeatureCollector provideFeatureCollector(MapboxModule instance) {
    return Preconditions.checkNotNull(
        instance.provideFeatureCollector(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
