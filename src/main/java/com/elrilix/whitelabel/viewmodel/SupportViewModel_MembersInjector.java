/*
 * Injects seven fields into a SupportViewModel: database, sync manager, account manager, network
 * service, config, notification handler and analytics. The constructor and create only store one
 * provider per field. injectMembers then takes one value from each, in the order the fields are
 * listed, and writes it through the static setter for that field. Those setters assign directly
 * and can set a single field on their own.
 */
package com.elrilix.whitelabel.viewmodel;

import com.elrilix.whitelabel.analytics.Analytics;
import com.elrilix.whitelabel.network.NetworkService;
import com.elrilix.whitelabel.syncmanager.SyncManager;
import com.elrilix.whitelabel.util.AccountManager;
import com.elrilix.whitelabel.util.Config;
import com.elrilix.whitelabel.util.NotificationHandler;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SupportViewModel_MembersInjector implements MembersInjector<SupportViewModel> {
  private final Provider<StorIOSQLite> dbProvider;

  private final Provider<SyncManager> syncManagerProvider;

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<NetworkService> serviceProvider;

  private final Provider<Config> configProvider;

  private final Provider<NotificationHandler> notificationHandlerProvider;

  private final Provider<Analytics> analyticsProvider;

  /**
   * Each parameter has a distinct type, so a swapped argument fails to compile rather than filling
   * the wrong field.
   */
  public SupportViewModel_MembersInjector(
      Provider<StorIOSQLite> dbProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<NetworkService> serviceProvider,
      Provider<Config> configProvider,
      Provider<NotificationHandler> notificationHandlerProvider,
      Provider<Analytics> analyticsProvider) {
    this.dbProvider = dbProvider;
    this.syncManagerProvider = syncManagerProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.serviceProvider = serviceProvider;
    this.configProvider = configProvider;
    this.notificationHandlerProvider = notificationHandlerProvider;
    this.analyticsProvider = analyticsProvider;
  }

  /**
   * Static factory with the same parameters and order as the constructor.
   */
  public static MembersInjector<SupportViewModel> create(
      Provider<StorIOSQLite> dbProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<NetworkService> serviceProvider,
      Provider<Config> configProvider,
      Provider<NotificationHandler> notificationHandlerProvider,
      Provider<Analytics> analyticsProvider) {
    return new SupportViewModel_MembersInjector(dbProvider, syncManagerProvider, accountManagerProvider, serviceProvider, configProvider, notificationHandlerProvider, analyticsProvider);
  }

  @Override
  public void injectMembers(SupportViewModel instance) {
    // One get call per provider per injection; for an unscoped binding this can create a new
    // object every time.
    injectDb(instance, dbProvider.get());
    injectSyncManager(instance, syncManagerProvider.get());
    injectAccountManager(instance, accountManagerProvider.get());
    // The network service is written into the field named service.
    injectService(instance, serviceProvider.get());
    injectConfig(instance, configProvider.get());
    injectNotificationHandler(instance, notificationHandlerProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
  }

  public static void injectDb(SupportViewModel instance, StorIOSQLite db) {
    instance.db = db;
  }

  public static void injectSyncManager(SupportViewModel instance, SyncManager syncManager) {
    instance.syncManager = syncManager;
  }

  public static void injectAccountManager(SupportViewModel instance, AccountManager accountManager) {
    instance.accountManager = accountManager;
  }

  public static void injectService(SupportViewModel instance, NetworkService service) {
    // Replaces whatever service the view model held before.
    instance.service = service;
  }

  public static void injectConfig(SupportViewModel instance, Config config) {
    instance.config = config;
  }

  public static void injectNotificationHandler(SupportViewModel instance, NotificationHandler notificationHandler) {
    instance.notificationHandler = notificationHandler;
  }

  public static void injectAnalytics(SupportViewModel instance, Analytics analytics) {
    // Analytics is the last field injectMembers sets.
    instance.analytics = analytics;
  }
}
