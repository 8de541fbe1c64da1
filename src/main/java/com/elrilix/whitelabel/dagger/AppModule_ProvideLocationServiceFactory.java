/*
 * Hands out AppModule's LocationService. get forwards to the static provideLocationService, which
 * calls the module with no arguments and throws on a null result. This factory keeps no instance,
 * so every get reaches the module again.
 */
package com.elrilix.whitelabel.dagger;

import com.elrilix.whitelabel.util.LocationService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideLocationServiceFactory implements Factory<LocationService> {
  private final AppModule module;

  public AppModule_ProvideLocationServiceFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public LocationService get() {
    return provideLocationService(module);
  }

  public static AppModule_ProvideLocationServiceFactory create(AppModule module) {
    return new AppModule_ProvideLocationServiceFactory(module);
  }

  public static LocationService provideLocationService(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideLocationService());
  }
}
