/*
 * Fills nine fields of a BatchFinalizeListViewModel, among them the context, database, sync and
 * share managers, network service and analytics, from Dagger providers. The providers are fixed at
 * construction; each injectMembers call asks every provider for one value, in field order, and
 * hands it to a static setter that assigns the field.
 */
package com.elrilix.whitelabel.viewmodel;

import android.content.Context;

import com.elrilix.whitelabel.analytics.Analytics;
import com.elrilix.whitelabel.network.NetworkService;
import com.elrilix.whitelabel.synchelper.SyncHelper;
import com.elrilix.whitelabel.syncmanager.SyncManager;
import com.elrilix.whitelabel.util.AccountManager;
import com.elrilix.whitelabel.util.Config;
import com.elrilix.whitelabel.util.ShareManager;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BatchFinalizeListViewModel_MembersInjector implements MembersInjector<BatchFinalizeListViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<StorIOSQLite> dbProvider;

  private final Provider<SyncManager> syncManagerProvider;

  private final Provider<ShareManager> shareManagerProvider;

  private final Provider<AccountManager> accountManagerProvider;

  /**
   * Supplies the NetworkService that ends up in the view model's field named service.
   */
  private final Provider<NetworkService> serviceProvider;

  private final Provider<Config> configProvider;

  private final Provider<SyncHelper> syncHelperProvider;

  private final Provider<Analytics> analyticsProvider;

  /**
   * Stores the nine providers without calling them; a null provider shows up only as a
   * NullPointerException during injectMembers.
   */
  public BatchFinalizeListViewModel_MembersInjector(
      Provider<Context> contextProvider,
      Provider<StorIOSQLite> dbProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<ShareManager> shareManagerProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<NetworkService> serviceProvider,
      Provider<Config> configProvider,
      Provider<SyncHelper> syncHelperProvider,
      Provider<Analytics> analyticsProvider) {
    this.contextProvider = contextProvider;
    this.dbProvider = dbProvider;
    this.syncManagerProvider = syncManagerProvider;
    this.shareManagerProvider = shareManagerProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.serviceProvider = serviceProvider;
    this.configProvider = configProvider;
    this.syncHelperProvider = syncHelperProvider;
    this.analyticsProvider = analyticsProvider;
  }

  /**
   * Static way to build the same injector from the nine providers.
   */
  public static MembersInjector<BatchFinalizeListViewModel> create(
      Provider<Context> contextProvider,
      Provider<StorIOSQLite> dbProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<ShareManager> shareManagerProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<NetworkService> serviceProvider,
      Provider<Config> configProvider,
      Provider<SyncHelper> syncHelperProvider,
      Provider<Analytics> analyticsProvider) {
    return new BatchFinalizeListViewModel_MembersInjector(contextProvider, dbProvider, syncManagerProvider, shareManagerProvider, accountManagerProvider, serviceProvider, configProvider, syncHelperProvider, analyticsProvider);
  }

  /**
   * Order runs context first and analytics last; a get() that throws stops injection there,
   * leaving earlier fields set and later ones untouched.
   */
  @Override
  public void injectMembers(BatchFinalizeListViewModel instance) {
    injectContext(instance, contextProvider.get());
    injectDb(instance, dbProvider.get());
    injectSyncManager(instance, syncManagerProvider.get());
    injectShareManager(instance, shareManagerProvider.get());
    injectAccountManager(instance, accountManagerProvider.get());
    injectService(instance, serviceProvider.get());
    injectConfig(instance, configProvider.get());
    injectSyncHelper(instance, syncHelperProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
  }

  /**
   * Each setter writes its field directly with no null check, so the fields must be visible from
   * this package and a null value is stored as is.
   */
  public static void injectContext(BatchFinalizeListViewModel instance, Context context) {
    instance.context = context;
  }

  public static void injectDb(BatchFinalizeListViewModel instance, StorIOSQLite db) {
    instance.db = db;
  }

  public static void injectSyncManager(BatchFinalizeListViewModel instance, SyncManager syncManager) {
    instance.syncManager = syncManager;
  }

  public static void injectShareManager(BatchFinalizeListViewModel instance, ShareManager shareManager) {
    instance.shareManager = shareManager;
  }

  public static void injectAccountManager(BatchFinalizeListViewModel instance, AccountManager accountManager) {
    instance.accountManager = accountManager;
  }

  /**
   * The view model's field is named service; renaming it there breaks this assignment.
   */
  public static void injectService(BatchFinalizeListViewModel instance, NetworkService service) {
    instance.service = service;
  }

  /**
   * Config is asked of its provider again on every injection, like the other eight.
   */
  public static void injectConfig(BatchFinalizeListViewModel instance, Config config) {
    instance.config = config;
  }

  public static void injectSyncHelper(BatchFinalizeListViewModel instance, SyncHelper syncHelper) {
    instance.syncHelper = syncHelper;
  }

  /**
   * Analytics is set last, so it is the field left untouched if any earlier provider throws.
   */
  public static void injectAnalytics(BatchFinalizeListViewModel instance, Analytics analytics) {
    instance.analytics = analytics;
  }
}
