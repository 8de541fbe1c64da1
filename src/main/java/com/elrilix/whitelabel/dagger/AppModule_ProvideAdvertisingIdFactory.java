/*
 * Produces the AdvertisingId from AppModule using shared preferences and an Android Context. get
 * fetches the preferences first, then the context, and passes both to the static
 * provideAdvertisingId. That method throws if the module returns null. Nothing is cached, so each
 * get reaches the module again.
 */
package com.elrilix.whitelabel.dagger;

import android.content.Context;
import android.content.SharedPreferences;

import com.elrilix.whitelabel.util.AdvertisingId;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideAdvertisingIdFactory implements Factory<AdvertisingId> {
  private final AppModule module;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideAdvertisingIdFactory(
      AppModule module,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<Context> contextProvider) {
    this.module = module;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * If the preferences provider throws, the context provider is never asked.
   */
  @Override
  public AdvertisingId get() {
    return provideAdvertisingId(
        module, sharedPreferencesProvider.get(), contextProvider.get());
  }

  public static AppModule_ProvideAdvertisingIdFactory create(
      AppModule module,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<Context> contextProvider) {
    return new AppModule_ProvideAdvertisingIdFactory(
        module, sharedPreferencesProvider, contextProvider);
  }

  public static AdvertisingId provideAdvertisingId(
      AppModule instance, SharedPreferences sharedPreferences, Context context) {
    return Preconditions.checkNotNullFromProvides(
        instance.provideAdvertisingId(sharedPreferences, context));
  }
}
