/*
 * Builds the DbOpenHelper through DbModule from a Context and shared preferences. Both come from
 * providers that are asked only inside get, Context first. The static provideDbOpenHelper then
 * calls the module and throws on a null result. The factory holds no instance, so repeated gets
 * may yield separate helpers unless wrapped in a caching provider.
 */
package com.elrilix.whitelabel.dagger;

import android.content.Context;
import android.content.SharedPreferences;

import com.elrilix.whitelabel.db.DbOpenHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DbModule_ProvideDbOpenHelperFactory implements Factory<DbOpenHelper> {
  private final DbModule module;

  private final Provider<Context> contextProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public DbModule_ProvideDbOpenHelperFactory(
      DbModule module,
      Provider<Context> contextProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  /**
   * Building the factory does no work; all resolution happens here.
   */
  @Override
  public DbOpenHelper get() {
    return provideDbOpenHelper(module, contextProvider.get(), sharedPreferencesProvider.get());
  }

  public static DbModule_ProvideDbOpenHelperFactory create(
      DbModule module,
      Provider<Context> contextProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new DbModule_ProvideDbOpenHelperFactory(
        module, contextProvider, sharedPreferencesProvider);
  }

  public static DbOpenHelper provideDbOpenHelper(
      DbModule instance, Context context, SharedPreferences sharedPreferences) {
    return Preconditions.checkNotNullFromProvides(
        instance.provideDbOpenHelper(context, sharedPreferences));
  }
}
