/*
 * Supplies a SQLiteOpenHelper by asking the injected DbOpenHelper provider for an instance and
 * passing it to DbModule's provideSQLiteOpenHelper. Nothing is cached here, so each get() call
 * goes through both the provider and the module again.
 */
package com.elrilix.whitelabel.dagger;

import android.database.sqlite.SQLiteOpenHelper;

import com.elrilix.whitelabel.db.DbOpenHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DbModule_ProvideSQLiteOpenHelperFactory implements Factory<SQLiteOpenHelper> {
  private final DbModule module;

  private final Provider<DbOpenHelper> dbHelperProvider;

  public DbModule_ProvideSQLiteOpenHelperFactory(
      DbModule module, Provider<DbOpenHelper> dbHelperProvider) {
    this.module = module;
    this.dbHelperProvider = dbHelperProvider;
  }

  @Override
  public SQLiteOpenHelper get() {
    return provideSQLiteOpenHelper(module, dbHelperProvider.get());
  }

  public static DbModule_ProvideSQLiteOpenHelperFactory create(
      DbModule module, Provider<DbOpenHelper> dbHelperProvider) {
    return new DbModule_ProvideSQLiteOpenHelperFactory(module, dbHelperProvider);
  }

  /**
   * Throws NullPointerException instead of returning null when the module method yields null, so
   * callers never receive a null helper from this path.
   */
  public static SQLiteOpenHelper provideSQLiteOpenHelper(DbModule module, DbOpenHelper dbHelper) {
    return Preconditions.checkNotNullFromProvides(module.provideSQLiteOpenHelper(dbHelper));
  }
}
