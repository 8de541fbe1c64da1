/*
 * Fills five fields of a CategoryListViewModel (database, metadata helper, sync manager, config,
 * analytics) from Dagger providers. injectMembers calls each provider once per injection, in that
 * order, and passes the value to a static setter that writes the field.
 */
package com.elrilix.whitelabel.viewmodel;

import com.elrilix.whitelabel.analytics.Analytics;
import com.elrilix.whitelabel.db.DbMetadataHelper;
import com.elrilix.whitelabel.syncmanager.SyncManager;
import com.elrilix.whitelabel.util.Config;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CategoryListViewModel_MembersInjector implements MembersInjector<CategoryListViewModel> {
  private final Provider<StorIOSQLite> dbProvider;

  private final Provider<DbMetadataHelper> dbMetadataProvider;

  private final Provider<SyncManager> syncManagerProvider;

  private final Provider<Config> configProvider;

  private final Provider<Analytics> analyticsProvider;

  /**
   * Stores the providers unused until injection, so building the injector calls none of them.
   */
  public CategoryListViewModel_MembersInjector(
      Provider<StorIOSQLite> dbProvider,
      Provider<DbMetadataHelper> dbMetadataProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<Config> configProvider,
      Provider<Analytics> analyticsProvider) {
    this.dbProvider = dbProvider;
    this.dbMetadataProvider = dbMetadataProvider;
    this.syncManagerProvider = syncManagerProvider;
    this.configProvider = configProvider;
    this.analyticsProvider = analyticsProvider;
  }

  /**
   * Static counterpart of the constructor over the same five providers.
   */
  public static MembersInjector<CategoryListViewModel> create(
      Provider<StorIOSQLite> dbProvider,
      Provider<DbMetadataHelper> dbMetadataProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<Config> configProvider,
      Provider<Analytics> analyticsProvider) {
    return new CategoryListViewModel_MembersInjector(dbProvider, dbMetadataProvider, syncManagerProvider, configProvider, analyticsProvider);
  }

  /**
   * A throwing provider stops injection there: earlier fields are already set, later ones keep
   * their old values.
   */
  @Override
  public void injectMembers(CategoryListViewModel instance) {
    injectDb(instance, dbProvider.get());
    injectDbMetadata(instance, dbMetadataProvider.get());
    injectSyncManager(instance, syncManagerProvider.get());
    injectConfig(instance, configProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
  }

  /**
   * Direct assignment without a null check; the field must be visible from this package, and each
   * setter can be called alone.
   */
  public static void injectDb(CategoryListViewModel instance, StorIOSQLite db) {
    instance.db = db;
  }

  public static void injectDbMetadata(CategoryListViewModel instance, DbMetadataHelper dbMetadata) {
    instance.dbMetadata = dbMetadata;
  }

  public static void injectSyncManager(CategoryListViewModel instance, SyncManager syncManager) {
    instance.syncManager = syncManager;
  }

  public static void injectConfig(CategoryListViewModel instance, Config config) {
    instance.config = config;
  }

  /**
   * Analytics is the last field filled.
   */
  public static void injectAnalytics(CategoryListViewModel instance, Analytics analytics) {
    instance.analytics = analytics;
  }
}
