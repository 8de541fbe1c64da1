/*
 * Injects a MainMenuViewModel with five dependencies pulled from providers. The sync manager,
 * network service and metadata helper are written by CheckUpdatesViewModel_MembersInjector's
 * setters, and the config and analytics objects by setters declared here, so this class owns only
 * the last two field writes.
 */
package com.elrilix.whitelabel.viewmodel;

import com.elrilix.whitelabel.analytics.Analytics;
import com.elrilix.whitelabel.db.DbMetadataHelper;
import com.elrilix.whitelabel.network.NetworkService;
import com.elrilix.whitelabel.syncmanager.SyncManager;
import com.elrilix.whitelabel.util.Config;
import com.elrilix.whitelabel.viewmodel.update.CheckUpdatesViewModel_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainMenuViewModel_MembersInjector implements MembersInjector<MainMenuViewModel> {
  private final Provider<SyncManager> syncManagerProvider;

  private final Provider<NetworkService> serviceProvider;

  private final Provider<DbMetadataHelper> dbMetadataProvider;

  private final Provider<Config> configProvider;

  private final Provider<Analytics> analyticsProvider;

  public MainMenuViewModel_MembersInjector(
      Provider<SyncManager> syncManagerProvider,
      Provider<NetworkService> serviceProvider,
      Provider<DbMetadataHelper> dbMetadataProvider,
      Provider<Config> configProvider,
      Provider<Analytics> analyticsProvider) {
    this.syncManagerProvider = syncManagerProvider;
    this.serviceProvider = serviceProvider;
    this.dbMetadataProvider = dbMetadataProvider;
    this.configProvider = configProvider;
    this.analyticsProvider = analyticsProvider;
  }

  /**
   * Forwards the five providers unchanged to the constructor.
   */
  public static MembersInjector<MainMenuViewModel> create(
      Provider<SyncManager> syncManagerProvider,
      Provider<NetworkService> serviceProvider,
      Provider<DbMetadataHelper> dbMetadataProvider,
      Provider<Config> configProvider,
      Provider<Analytics> analyticsProvider) {
    return new MainMenuViewModel_MembersInjector(syncManagerProvider, serviceProvider, dbMetadataProvider, configProvider, analyticsProvider);
  }

  /**
   * Calls get on each of the five providers once, in declaration order, assigning each result
   * before fetching the next. A provider that throws stops the sequence with the earlier fields
   * already set.
   */
  @Override
  public void injectMembers(MainMenuViewModel instance) {
    CheckUpdatesViewModel_MembersInjector.injectSyncManager(instance, syncManagerProvider.get());
    CheckUpdatesViewModel_MembersInjector.injectService(instance, serviceProvider.get());
    CheckUpdatesViewModel_MembersInjector.injectDbMetadata(instance, dbMetadataProvider.get());
    injectConfig(instance, configProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
  }

  /**
   * Both setters store the argument with no null check. The config and analytics fields must be
   * reachable from this package for these writes to compile.
   */
  public static void injectConfig(MainMenuViewModel instance, Config config) {
    instance.config = config;
  }

  public static void injectAnalytics(MainMenuViewModel instance, Analytics analytics) {
    instance.analytics = analytics;
  }
}
