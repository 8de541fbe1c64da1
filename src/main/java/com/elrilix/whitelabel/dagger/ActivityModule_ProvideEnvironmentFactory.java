/*
 * Supplies the Environment by delegating to ActivityModule.provideEnvironment on every get call.
 * Sharing one instance depends on the caller wrapping this factory. A null return from the module
 * is rejected with an exception.
 */
package com.elrilix.whitelabel.dagger;

import com.elrilix.whitelabel.util.Environment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivityModule_ProvideEnvironmentFactory implements Factory<Environment> {
  private final ActivityModule module;

  public ActivityModule_ProvideEnvironmentFactory(ActivityModule module) {
    this.module = module;
  }

  @Override
  public Environment get() {
    return provideEnvironment(module);
  }

  public static ActivityModule_ProvideEnvironmentFactory create(ActivityModule module) {
    return new ActivityModule_ProvideEnvironmentFactory(module);
  }

  public static Environment provideEnvironment(ActivityModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideEnvironment());
  }
}
