/*
 * Wraps EnvironmentModule.provideViewContainer as a Factory with no other dependencies, so every
 * get() asks the module for a ViewContainer afresh.
 */
package com.elrilix.whitelabel.dagger;

import com.elrilix.whitelabel.util.ViewContainer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EnvironmentModule_ProvideViewContainerFactory implements Factory<ViewContainer> {
  private final EnvironmentModule module;

  public EnvironmentModule_ProvideViewContainerFactory(EnvironmentModule module) {
    this.module = module;
  }

  @Override
  public ViewContainer get() {
    return provideViewContainer(module);
  }

  public static EnvironmentModule_ProvideViewContainerFactory create(EnvironmentModule module) {
    return new EnvironmentModule_ProvideViewContainerFactory(module);
  }

  /**
   * A null from the module is turned into a NullPointerException rather than being passed on to
   * the caller.
   */
  public static ViewContainer provideViewContainer(EnvironmentModule module) {
    return Preconditions.checkNotNullFromProvides(module.provideViewContainer());
  }
}
