/*
 * Builds the Environment binding: get() pulls an Application and a FirebaseLogger from their
 * providers and hands both to EnvironmentModule.provideEnvironment. The static provideEnvironment
 * can be called with ready instances to skip the providers, and a null result from the module
 * fails with NullPointerException.
 */
package com.elrilix.whitelabel.dagger;

import android.app.Application;

import com.elrilix.whitelabel.util.Environment;
import com.elrilix.whitelabel.util.FirebaseLogger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EnvironmentModule_ProvideEnvironmentFactory implements Factory<Environment> {
  private final EnvironmentModule module;

  private final Provider<Application> appProvider;

  private final Provider<FirebaseLogger> firebaseLoggerProvider;

  public EnvironmentModule_ProvideEnvironmentFactory(
      EnvironmentModule module,
      Provider<Application> appProvider,
      Provider<FirebaseLogger> firebaseLoggerProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.firebaseLoggerProvider = firebaseLoggerProvider;
  }

  @Override
  public Environment get() {
    // Java evaluates these arguments left to right, so the Application provider is resolved before
    // the logger provider on every call, and no result is kept between calls.
    return provideEnvironment(module, appProvider.get(), firebaseLoggerProvider.get());
  }

  public static EnvironmentModule_ProvideEnvironmentFactory create(
      EnvironmentModule module,
      Provider<Application> appProvider,
      Provider<FirebaseLogger> firebaseLoggerProvider) {
    return new EnvironmentModule_ProvideEnvironmentFactory(module, appProvider, firebaseLoggerProvider);
  }

  public static Environment provideEnvironment(
      EnvironmentModule module, Application app, FirebaseLogger firebaseLogger) {
    return Preconditions.checkNotNullFromProvides(module.provideEnvironment(app, firebaseLogger));
  }
}
