/*
 * Supplies SyncHelper from a StorIOSQLite database handle: get() resolves the database provider
 * and passes the handle to NetworkModule.provideSyncHelper.
 */
package com.elrilix.whitelabel.dagger;

import com.elrilix.whitelabel.synchelper.SyncHelper;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideSyncHelperFactory implements Factory<SyncHelper> {
  private final NetworkModule module;

  private final Provider<StorIOSQLite> dbProvider;

  public NetworkModule_ProvideSyncHelperFactory(
      NetworkModule module, Provider<StorIOSQLite> dbProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
  }

  @Override
  public SyncHelper get() {
    return provideSyncHelper(module, dbProvider.get());
  }

  public static NetworkModule_ProvideSyncHelperFactory create(
      NetworkModule module, Provider<StorIOSQLite> dbProvider) {
    return new NetworkModule_ProvideSyncHelperFactory(module, dbProvider);
  }

  /**
   * Usable directly when a StorIOSQLite is already in hand. The module's result is checked, so a
   * null SyncHelper fails here with NullPointerException rather than later at a use site.
   */
  public static SyncHelper provideSyncHelper(NetworkModule module, StorIOSQLite db) {
    return Preconditions.checkNotNullFromProvides(module.provideSyncHelper(db));
  }
}
