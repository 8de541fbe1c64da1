/*
 * Supplies the activity's optional MaterialToolbar from ActivityModule.provideToolbar, calling the
 * module anew on each get. A component that skips the factory object calls the static method
 * instead. Both paths throw if the module returns null rather than an empty DaggerOptional.
 */
package com.elrilix.whitelabel.dagger;

import com.elrilix.whitelabel.util.DaggerOptional;
import com.google.android.material.appbar.MaterialToolbar;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivityModule_ProvideToolbarFactory
    implements Factory<DaggerOptional<MaterialToolbar>> {
  private final ActivityModule module;

  public ActivityModule_ProvideToolbarFactory(ActivityModule module) {
    this.module = module;
  }

  @Override
  public DaggerOptional<MaterialToolbar> get() {
    return provideToolbar(module);
  }

  public static ActivityModule_ProvideToolbarFactory create(ActivityModule module) {
    return new ActivityModule_ProvideToolbarFactory(module);
  }

  public static DaggerOptional<MaterialToolbar> provideToolbar(ActivityModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideToolbar());
  }
}
