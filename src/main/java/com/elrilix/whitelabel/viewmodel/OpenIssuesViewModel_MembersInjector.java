/*
 * Fills the five injected fields of an OpenIssuesViewModel: account manager, database, sync
 * manager, config and analytics. The providers are stored at construction and not called until
 * injectMembers. That method takes one value from each in a fixed order and passes it to a static
 * setter per field. Those setters can also be called on their own to set one field.
 */
package com.elrilix.whitelabel.viewmodel;

import com.elrilix.whitelabel.analytics.Analytics;
import com.elrilix.whitelabel.syncmanager.SyncManager;
import com.elrilix.whitelabel.util.AccountManager;
import com.elrilix.whitelabel.util.Config;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OpenIssuesViewModel_MembersInjector implements MembersInjector<OpenIssuesViewModel> {
  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<StorIOSQLite> dbProvider;

  private final Provider<SyncManager> syncManagerProvider;

  private final Provider<Config> configProvider;

  private final Provider<Analytics> analyticsProvider;

  /**
   * Only keeps the providers; no value is obtained until injectMembers runs.
   */
  public OpenIssuesViewModel_MembersInjector(
      Provider<AccountManager> accountManagerProvider,
      Provider<StorIOSQLite> dbProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<Config> configProvider,
      Provider<Analytics> analyticsProvider) {
    this.accountManagerProvider = accountManagerProvider;
    this.dbProvider = dbProvider;
    this.syncManagerProvider = syncManagerProvider;
    this.configProvider = configProvider;
    this.analyticsProvider = analyticsProvider;
  }

  /**
   * Static factory doing the same as the constructor, with the parameters in the same order.
   */
  public static MembersInjector<OpenIssuesViewModel> create(
      Provider<AccountManager> accountManagerProvider,
      Provider<StorIOSQLite> dbProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<Config> configProvider,
      Provider<Analytics> analyticsProvider) {
    return new OpenIssuesViewModel_MembersInjector(accountManagerProvider, dbProvider, syncManagerProvider, configProvider, analyticsProvider);
  }

  @Override
  public void injectMembers(OpenIssuesViewModel instance) {
    // Each get call happens per injection, so whether two view models share one instance depends
    // on how that binding is scoped.
    injectAccountManager(instance, accountManagerProvider.get());
    injectDb(instance, dbProvider.get());
    injectSyncManager(instance, syncManagerProvider.get());
    injectConfig(instance, configProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
  }

  public static void injectAccountManager(OpenIssuesViewModel instance, AccountManager accountManager) {
    // Assigns the field directly, so the field must be reachable from this package.
    instance.accountManager = accountManager;
  }

  public static void injectDb(OpenIssuesViewModel instance, StorIOSQLite db) {
    instance.db = db;
  }

  public static void injectSyncManager(OpenIssuesViewModel instance, SyncManager syncManager) {
    instance.syncManager = syncManager;
  }

  public static void injectConfig(OpenIssuesViewModel instance, Config config) {
    instance.config = config;
  }

  public static void injectAnalytics(OpenIssuesViewModel instance, Analytics analytics) {
    instance.analytics = analytics;
  }
}
