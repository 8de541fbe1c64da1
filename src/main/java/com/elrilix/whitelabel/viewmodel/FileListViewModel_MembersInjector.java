/*
 * Fills five fields of a FileListViewModel: database, Android context, sync manager, config and
 * analytics. The constructor stores one Provider per field. Each call to injectMembers then draws
 * a value from each provider and passes it to the matching static setter, in a fixed order. The
 * setters assign the view model's fields directly, so those fields must be visible within the
 * package.
 */
package com.elrilix.whitelabel.viewmodel;

import android.content.Context;

import com.elrilix.whitelabel.analytics.Analytics;
import com.elrilix.whitelabel.syncmanager.SyncManager;
import com.elrilix.whitelabel.util.Config;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * DataType only carries the view model's own type argument through to the MembersInjector
 * interface; the same five providers and setters are used for every DataType.
 */
public final class FileListViewModel_MembersInjector<DataType> implements MembersInjector<FileListViewModel<DataType>> {
  private final Provider<StorIOSQLite> dbProvider;

  private final Provider<Context> contextProvider;

  private final Provider<SyncManager> syncManagerProvider;

  private final Provider<Config> configProvider;

  private final Provider<Analytics> analyticsProvider;

  public FileListViewModel_MembersInjector(Provider<StorIOSQLite> dbProvider,
      Provider<Context> contextProvider, Provider<SyncManager> syncManagerProvider,
      Provider<Config> configProvider, Provider<Analytics> analyticsProvider) {
    this.dbProvider = dbProvider;
    this.contextProvider = contextProvider;
    this.syncManagerProvider = syncManagerProvider;
    this.configProvider = configProvider;
    this.analyticsProvider = analyticsProvider;
  }

  /**
   * Needs an explicit type argument or a target type to fix DataType, since none of the parameters
   * mention it; the returned injector works the same for any choice.
   */
  public static <DataType> MembersInjector<FileListViewModel<DataType>> create(
      Provider<StorIOSQLite> dbProvider, Provider<Context> contextProvider,
      Provider<SyncManager> syncManagerProvider, Provider<Config> configProvider,
      Provider<Analytics> analyticsProvider) {
    return new FileListViewModel_MembersInjector<DataType>(dbProvider, contextProvider, syncManagerProvider, configProvider, analyticsProvider);
  }

  /**
   * There are five get() calls, and each is followed by one assignment. If a provider throws, the
   * fields set before that call keep their new values and the later ones are left as they were.
   */
  @Override
  public void injectMembers(FileListViewModel<DataType> instance) {
    injectDb(instance, dbProvider.get());
    injectContext(instance, contextProvider.get());
    injectSyncManager(instance, syncManagerProvider.get());
    injectConfig(instance, configProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
  }

  public static <DataType> void injectDb(FileListViewModel<DataType> instance, StorIOSQLite db) {
    instance.db = db;
  }

  /**
   * Stores the given Context as it is; no application-level context is taken from it here.
   */
  public static <DataType> void injectContext(FileListViewModel<DataType> instance,
      Context context) {
    instance.context = context;
  }

  public static <DataType> void injectSyncManager(FileListViewModel<DataType> instance,
      SyncManager syncManager) {
    instance.syncManager = syncManager;
  }

  /**
   * Has the same static form as the other setters, so code holding a ready Config can set this one
   * field without building the whole injector.
   */
  public static <DataType> void injectConfig(FileListViewModel<DataType> instance, Config config) {
    instance.config = config;
  }

  public static <DataType> void injectAnalytics(FileListViewModel<DataType> instance,
      Analytics analytics) {
    instance.analytics = analytics;
  }
}
