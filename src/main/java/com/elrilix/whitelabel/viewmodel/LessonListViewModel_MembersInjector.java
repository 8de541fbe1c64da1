/*
 * Fills a LessonListViewModel with seven dependencies taken from stored providers: database,
 * metadata helper, sync manager, share manager, config, sync helper and analytics. Construction
 * and create only record the providers. injectMembers then fetches each value in turn and passes
 * it to a static setter that writes the matching field directly. The same setters can be called
 * alone to set one field. This is why the view model's fields must be reachable from this package
 * rather than private.
 */
package com.elrilix.whitelabel.viewmodel;

import com.elrilix.whitelabel.analytics.Analytics;
import com.elrilix.whitelabel.db.DbMetadataHelper;
import com.elrilix.whitelabel.synchelper.SyncHelper;
import com.elrilix.whitelabel.syncmanager.SyncManager;
import com.elrilix.whitelabel.util.Config;
import com.elrilix.whitelabel.util.ShareManager;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LessonListViewModel_MembersInjector implements MembersInjector<LessonListViewModel> {
  private final Provider<StorIOSQLite> dbProvider;

  private final Provider<DbMetadataHelper> dbMetadataProvider;

  private final Provider<SyncManager> syncManagerProvider;

  private final Provider<ShareManager> shareManagerProvider;

  private final Provider<Config> configProvider;

  private final Provider<SyncHelper> syncHelperProvider;

  private final Provider<Analytics> analyticsProvider;

  /**
   * Each parameter has its own Provider type, so a wrong argument order here or in create is
   * caught at compile time.
   */
  public LessonListViewModel_MembersInjector(Provider<StorIOSQLite> dbProvider,
      Provider<DbMetadataHelper> dbMetadataProvider, Provider<SyncManager> syncManagerProvider,
      Provider<ShareManager> shareManagerProvider, Provider<Config> configProvider,
      Provider<SyncHelper> syncHelperProvider, Provider<Analytics> analyticsProvider) {
    this.dbProvider = dbProvider;
    this.dbMetadataProvider = dbMetadataProvider;
    this.syncManagerProvider = syncManagerProvider;
    this.shareManagerProvider = shareManagerProvider;
    this.configProvider = configProvider;
    this.syncHelperProvider = syncHelperProvider;
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<LessonListViewModel> create(
      Provider<StorIOSQLite> dbProvider, Provider<DbMetadataHelper> dbMetadataProvider,
      Provider<SyncManager> syncManagerProvider, Provider<ShareManager> shareManagerProvider,
      Provider<Config> configProvider, Provider<SyncHelper> syncHelperProvider,
      Provider<Analytics> analyticsProvider) {
    return new LessonListViewModel_MembersInjector(dbProvider, dbMetadataProvider, syncManagerProvider, shareManagerProvider, configProvider, syncHelperProvider, analyticsProvider);
  }

  /**
   * There are seven get() calls and seven assignments per call. Repeating the call replaces every
   * field with the providers' new results, and a provider that throws stops the sequence after the
   * fields already written.
   */
  @Override
  public void injectMembers(LessonListViewModel instance) {
    injectDb(instance, dbProvider.get());
    injectDbMetadata(instance, dbMetadataProvider.get());
    injectSyncManager(instance, syncManagerProvider.get());
    injectShareManager(instance, shareManagerProvider.get());
    injectConfig(instance, configProvider.get());
    injectSyncHelper(instance, syncHelperProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
  }

  public static void injectDb(LessonListViewModel instance, StorIOSQLite db) {
    instance.db = db;
  }

  /**
   * The provider field is dbMetadataProvider and the target field is dbMetadata; the setter keeps
   * the field's name.
   */
  public static void injectDbMetadata(LessonListViewModel instance, DbMetadataHelper dbMetadata) {
    instance.dbMetadata = dbMetadata;
  }

  public static void injectSyncManager(LessonListViewModel instance, SyncManager syncManager) {
    instance.syncManager = syncManager;
  }

  public static void injectShareManager(LessonListViewModel instance, ShareManager shareManager) {
    instance.shareManager = shareManager;
  }

  /**
   * Config is stored as it is; nothing here reads its settings.
   */
  public static void injectConfig(LessonListViewModel instance, Config config) {
    instance.config = config;
  }

  public static void injectSyncHelper(LessonListViewModel instance, SyncHelper syncHelper) {
    instance.syncHelper = syncHelper;
  }

  /**
   * The last step of injectMembers, so analytics is only set after the other six fields have been
   * assigned.
   */
  public static void injectAnalytics(LessonListViewModel instance, Analytics analytics) {
    instance.analytics = analytics;
  }
}
