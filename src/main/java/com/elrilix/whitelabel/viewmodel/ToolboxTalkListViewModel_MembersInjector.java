/*
 * Fills a ToolboxTalkListViewModel's database, sync manager, account manager, config and sync
 * helper from five Dagger providers. The providers are kept from construction. Each injectMembers
 * call takes a value from every one of them in that order and passes it to the field's static
 * setter, which can also be called alone.
 */
package com.elrilix.whitelabel.viewmodel;

import com.elrilix.whitelabel.synchelper.SyncHelper;
import com.elrilix.whitelabel.syncmanager.SyncManager;
import com.elrilix.whitelabel.util.AccountManager;
import com.elrilix.whitelabel.util.Config;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ToolboxTalkListViewModel_MembersInjector implements MembersInjector<ToolboxTalkListViewModel> {
  private final Provider<StorIOSQLite> dbProvider;

  private final Provider<SyncManager> syncManagerProvider;

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<Config> configProvider;

  private final Provider<SyncHelper> syncHelperProvider;

  /**
   * Keeps the providers only; nothing is fetched yet.
   */
  public ToolboxTalkListViewModel_MembersInjector(
      Provider<StorIOSQLite> dbProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<Config> configProvider,
      Provider<SyncHelper> syncHelperProvider) {
    this.dbProvider = dbProvider;
    this.syncManagerProvider = syncManagerProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.configProvider = configProvider;
    this.syncHelperProvider = syncHelperProvider;
  }

  /**
   * Same as calling the constructor with the arguments in the same order.
   */
  public static MembersInjector<ToolboxTalkListViewModel> create(
      Provider<StorIOSQLite> dbProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<Config> configProvider,
      Provider<SyncHelper> syncHelperProvider) {
    return new ToolboxTalkListViewModel_MembersInjector(dbProvider, syncManagerProvider, accountManagerProvider, configProvider, syncHelperProvider);
  }

  @Override
  public void injectMembers(ToolboxTalkListViewModel instance) {
    // Fields are set one at a time in this order, so a provider that throws leaves the later
    // fields unset.
    injectDb(instance, dbProvider.get());
    injectSyncManager(instance, syncManagerProvider.get());
    injectAccountManager(instance, accountManagerProvider.get());
    injectConfig(instance, configProvider.get());
    injectSyncHelper(instance, syncHelperProvider.get());
  }

  public static void injectDb(ToolboxTalkListViewModel instance, StorIOSQLite db) {
    // Direct field write; the field must be reachable from this package.
    instance.db = db;
  }

  public static void injectSyncManager(ToolboxTalkListViewModel instance, SyncManager syncManager) {
    instance.syncManager = syncManager;
  }

  public static void injectAccountManager(ToolboxTalkListViewModel instance, AccountManager accountManager) {
    instance.accountManager = accountManager;
  }

  public static void injectConfig(ToolboxTalkListViewModel instance, Config config) {
    instance.config = config;
  }

  public static void injectSyncHelper(ToolboxTalkListViewModel instance, SyncHelper syncHelper) {
    // The sync helper is written into its own field, separate from the sync manager set above.
    instance.syncHelper = syncHelper;
  }
}
