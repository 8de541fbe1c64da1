/*
 * Builds an AccountManager through AppModule.provideAccountManager, passing shared preferences,
 * the database open helper and the StorIO database. get resolves the three providers in that
 * order, then calls the static provideAccountManager, which throws if the module returns null.
 * Each get builds through the module again unless the caller wraps this factory in a caching
 * provider.
 */
package com.elrilix.whitelabel.dagger;

import android.content.SharedPreferences;

import com.elrilix.whitelabel.db.DbOpenHelper;
import com.elrilix.whitelabel.util.AccountManager;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideAccountManagerFactory implements Factory<AccountManager> {
  private final AppModule module;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<DbOpenHelper> dbOpenHelperProvider;

  private final Provider<StorIOSQLite> dbProvider;

  public AppModule_ProvideAccountManagerFactory(
      AppModule module,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<DbOpenHelper> dbOpenHelperProvider,
      Provider<StorIOSQLite> dbProvider) {
    this.module = module;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.dbOpenHelperProvider = dbOpenHelperProvider;
    this.dbProvider = dbProvider;
  }

  /**
   * Providers are resolved here at call time, not at construction, so creating the factory never
   * asks for preferences or the database.
   */
  @Override
  public AccountManager get() {
    return provideAccountManager(
        module, sharedPreferencesProvider.get(), dbOpenHelperProvider.get(), dbProvider.get());
  }

  public static AppModule_ProvideAccountManagerFactory create(
      AppModule module,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<DbOpenHelper> dbOpenHelperProvider,
      Provider<StorIOSQLite> dbProvider) {
    return new AppModule_ProvideAccountManagerFactory(
        module, sharedPreferencesProvider, dbOpenHelperProvider, dbProvider);
  }

  /**
   * Takes values that are already resolved, so a component that holds them can skip the providers.
   */
  public static AccountManager provideAccountManager(
      AppModule instance,
      SharedPreferences sharedPreferences,
      DbOpenHelper dbOpenHelper,
      StorIOSQLite db) {
    return Preconditions.checkNotNullFromProvides(
        instance.provideAccountManager(sharedPreferences, dbOpenHelper, db));
  }
}
