/*
 * Fills the database, sync manager and analytics fields of a FileCabinetFolderListViewModel that
 * already exists, taking each value from a Provider it holds. The constructor and create only
 * store the three providers. Each call to injectMembers then asks every provider for a value and
 * hands it to the matching static setter, which writes the field directly.
 */
package com.elrilix.whitelabel.viewmodel;

import com.elrilix.whitelabel.analytics.Analytics;
import com.elrilix.whitelabel.syncmanager.SyncManager;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FileCabinetFolderListViewModel_MembersInjector implements MembersInjector<FileCabinetFolderListViewModel> {
  private final Provider<StorIOSQLite> dbProvider;

  private final Provider<SyncManager> syncManagerProvider;

  private final Provider<Analytics> analyticsProvider;

  public FileCabinetFolderListViewModel_MembersInjector(Provider<StorIOSQLite> dbProvider,
      Provider<SyncManager> syncManagerProvider, Provider<Analytics> analyticsProvider) {
    this.dbProvider = dbProvider;
    this.syncManagerProvider = syncManagerProvider;
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<FileCabinetFolderListViewModel> create(
      Provider<StorIOSQLite> dbProvider, Provider<SyncManager> syncManagerProvider,
      Provider<Analytics> analyticsProvider) {
    return new FileCabinetFolderListViewModel_MembersInjector(dbProvider, syncManagerProvider, analyticsProvider);
  }

  /**
   * Every call asks each provider again and does not check whether the fields are already set, so
   * a second call on the same view model overwrites all three fields. A value of null from get()
   * is stored as it is.
   */
  @Override
  public void injectMembers(FileCabinetFolderListViewModel instance) {
    injectDb(instance, dbProvider.get());
    injectSyncManager(instance, syncManagerProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
  }

  /**
   * The field is written directly from this class, so the view model's db field cannot be private;
   * the setter can also be called alone to set just this field without a Provider.
   */
  public static void injectDb(FileCabinetFolderListViewModel instance, StorIOSQLite db) {
    instance.db = db;
  }

  public static void injectSyncManager(FileCabinetFolderListViewModel instance,
      SyncManager syncManager) {
    instance.syncManager = syncManager;
  }

  public static void injectAnalytics(FileCabinetFolderListViewModel instance,
      Analytics analytics) {
    instance.analytics = analytics;
  }
}
