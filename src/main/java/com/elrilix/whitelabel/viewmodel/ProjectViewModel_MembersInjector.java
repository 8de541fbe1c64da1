/*
 * Injects a ProjectViewModel's database, config and analytics from three Dagger providers.
 * injectMembers asks each provider once per call and writes the results through the static setters
 * below, which can also set a single field.
 */
package com.elrilix.whitelabel.viewmodel;

import com.elrilix.whitelabel.analytics.Analytics;
import com.elrilix.whitelabel.util.Config;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProjectViewModel_MembersInjector implements MembersInjector<ProjectViewModel> {
  private final Provider<StorIOSQLite> dbProvider;

  private final Provider<Config> configProvider;

  private final Provider<Analytics> analyticsProvider;

  /**
   * Stores the providers without calling them.
   */
  public ProjectViewModel_MembersInjector(
      Provider<StorIOSQLite> dbProvider,
      Provider<Config> configProvider,
      Provider<Analytics> analyticsProvider) {
    this.dbProvider = dbProvider;
    this.configProvider = configProvider;
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<ProjectViewModel> create(
      Provider<StorIOSQLite> dbProvider,
      Provider<Config> configProvider,
      Provider<Analytics> analyticsProvider) {
    return new ProjectViewModel_MembersInjector(dbProvider, configProvider, analyticsProvider);
  }

  @Override
  public void injectMembers(ProjectViewModel instance) {
    // Order here is database, config, analytics; each setter touches only its own field.
    injectDb(instance, dbProvider.get());
    injectConfig(instance, configProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
  }

  public static void injectDb(ProjectViewModel instance, StorIOSQLite db) {
    instance.db = db;
  }

  public static void injectConfig(ProjectViewModel instance, Config config) {
    instance.config = config;
  }

  /**
   * Overwrites any analytics object set before.
   */
  public static void injectAnalytics(ProjectViewModel instance, Analytics analytics) {
    instance.analytics = analytics;
  }
}
