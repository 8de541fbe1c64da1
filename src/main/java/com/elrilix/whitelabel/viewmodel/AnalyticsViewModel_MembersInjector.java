/*
 * Fills the context, database and config fields of an AnalyticsViewModel from Dagger providers.
 * injectMembers reads each provider once per call, in that order, and hands the value to a static
 * setter; the setters can also be called alone to set one field.
 */
package com.elrilix.whitelabel.viewmodel;

import android.content.Context;

import com.elrilix.whitelabel.util.Config;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AnalyticsViewModel_MembersInjector implements MembersInjector<AnalyticsViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<StorIOSQLite> dbProvider;

  private final Provider<Config> configProvider;

  public AnalyticsViewModel_MembersInjector(
      Provider<Context> contextProvider,
      Provider<StorIOSQLite> dbProvider,
      Provider<Config> configProvider) {
    this.contextProvider = contextProvider;
    this.dbProvider = dbProvider;
    this.configProvider = configProvider;
  }

  public static MembersInjector<AnalyticsViewModel> create(
      Provider<Context> contextProvider,
      Provider<StorIOSQLite> dbProvider,
      Provider<Config> configProvider) {
    return new AnalyticsViewModel_MembersInjector(contextProvider, dbProvider, configProvider);
  }

  /**
   * A provider that returns null leaves the field null; nothing here checks for it.
   */
  @Override
  public void injectMembers(AnalyticsViewModel instance) {
    injectContext(instance, contextProvider.get());
    injectDb(instance, dbProvider.get());
    injectConfig(instance, configProvider.get());
  }

  /**
   * Assigns the field directly, so it must be visible from this package.
   */
  public static void injectContext(AnalyticsViewModel instance, Context context) {
    instance.context = context;
  }

  public static void injectDb(AnalyticsViewModel instance, StorIOSQLite db) {
    instance.db = db;
  }

  public static void injectConfig(AnalyticsViewModel instance, Config config) {
    instance.config = config;
  }
}
