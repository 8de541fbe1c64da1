/*
 * Supplies the activity's optional ActionBar by calling ActivityModule.provideActionBar on every
 * get, with no caching. The static provideActionBar lets a component call the module directly. It
 * throws if the module returns null, so absence must come as an empty DaggerOptional, not as null.
 */
package com.elrilix.whitelabel.dagger;

import androidx.appcompat.app.ActionBar;

import com.elrilix.whitelabel.util.DaggerOptional;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivityModule_ProvideActionBarFactory
    implements Factory<DaggerOptional<ActionBar>> {
  private final ActivityModule module;

  public ActivityModule_ProvideActionBarFactory(ActivityModule module) {
    this.module = module;
  }

  @Override
  public DaggerOptional<ActionBar> get() {
    return provideActionBar(module);
  }

  public static ActivityModule_ProvideActionBarFactory create(ActivityModule module) {
    return new ActivityModule_ProvideActionBarFactory(module);
  }

  public static DaggerOptional<ActionBar> provideActionBar(ActivityModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideActionBar());
  }
}
