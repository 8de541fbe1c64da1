/*
 * Wraps a SQLiteOpenHelper in a StorIOSQLite through DbModule.provideSQLite. The dependency is
 * typed as the platform SQLiteOpenHelper, so any helper bound to that type can feed it. get
 * resolves it on each call, and the static provideSQLite throws if the module returns null. No
 * database object is cached in this factory.
 */
package com.elrilix.whitelabel.dagger;

import android.database.sqlite.SQLiteOpenHelper;

import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DbModule_ProvideSQLiteFactory implements Factory<StorIOSQLite> {
  private final DbModule module;

  private final Provider<SQLiteOpenHelper> sqliteOpenHelperProvider;

  public DbModule_ProvideSQLiteFactory(
      DbModule module, Provider<SQLiteOpenHelper> sqliteOpenHelperProvider) {
    this.module = module;
    this.sqliteOpenHelperProvider = sqliteOpenHelperProvider;
  }

  @Override
  public StorIOSQLite get() {
    return provideSQLite(module, sqliteOpenHelperProvider.get());
  }

  public static DbModule_ProvideSQLiteFactory create(
      DbModule module, Provider<SQLiteOpenHelper> sqliteOpenHelperProvider) {
    return new DbModule_ProvideSQLiteFactory(module, sqliteOpenHelperProvider);
  }

  public static StorIOSQLite provideSQLite(DbModule instance, SQLiteOpenHelper sqliteOpenHelper) {
    return Preconditions.checkNotNullFromProvides(instance.provideSQLite(sqliteOpenHelper));
  }
}
