/*
 * Fills ten dependency fields of an ObservationViewModel, ranging from storage and sync objects to
 * location, sharing, preferences and analytics, each taken from its own provider. The constructor
 * or create records the providers. Later, injectMembers calls get on each once and hands the value
 * to that field's static setter, all of which are declared in this class. Because the providers
 * are read only during injection, the same injector can be reused for several view models, and
 * whether they share objects depends on each provider's binding.
 */
package com.elrilix.whitelabel.viewmodel;

import android.content.SharedPreferences;

import com.elrilix.whitelabel.analytics.Analytics;
import com.elrilix.whitelabel.db.DbMetadataHelper;
import com.elrilix.whitelabel.synchelper.SyncHelper;
import com.elrilix.whitelabel.syncmanager.SyncManager;
import com.elrilix.whitelabel.util.AssignExternalManager;
import com.elrilix.whitelabel.util.Config;
import com.elrilix.whitelabel.util.LocationService;
import com.elrilix.whitelabel.util.ShareManager;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ObservationViewModel_MembersInjector implements MembersInjector<ObservationViewModel> {
  /**
   * One final provider per field of the view model; sharedPrefsProvider feeds the field named
   * sharedPrefs.
   */
  private final Provider<StorIOSQLite> dbProvider;

  private final Provider<DbMetadataHelper> dbMetadataProvider;

  private final Provider<ShareManager> shareManagerProvider;

  private final Provider<AssignExternalManager> assignExternalManagerProvider;

  private final Provider<LocationService> locationServiceProvider;

  private final Provider<SharedPreferences> sharedPrefsProvider;

  private final Provider<SyncManager> syncManagerProvider;

  private final Provider<Config> configProvider;

  private final Provider<SyncHelper> syncHelperProvider;

  private final Provider<Analytics> analyticsProvider;

  /**
   * Keeps the ten providers without calling them, so building the injector never creates any
   * dependency.
   */
  public ObservationViewModel_MembersInjector(
      Provider<StorIOSQLite> dbProvider,
      Provider<DbMetadataHelper> dbMetadataProvider,
      Provider<ShareManager> shareManagerProvider,
      Provider<AssignExternalManager> assignExternalManagerProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<SharedPreferences> sharedPrefsProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<Config> configProvider,
      Provider<SyncHelper> syncHelperProvider,
      Provider<Analytics> analyticsProvider) {
    this.dbProvider = dbProvider;
    this.dbMetadataProvider = dbMetadataProvider;
    this.shareManagerProvider = shareManagerProvider;
    this.assignExternalManagerProvider = assignExternalManagerProvider;
    this.locationServiceProvider = locationServiceProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.syncManagerProvider = syncManagerProvider;
    this.configProvider = configProvider;
    this.syncHelperProvider = syncHelperProvider;
    this.analyticsProvider = analyticsProvider;
  }

  /**
   * Passes its ten arguments to the constructor in the same order. All provider types differ, so
   * swapping two of them is a compile error.
   */
  public static MembersInjector<ObservationViewModel> create(
      Provider<StorIOSQLite> dbProvider,
      Provider<DbMetadataHelper> dbMetadataProvider,
      Provider<ShareManager> shareManagerProvider,
      Provider<AssignExternalManager> assignExternalManagerProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<SharedPreferences> sharedPrefsProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<Config> configProvider,
      Provider<SyncHelper> syncHelperProvider,
      Provider<Analytics> analyticsProvider) {
    return new ObservationViewModel_MembersInjector(dbProvider, dbMetadataProvider, shareManagerProvider, assignExternalManagerProvider, locationServiceProvider, sharedPrefsProvider, syncManagerProvider, configProvider, syncHelperProvider, analyticsProvider);
  }

  /**
   * Assigns in a fixed order from database to analytics, calling get just before each write. For
   * example, if the location service provider throws, the database, metadata helper, share manager
   * and AssignExternalManager fields are already set, and the last six are left as they were.
   */
  @Override
  public void injectMembers(ObservationViewModel instance) {
    injectDb(instance, dbProvider.get());
    injectDbMetadata(instance, dbMetadataProvider.get());
    injectShareManager(instance, shareManagerProvider.get());
    injectAssignExternalManager(instance, assignExternalManagerProvider.get());
    injectLocationService(instance, locationServiceProvider.get());
    injectSharedPrefs(instance, sharedPrefsProvider.get());
    injectSyncManager(instance, syncManagerProvider.get());
    injectConfig(instance, configProvider.get());
    injectSyncHelper(instance, syncHelperProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
  }

  /**
   * Each setter writes the argument straight into the field, null included, and throws
   * NullPointerException when the instance is null.
   */
  public static void injectDb(ObservationViewModel instance, StorIOSQLite db) {
    instance.db = db;
  }

  public static void injectDbMetadata(ObservationViewModel instance, DbMetadataHelper dbMetadata) {
    instance.dbMetadata = dbMetadata;
  }

  public static void injectShareManager(ObservationViewModel instance,
      ShareManager shareManager) {
    instance.shareManager = shareManager;
  }

  public static void injectAssignExternalManager(ObservationViewModel instance,
      AssignExternalManager assignExternalManager) {
    instance.assignExternalManager = assignExternalManager;
  }

  public static void injectLocationService(ObservationViewModel instance,
      LocationService locationService) {
    instance.locationService = locationService;
  }

  /**
   * Writes the field named sharedPrefs, which differs from the sharedPreferences name that
   * LoadingViewModel_MembersInjector uses for its preferences field.
   */
  public static void injectSharedPrefs(ObservationViewModel instance,
      SharedPreferences sharedPrefs) {
    instance.sharedPrefs = sharedPrefs;
  }

  public static void injectSyncManager(ObservationViewModel instance, SyncManager syncManager) {
    instance.syncManager = syncManager;
  }

  public static void injectConfig(ObservationViewModel instance, Config config) {
    instance.config = config;
  }

  /**
   * Can be called alone to swap just the sync helper without re-running the other nine
   * assignments.
   */
  public static void injectSyncHelper(ObservationViewModel instance, SyncHelper syncHelper) {
    instance.syncHelper = syncHelper;
  }

  public static void injectAnalytics(ObservationViewModel instance, Analytics analytics) {
    instance.analytics = analytics;
  }
}
