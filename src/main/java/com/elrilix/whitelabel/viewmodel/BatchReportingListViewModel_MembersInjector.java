/*
 * Fills six fields of a BatchReportingListViewModel, namely context, database, sync manager,
 * account manager, config and analytics, from Dagger providers. Each injectMembers call takes one
 * value from every provider in that order and passes it to a static setter; the providers
 * themselves are kept from construction.
 */
package com.elrilix.whitelabel.viewmodel;

import android.content.Context;

import com.elrilix.whitelabel.analytics.Analytics;
import com.elrilix.whitelabel.syncmanager.SyncManager;
import com.elrilix.whitelabel.util.AccountManager;
import com.elrilix.whitelabel.util.Config;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BatchReportingListViewModel_MembersInjector implements MembersInjector<BatchReportingListViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<StorIOSQLite> dbProvider;

  private final Provider<SyncManager> syncManagerProvider;

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<Config> configProvider;

  private final Provider<Analytics> analyticsProvider;

  /**
   * Only keeps the providers; none is called until injectMembers runs.
   */
  public BatchReportingListViewModel_MembersInjector(
      Provider<Context> contextProvider,
      Provider<StorIOSQLite> dbProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<Config> configProvider,
      Provider<Analytics> analyticsProvider) {
    this.contextProvider = contextProvider;
    this.dbProvider = dbProvider;
    this.syncManagerProvider = syncManagerProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.configProvider = configProvider;
    this.analyticsProvider = analyticsProvider;
  }

  /**
   * Static way to build the injector over the same six providers.
   */
  public static MembersInjector<BatchReportingListViewModel> create(
      Provider<Context> contextProvider,
      Provider<StorIOSQLite> dbProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<Config> configProvider,
      Provider<Analytics> analyticsProvider) {
    return new BatchReportingListViewModel_MembersInjector(contextProvider, dbProvider, syncManagerProvider, accountManagerProvider, configProvider, analyticsProvider);
  }

  /**
   * If a provider throws, fields set before it keep their new values and later ones keep their old
   * ones.
   */
  @Override
  public void injectMembers(BatchReportingListViewModel instance) {
    injectContext(instance, contextProvider.get());
    injectDb(instance, dbProvider.get());
    injectSyncManager(instance, syncManagerProvider.get());
    injectAccountManager(instance, accountManagerProvider.get());
    injectConfig(instance, configProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
  }

  /**
   * Static setters assign directly with no null check, so a provider returning null leaves the
   * field null; the fields need package visibility.
   */
  public static void injectContext(BatchReportingListViewModel instance, Context context) {
    instance.context = context;
  }

  public static void injectDb(BatchReportingListViewModel instance, StorIOSQLite db) {
    instance.db = db;
  }

  public static void injectSyncManager(BatchReportingListViewModel instance, SyncManager syncManager) {
    instance.syncManager = syncManager;
  }

  /**
   * The AccountManager comes from its provider as is; this injector adds no wrapping.
   */
  public static void injectAccountManager(BatchReportingListViewModel instance, AccountManager accountManager) {
    instance.accountManager = accountManager;
  }

  public static void injectConfig(BatchReportingListViewModel instance, Config config) {
    instance.config = config;
  }

  /**
   * Assigned last in injectMembers.
   */
  public static void injectAnalytics(BatchReportingListViewModel instance, Analytics analytics) {
    instance.analytics = analytics;
  }
}
