/*
 * Hands out AppModule's FirebaseLogger. get forwards to the static provideFirebaseLogger, which
 * calls the module with no arguments and throws if it returns null. No instance is kept here, so
 * reuse depends on the module or on a caching wrapper.
 */
package com.elrilix.whitelabel.dagger;

import com.elrilix.whitelabel.util.FirebaseLogger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideFirebaseLoggerFactory implements Factory<FirebaseLogger> {
  private final AppModule module;

  public AppModule_ProvideFirebaseLoggerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public FirebaseLogger get() {
    return provideFirebaseLogger(module);
  }

  public static AppModule_ProvideFirebaseLoggerFactory create(AppModule module) {
    return new AppModule_ProvideFirebaseLoggerFactory(module);
  }

  public static FirebaseLogger provideFirebaseLogger(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideFirebaseLogger());
  }
}
