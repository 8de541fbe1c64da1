/*
 * Writes a sync manager, a database handle, a config and an analytics object into an
 * OfflineSyncViewModel's fields. The four providers are held from the constructor or create.
 * injectMembers pulls one value from each provider and assigns it. The static inject methods each
 * assign one supplied value, which suits setting up or swapping a single dependency by hand.
 */
package com.elrilix.whitelabel.viewmodel.offline_sync;

import com.elrilix.whitelabel.analytics.Analytics;
import com.elrilix.whitelabel.syncmanager.SyncManager;
import com.elrilix.whitelabel.util.Config;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OfflineSyncViewModel_MembersInjector implements MembersInjector<OfflineSyncViewModel> {
  private final Provider<SyncManager> syncManagerProvider;

  private final Provider<StorIOSQLite> dbProvider;

  private final Provider<Config> configProvider;

  private final Provider<Analytics> analyticsProvider;

  /**
   * The parameter order is sync manager, database, config, analytics, which differs from the
   * toolbox injector's order. create forwards its arguments in this same order, so callers must
   * match it.
   */
  public OfflineSyncViewModel_MembersInjector(Provider<SyncManager> syncManagerProvider,
      Provider<StorIOSQLite> dbProvider, Provider<Config> configProvider,
      Provider<Analytics> analyticsProvider) {
    this.syncManagerProvider = syncManagerProvider;
    this.dbProvider = dbProvider;
    this.configProvider = configProvider;
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<OfflineSyncViewModel> create(
      Provider<SyncManager> syncManagerProvider, Provider<StorIOSQLite> dbProvider,
      Provider<Config> configProvider, Provider<Analytics> analyticsProvider) {
    return new OfflineSyncViewModel_MembersInjector(syncManagerProvider, dbProvider, configProvider, analyticsProvider);
  }

  @Override
  public void injectMembers(OfflineSyncViewModel instance) {
    // Values are stored exactly as the providers yield them, with no checks. A provider that
    // throws stops injection partway, leaving earlier fields set and later ones unchanged.
    instance.syncManager = syncManagerProvider.get();
    instance.db = dbProvider.get();
    instance.config = configProvider.get();
    instance.analytics = analyticsProvider.get();
  }

  public static void injectSyncManager(OfflineSyncViewModel instance,
      SyncManager syncManager) {
    instance.syncManager = syncManager;
  }

  public static void injectDb(OfflineSyncViewModel instance, StorIOSQLite db) {
    instance.db = db;
  }

  public static void injectConfig(OfflineSyncViewModel instance, Config config) {
    instance.config = config;
  }

  public static void injectAnalytics(OfflineSyncViewModel instance,
      Analytics analytics) {
    instance.analytics = analytics;
  }
}
