/*
 * Supplies a ToolboxTalkViewModel with nine collaborators: account manager, database, database
 * metadata helper, share manager, location service, sync manager, config, sync helper and
 * analytics. The constructor or create stores one Dagger provider per field. injectMembers asks
 * each provider for a value once per call, in the listed order, and writes it with the matching
 * static setter. The setters only assign, so they can also set one field without the others.
 */
package com.elrilix.whitelabel.viewmodel;

import com.elrilix.whitelabel.analytics.Analytics;
import com.elrilix.whitelabel.db.DbMetadataHelper;
import com.elrilix.whitelabel.synchelper.SyncHelper;
import com.elrilix.whitelabel.syncmanager.SyncManager;
import com.elrilix.whitelabel.util.AccountManager;
import com.elrilix.whitelabel.util.Config;
import com.elrilix.whitelabel.util.LocationService;
import com.elrilix.whitelabel.util.ShareManager;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ToolboxTalkViewModel_MembersInjector implements MembersInjector<ToolboxTalkViewModel> {
  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<StorIOSQLite> dbProvider;

  private final Provider<DbMetadataHelper> dbMetadataProvider;

  private final Provider<ShareManager> shareManagerProvider;

  private final Provider<LocationService> locationServiceProvider;

  private final Provider<SyncManager> syncManagerProvider;

  private final Provider<Config> configProvider;

  private final Provider<SyncHelper> syncHelperProvider;

  private final Provider<Analytics> analyticsProvider;

  /**
   * Nine parameters in a fixed order that create repeats; each has its own type, so two swapped
   * arguments do not compile.
   */
  public ToolboxTalkViewModel_MembersInjector(
      Provider<AccountManager> accountManagerProvider,
      Provider<StorIOSQLite> dbProvider,
      Provider<DbMetadataHelper> dbMetadataProvider,
      Provider<ShareManager> shareManagerProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<Config> configProvider,
      Provider<SyncHelper> syncHelperProvider,
      Provider<Analytics> analyticsProvider) {
    this.accountManagerProvider = accountManagerProvider;
    this.dbProvider = dbProvider;
    this.dbMetadataProvider = dbMetadataProvider;
    this.shareManagerProvider = shareManagerProvider;
    this.locationServiceProvider = locationServiceProvider;
    this.syncManagerProvider = syncManagerProvider;
    this.configProvider = configProvider;
    this.syncHelperProvider = syncHelperProvider;
    this.analyticsProvider = analyticsProvider;
  }

  /**
   * Static factory that forwards to the constructor unchanged.
   */
  public static MembersInjector<ToolboxTalkViewModel> create(
      Provider<AccountManager> accountManagerProvider,
      Provider<StorIOSQLite> dbProvider,
      Provider<DbMetadataHelper> dbMetadataProvider,
      Provider<ShareManager> shareManagerProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<Config> configProvider,
      Provider<SyncHelper> syncHelperProvider,
      Provider<Analytics> analyticsProvider) {
    return new ToolboxTalkViewModel_MembersInjector(accountManagerProvider, dbProvider, dbMetadataProvider, shareManagerProvider, locationServiceProvider, syncManagerProvider, configProvider, syncHelperProvider, analyticsProvider);
  }

  @Override
  public void injectMembers(ToolboxTalkViewModel instance) {
    // Every value is obtained here, at injection, not when the injector is built; a scoped binding
    // may give the same object to several view models, an unscoped one a new object.
    injectAccountManager(instance, accountManagerProvider.get());
    injectDb(instance, dbProvider.get());
    injectDbMetadata(instance, dbMetadataProvider.get());
    injectShareManager(instance, shareManagerProvider.get());
    // A provider that throws stops injection here, leaving the four later fields unset.
    injectLocationService(instance, locationServiceProvider.get());
    injectSyncManager(instance, syncManagerProvider.get());
    injectConfig(instance, configProvider.get());
    injectSyncHelper(instance, syncHelperProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
  }

  public static void injectAccountManager(ToolboxTalkViewModel instance, AccountManager accountManager) {
    // Writes straight into the field, which must therefore be visible from this package.
    instance.accountManager = accountManager;
  }

  public static void injectDb(ToolboxTalkViewModel instance, StorIOSQLite db) {
    instance.db = db;
  }

  public static void injectDbMetadata(ToolboxTalkViewModel instance, DbMetadataHelper dbMetadata) {
    // The metadata helper goes into dbMetadata, a field separate from db.
    instance.dbMetadata = dbMetadata;
  }

  public static void injectShareManager(ToolboxTalkViewModel instance, ShareManager shareManager) {
    instance.shareManager = shareManager;
  }

  public static void injectLocationService(ToolboxTalkViewModel instance, LocationService locationService) {
    // Replaces any location service the view model held before.
    instance.locationService = locationService;
  }

  public static void injectSyncManager(ToolboxTalkViewModel instance, SyncManager syncManager) {
    instance.syncManager = syncManager;
  }

  public static void injectConfig(ToolboxTalkViewModel instance, Config config) {
    instance.config = config;
  }

  public static void injectSyncHelper(ToolboxTalkViewModel instance, SyncHelper syncHelper) {
    // Sets the sync helper, kept apart from the sync manager.
    instance.syncHelper = syncHelper;
  }

  public static void injectAnalytics(ToolboxTalkViewModel instance, Analytics analytics) {
    // Analytics is the last field injectMembers sets.
    instance.analytics = analytics;
  }
}
