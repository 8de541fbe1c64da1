/*
 * Injects a ProjectListViewModel's database, sync manager, account manager and config. The
 * constructor and create only store the four providers. injectMembers then pulls one value from
 * each, in that order, and hands it to the matching static setter, which writes the field
 * directly.
 */
package com.elrilix.whitelabel.viewmodel;

import com.elrilix.whitelabel.syncmanager.SyncManager;
import com.elrilix.whitelabel.util.AccountManager;
import com.elrilix.whitelabel.util.Config;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProjectListViewModel_MembersInjector implements MembersInjector<ProjectListViewModel> {
  private final Provider<StorIOSQLite> dbProvider;

  private final Provider<SyncManager> syncManagerProvider;

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<Config> configProvider;

  /**
   * The four parameters keep this order because create passes them positionally.
   */
  public ProjectListViewModel_MembersInjector(
      Provider<StorIOSQLite> dbProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<Config> configProvider) {
    this.dbProvider = dbProvider;
    this.syncManagerProvider = syncManagerProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.configProvider = configProvider;
  }

  /**
   * Static equivalent of the constructor.
   */
  public static MembersInjector<ProjectListViewModel> create(
      Provider<StorIOSQLite> dbProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<Config> configProvider) {
    return new ProjectListViewModel_MembersInjector(dbProvider, syncManagerProvider, accountManagerProvider, configProvider);
  }

  @Override
  public void injectMembers(ProjectListViewModel instance) {
    // Until this call returns, some of the four fields may still be unset.
    injectDb(instance, dbProvider.get());
    injectSyncManager(instance, syncManagerProvider.get());
    injectAccountManager(instance, accountManagerProvider.get());
    injectConfig(instance, configProvider.get());
  }

  /**
   * Takes the database as given, so a caller can set this one field without any provider.
   */
  public static void injectDb(ProjectListViewModel instance, StorIOSQLite db) {
    instance.db = db;
  }

  public static void injectSyncManager(ProjectListViewModel instance, SyncManager syncManager) {
    instance.syncManager = syncManager;
  }

  public static void injectAccountManager(ProjectListViewModel instance, AccountManager accountManager) {
    instance.accountManager = accountManager;
  }

  public static void injectConfig(ProjectListViewModel instance, Config config) {
    instance.config = config;
  }
}
