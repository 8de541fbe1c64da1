/*
 * Supplies a ReportListViewModel with its database, database metadata helper, sync manager and
 * analytics. Providers are held from construction. injectMembers takes one value from each per
 * call, in that order, and writes it through a static setter that can also be used alone.
 */
package com.elrilix.whitelabel.viewmodel;

import com.elrilix.whitelabel.analytics.Analytics;
import com.elrilix.whitelabel.db.DbMetadataHelper;
import com.elrilix.whitelabel.syncmanager.SyncManager;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReportListViewModel_MembersInjector implements MembersInjector<ReportListViewModel> {
  private final Provider<StorIOSQLite> dbProvider;

  private final Provider<DbMetadataHelper> dbMetadataProvider;

  private final Provider<SyncManager> syncManagerProvider;

  private final Provider<Analytics> analyticsProvider;

  /**
   * Parameter order matches create and the field order below.
   */
  public ReportListViewModel_MembersInjector(
      Provider<StorIOSQLite> dbProvider,
      Provider<DbMetadataHelper> dbMetadataProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<Analytics> analyticsProvider) {
    this.dbProvider = dbProvider;
    this.dbMetadataProvider = dbMetadataProvider;
    this.syncManagerProvider = syncManagerProvider;
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<ReportListViewModel> create(
      Provider<StorIOSQLite> dbProvider,
      Provider<DbMetadataHelper> dbMetadataProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<Analytics> analyticsProvider) {
    return new ReportListViewModel_MembersInjector(dbProvider, dbMetadataProvider, syncManagerProvider, analyticsProvider);
  }

  @Override
  public void injectMembers(ReportListViewModel instance) {
    // Values are obtained here, not at construction; whether they are shared with other view
    // models depends on the scope of each binding.
    injectDb(instance, dbProvider.get());
    injectDbMetadata(instance, dbMetadataProvider.get());
    injectSyncManager(instance, syncManagerProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
  }

  public static void injectDb(ReportListViewModel instance, StorIOSQLite db) {
    instance.db = db;
  }

  public static void injectDbMetadata(ReportListViewModel instance, DbMetadataHelper dbMetadata) {
    // The setter name drops the Provider suffix, so the value from dbMetadataProvider ends up in
    // the field dbMetadata.
    instance.dbMetadata = dbMetadata;
  }

  public static void injectSyncManager(ReportListViewModel instance, SyncManager syncManager) {
    // Replaces the sync manager held by the view model.
    instance.syncManager = syncManager;
  }

  public static void injectAnalytics(ReportListViewModel instance, Analytics analytics) {
    instance.analytics = analytics;
  }
}
