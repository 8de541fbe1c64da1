/*
 * Fills a DaggerController's three injectable fields: the optional action bar, the optional
 * material toolbar and the Environment. injectMembers pulls one value from each held Provider and
 * passes it to the matching static inject method, which writes it into the controller's field. The
 * static methods also work on their own, so a component can supply values it already holds without
 * building this injector.
 */
package com.elrilix.whitelabel.controller.base;

import androidx.appcompat.app.ActionBar;

import com.elrilix.whitelabel.util.DaggerOptional;
import com.elrilix.whitelabel.util.Environment;
import com.google.android.material.appbar.MaterialToolbar;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DaggerController_MembersInjector implements MembersInjector<DaggerController> {
  private final Provider<DaggerOptional<ActionBar>> daggerOptionalAppbarProvider;

  private final Provider<DaggerOptional<MaterialToolbar>> daggerOptionalToolbarProvider;

  private final Provider<Environment> environmentProvider;

  /**
   * The providers are stored but not called here. Each injectMembers call asks every provider
   * afresh and gets whatever scope that provider gives.
   */
  public DaggerController_MembersInjector(
      Provider<DaggerOptional<ActionBar>> daggerOptionalAppbarProvider,
      Provider<DaggerOptional<MaterialToolbar>> daggerOptionalToolbarProvider,
      Provider<Environment> environmentProvider) {
    this.daggerOptionalAppbarProvider = daggerOptionalAppbarProvider;
    this.daggerOptionalToolbarProvider = daggerOptionalToolbarProvider;
    this.environmentProvider = environmentProvider;
  }

  public static MembersInjector<DaggerController> create(
      Provider<DaggerOptional<ActionBar>> daggerOptionalAppbarProvider,
      Provider<DaggerOptional<MaterialToolbar>> daggerOptionalToolbarProvider,
      Provider<Environment> environmentProvider) {
    return new DaggerController_MembersInjector(
        daggerOptionalAppbarProvider, daggerOptionalToolbarProvider, environmentProvider);
  }

  /**
   * Fields are set in the order app bar, toolbar, environment. If a provider throws, the fields
   * after it stay unset.
   */
  @Override
  public void injectMembers(DaggerController instance) {
    injectDaggerOptionalAppbar(instance, daggerOptionalAppbarProvider.get());
    injectDaggerOptionalToolbar(instance, daggerOptionalToolbarProvider.get());
    injectEnvironment(instance, environmentProvider.get());
  }

  public static void injectDaggerOptionalAppbar(
      DaggerController instance, DaggerOptional<ActionBar> daggerOptionalAppbar) {
    // This is a direct field write, so the field must be visible from this package, and the value
    // is stored exactly as passed.
    instance.daggerOptionalAppbar = daggerOptionalAppbar;
  }

  public static void injectDaggerOptionalToolbar(
      DaggerController instance, DaggerOptional<MaterialToolbar> daggerOptionalToolbar) {
    instance.daggerOptionalToolbar = daggerOptionalToolbar;
  }

  public static void injectEnvironment(DaggerController instance, Environment environment) {
    instance.environment = environment;
  }
}
