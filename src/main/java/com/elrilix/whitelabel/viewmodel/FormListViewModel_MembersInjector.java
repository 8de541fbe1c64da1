/*
 * Fills a FormListViewModel with a database, a metadata helper, a sync manager, an account manager
 * and a config. The five providers are kept from construction. injectMembers reads them in that
 * order and routes each value through a static setter that writes the matching field. Because the
 * fields are assigned from outside the view model, they must not be private, and any of them can
 * be set alone through its setter.
 */
package com.elrilix.whitelabel.viewmodel;

import com.elrilix.whitelabel.db.DbMetadataHelper;
import com.elrilix.whitelabel.syncmanager.SyncManager;
import com.elrilix.whitelabel.util.AccountManager;
import com.elrilix.whitelabel.util.Config;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FormListViewModel_MembersInjector implements MembersInjector<FormListViewModel> {
  private final Provider<StorIOSQLite> dbProvider;

  private final Provider<DbMetadataHelper> dbMetadataProvider;

  private final Provider<SyncManager> syncManagerProvider;

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<Config> configProvider;

  /**
   * The five parameters each have a different Provider type, so if two arguments are swapped here
   * or in create, the code fails to compile rather than injecting the wrong object.
   */
  public FormListViewModel_MembersInjector(Provider<StorIOSQLite> dbProvider,
      Provider<DbMetadataHelper> dbMetadataProvider, Provider<SyncManager> syncManagerProvider,
      Provider<AccountManager> accountManagerProvider, Provider<Config> configProvider) {
    this.dbProvider = dbProvider;
    this.dbMetadataProvider = dbMetadataProvider;
    this.syncManagerProvider = syncManagerProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.configProvider = configProvider;
  }

  public static MembersInjector<FormListViewModel> create(
      Provider<StorIOSQLite> dbProvider, Provider<DbMetadataHelper> dbMetadataProvider,
      Provider<SyncManager> syncManagerProvider, Provider<AccountManager> accountManagerProvider,
      Provider<Config> configProvider) {
    return new FormListViewModel_MembersInjector(dbProvider, dbMetadataProvider, syncManagerProvider, accountManagerProvider, configProvider);
  }

  /**
   * A fresh get() is made for each field on every call. Fields are written one after another, so
   * an exception from a provider leaves the earlier fields already replaced.
   */
  @Override
  public void injectMembers(FormListViewModel instance) {
    injectDb(instance, dbProvider.get());
    injectDbMetadata(instance, dbMetadataProvider.get());
    injectSyncManager(instance, syncManagerProvider.get());
    injectAccountManager(instance, accountManagerProvider.get());
    injectConfig(instance, configProvider.get());
  }

  public static void injectDb(FormListViewModel instance, StorIOSQLite db) {
    instance.db = db;
  }

  /**
   * The field is named dbMetadata while the provider is dbMetadataProvider; the setter name
   * follows the field.
   */
  public static void injectDbMetadata(FormListViewModel instance, DbMetadataHelper dbMetadata) {
    instance.dbMetadata = dbMetadata;
  }

  public static void injectSyncManager(FormListViewModel instance, SyncManager syncManager) {
    instance.syncManager = syncManager;
  }

  /**
   * Stores the account manager reference without a null check; a null instance fails here with a
   * NullPointerException when the field is assigned.
   */
  public static void injectAccountManager(FormListViewModel instance,
      AccountManager accountManager) {
    instance.accountManager = accountManager;
  }

  public static void injectConfig(FormListViewModel instance, Config config) {
    instance.config = config;
  }
}
