/*
 * Fills the database, sync manager, config and analytics fields of an ObservationListViewModel
 * from four providers, all through setters declared here. The providers are kept for the life of
 * the injector and asked again on every call, so one injector can inject many view models.
 */
package com.elrilix.whitelabel.viewmodel;

import com.elrilix.whitelabel.analytics.Analytics;
import com.elrilix.whitelabel.syncmanager.SyncManager;
import com.elrilix.whitelabel.util.Config;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ObservationListViewModel_MembersInjector implements MembersInjector<ObservationListViewModel> {
  private final Provider<StorIOSQLite> dbProvider;

  private final Provider<SyncManager> syncManagerProvider;

  private final Provider<Config> configProvider;

  private final Provider<Analytics> analyticsProvider;

  /**
   * Stores the four providers as given; no value is fetched until injectMembers runs.
   */
  public ObservationListViewModel_MembersInjector(
      Provider<StorIOSQLite> dbProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<Config> configProvider,
      Provider<Analytics> analyticsProvider) {
    this.dbProvider = dbProvider;
    this.syncManagerProvider = syncManagerProvider;
    this.configProvider = configProvider;
    this.analyticsProvider = analyticsProvider;
  }

  /**
   * Static factory with the same argument order as the constructor.
   */
  public static MembersInjector<ObservationListViewModel> create(
      Provider<StorIOSQLite> dbProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<Config> configProvider,
      Provider<Analytics> analyticsProvider) {
    return new ObservationListViewModel_MembersInjector(dbProvider, syncManagerProvider, configProvider, analyticsProvider);
  }

  /**
   * Assigns in the order database, sync manager, config, analytics, asking each provider once per
   * call.
   */
  @Override
  public void injectMembers(ObservationListViewModel instance) {
    injectDb(instance, dbProvider.get());
    injectSyncManager(instance, syncManagerProvider.get());
    injectConfig(instance, configProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
  }

  /**
   * Bare field writes with null accepted. The fields must be non-private and visible in this
   * package.
   */
  public static void injectDb(ObservationListViewModel instance, StorIOSQLite db) {
    instance.db = db;
  }

  public static void injectSyncManager(ObservationListViewModel instance,
      SyncManager syncManager) {
    instance.syncManager = syncManager;
  }

  public static void injectConfig(ObservationListViewModel instance, Config config) {
    instance.config = config;
  }

  public static void injectAnalytics(ObservationListViewModel instance, Analytics analytics) {
    instance.analytics = analytics;
  }
}
