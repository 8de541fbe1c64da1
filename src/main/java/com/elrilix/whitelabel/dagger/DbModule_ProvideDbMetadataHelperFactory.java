/*
 * Creates the DbMetadataHelper through DbModule from the StorIO database and shared preferences.
 * get resolves the database provider before the preferences provider, so any work the database
 * provider does runs first. It then calls the static provideDbMetadataHelper, which throws if the
 * module returns null.
 */
package com.elrilix.whitelabel.dagger;

import android.content.SharedPreferences;

import com.elrilix.whitelabel.db.DbMetadataHelper;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DbModule_ProvideDbMetadataHelperFactory implements Factory<DbMetadataHelper> {
  private final DbModule module;

  private final Provider<StorIOSQLite> dbProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public DbModule_ProvideDbMetadataHelperFactory(
      DbModule module,
      Provider<StorIOSQLite> dbProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  /**
   * Each call reaches the module again. Sharing one helper needs a caching wrapper around this
   * factory.
   */
  @Override
  public DbMetadataHelper get() {
    return provideDbMetadataHelper(module, dbProvider.get(), sharedPreferencesProvider.get());
  }

  public static DbModule_ProvideDbMetadataHelperFactory create(
      DbModule module,
      Provider<StorIOSQLite> dbProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new DbModule_ProvideDbMetadataHelperFactory(
        module, dbProvider, sharedPreferencesProvider);
  }

  public static DbMetadataHelper provideDbMetadataHelper(
      DbModule instance, StorIOSQLite db, SharedPreferences sharedPreferences) {
    return Preconditions.checkNotNullFromProvides(
        instance.provideDbMetadataHelper(db, sharedPreferences));
  }
}
