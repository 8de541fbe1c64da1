/*
 * Fills eight fields of an AssignedIssueViewModel, from the database and metadata helper to the
 * sync helper, with values from Dagger providers. The injector keeps the providers it was built
 * with and does no work until injectMembers, which pulls one value from each provider in turn and
 * passes it to a static setter that assigns the field.
 */
package com.elrilix.whitelabel.viewmodel;

import android.content.SharedPreferences;

import com.elrilix.whitelabel.db.DbMetadataHelper;
import com.elrilix.whitelabel.synchelper.SyncHelper;
import com.elrilix.whitelabel.syncmanager.SyncManager;
import com.elrilix.whitelabel.util.Config;
import com.elrilix.whitelabel.util.LocationService;
import com.elrilix.whitelabel.util.ShareManager;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AssignedIssueViewModel_MembersInjector implements MembersInjector<AssignedIssueViewModel> {
  private final Provider<StorIOSQLite> dbProvider;

  private final Provider<DbMetadataHelper> dbMetadataProvider;

  private final Provider<ShareManager> shareManagerProvider;

  private final Provider<LocationService> locationServiceProvider;

  private final Provider<SharedPreferences> sharedPrefsProvider;

  private final Provider<SyncManager> syncManagerProvider;

  private final Provider<Config> configProvider;

  private final Provider<SyncHelper> syncHelperProvider;

  /**
   * Only stores the providers; none is asked for a value here, so a null provider fails later, at
   * injectMembers.
   */
  public AssignedIssueViewModel_MembersInjector(
      Provider<StorIOSQLite> dbProvider,
      Provider<DbMetadataHelper> dbMetadataProvider,
      Provider<ShareManager> shareManagerProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<SharedPreferences> sharedPrefsProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<Config> configProvider,
      Provider<SyncHelper> syncHelperProvider) {
    this.dbProvider = dbProvider;
    this.dbMetadataProvider = dbMetadataProvider;
    this.shareManagerProvider = shareManagerProvider;
    this.locationServiceProvider = locationServiceProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.syncManagerProvider = syncManagerProvider;
    this.configProvider = configProvider;
    this.syncHelperProvider = syncHelperProvider;
  }

  /**
   * Static entry point that builds an injector over the same eight providers.
   */
  public static MembersInjector<AssignedIssueViewModel> create(
      Provider<StorIOSQLite> dbProvider,
      Provider<DbMetadataHelper> dbMetadataProvider,
      Provider<ShareManager> shareManagerProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<SharedPreferences> sharedPrefsProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<Config> configProvider,
      Provider<SyncHelper> syncHelperProvider) {
    return new AssignedIssueViewModel_MembersInjector(dbProvider, dbMetadataProvider, shareManagerProvider, locationServiceProvider, sharedPrefsProvider, syncManagerProvider, configProvider, syncHelperProvider);
  }

  /**
   * Runs the setters in field order, db first and syncHelper last; if a get() throws midway, the
   * fields already set keep their new values and the later ones are left as they were.
   */
  @Override
  public void injectMembers(AssignedIssueViewModel instance) {
    injectDb(instance, dbProvider.get());
    injectDbMetadata(instance, dbMetadataProvider.get());
    injectShareManager(instance, shareManagerProvider.get());
    injectLocationService(instance, locationServiceProvider.get());
    injectSharedPrefs(instance, sharedPrefsProvider.get());
    injectSyncManager(instance, syncManagerProvider.get());
    injectConfig(instance, configProvider.get());
    injectSyncHelper(instance, syncHelperProvider.get());
  }

  /**
   * Each static setter assigns one field with no null check, so a null from a provider lands in
   * the field as is; the fields must be visible from this package.
   */
  public static void injectDb(AssignedIssueViewModel instance, StorIOSQLite db) {
    instance.db = db;
  }

  public static void injectDbMetadata(AssignedIssueViewModel instance, DbMetadataHelper dbMetadata) {
    instance.dbMetadata = dbMetadata;
  }

  public static void injectShareManager(AssignedIssueViewModel instance, ShareManager shareManager) {
    instance.shareManager = shareManager;
  }

  /**
   * Takes whatever LocationService the provider returns on this call; a second injection asks the
   * provider again.
   */
  public static void injectLocationService(AssignedIssueViewModel instance, LocationService locationService) {
    instance.locationService = locationService;
  }

  /**
   * Receives the SharedPreferences the provider returns; this class adds nothing to it.
   */
  public static void injectSharedPrefs(AssignedIssueViewModel instance, SharedPreferences sharedPrefs) {
    instance.sharedPrefs = sharedPrefs;
  }

  public static void injectSyncManager(AssignedIssueViewModel instance, SyncManager syncManager) {
    instance.syncManager = syncManager;
  }

  public static void injectConfig(AssignedIssueViewModel instance, Config config) {
    instance.config = config;
  }

  public static void injectSyncHelper(AssignedIssueViewModel instance, SyncHelper syncHelper) {
    instance.syncHelper = syncHelper;
  }
}
