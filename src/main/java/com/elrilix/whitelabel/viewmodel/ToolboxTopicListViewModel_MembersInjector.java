/*
 * Fills five dependency fields of a ToolboxTopicListViewModel: a database handle, a database
 * metadata helper, a sync manager, an account manager and a config. The constructor or create
 * captures the five providers once. injectMembers then asks each provider for a value and writes
 * it straight into the instance, so those fields cannot be private to the view model. The static
 * inject methods set a single field from a value already in hand, with no provider involved.
 */
package com.elrilix.whitelabel.viewmodel;

import com.elrilix.whitelabel.db.DbMetadataHelper;
import com.elrilix.whitelabel.syncmanager.SyncManager;
import com.elrilix.whitelabel.util.AccountManager;
import com.elrilix.whitelabel.util.Config;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ToolboxTopicListViewModel_MembersInjector implements MembersInjector<ToolboxTopicListViewModel> {
  /**
   * Providers are stored rather than their values, so every injectMembers call asks them again.
   * Whether repeated get calls return the same object depends on each provider's own binding.
   */
  private final Provider<StorIOSQLite> dbProvider;

  private final Provider<DbMetadataHelper> dbMetadataProvider;

  private final Provider<SyncManager> syncManagerProvider;

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<Config> configProvider;

  public ToolboxTopicListViewModel_MembersInjector(Provider<StorIOSQLite> dbProvider,
      Provider<DbMetadataHelper> dbMetadataProvider,
      Provider<SyncManager> syncManagerProvider, Provider<AccountManager> accountManagerProvider,
      Provider<Config> configProvider) {
    this.dbProvider = dbProvider;
    this.dbMetadataProvider = dbMetadataProvider;
    this.syncManagerProvider = syncManagerProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.configProvider = configProvider;
  }

  public static MembersInjector<ToolboxTopicListViewModel> create(Provider<StorIOSQLite> dbProvider,
      Provider<DbMetadataHelper> dbMetadataProvider,
      Provider<SyncManager> syncManagerProvider, Provider<AccountManager> accountManagerProvider,
      Provider<Config> configProvider) {
    return new ToolboxTopicListViewModel_MembersInjector(dbProvider, dbMetadataProvider, syncManagerProvider, accountManagerProvider, configProvider);
  }

  @Override
  public void injectMembers(ToolboxTopicListViewModel instance) {
    instance.db = dbProvider.get();
    instance.dbMetadata = dbMetadataProvider.get();
    instance.syncManager = syncManagerProvider.get();
    instance.accountManager = accountManagerProvider.get();
    instance.config = configProvider.get();
  }

  /**
   * These static setters bypass the stored providers, which allows one dependency to be set or
   * replaced by hand without building the whole injector.
   */
  public static void injectDb(ToolboxTopicListViewModel instance, StorIOSQLite db) {
    instance.db = db;
  }

  public static void injectDbMetadata(ToolboxTopicListViewModel instance, DbMetadataHelper dbMetadata) {
    instance.dbMetadata = dbMetadata;
  }

  public static void injectSyncManager(ToolboxTopicListViewModel instance, SyncManager syncManager) {
    instance.syncManager = syncManager;
  }

  public static void injectAccountManager(ToolboxTopicListViewModel instance, AccountManager accountManager) {
    instance.accountManager = accountManager;
  }

  public static void injectConfig(ToolboxTopicListViewModel instance, Config config) {
    instance.config = config;
  }
}
