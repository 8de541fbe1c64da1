/*
 * Fills an App's syncManager and analytics fields from two providers. Each call to injectMembers
 * takes one value from each provider.
 */
package com.elrilix.whitelabel;

import com.elrilix.whitelabel.analytics.Analytics;
import com.elrilix.whitelabel.syncmanager.SyncManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class App_MembersInjector implements MembersInjector<App> {
  private final Provider<SyncManager> syncManagerProvider;

  private final Provider<Analytics> analyticsProvider;

  public App_MembersInjector(
      Provider<SyncManager> syncManagerProvider,
      Provider<Analytics> analyticsProvider) {
    this.syncManagerProvider = syncManagerProvider;
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<App> create(
      Provider<SyncManager> syncManagerProvider,
      Provider<Analytics> analyticsProvider) {
    return new App_MembersInjector(syncManagerProvider, analyticsProvider);
  }

  @Override
  public void injectMembers(App instance) {
    // Each call asks the provider again, so whether the same instance comes back depends on how
    // the provider is scoped.
    injectSyncManager(instance, syncManagerProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
  }

  /**
   * Writes the field directly. This compiles because a Kotlin lateinit property exposes its
   * backing field with the property's own visibility.
   */
  public static void injectSyncManager(App instance, SyncManager syncManager) {
    instance.syncManager = syncManager;
  }

  public static void injectAnalytics(App instance, Analytics analytics) {
    instance.analytics = analytics;
  }
}
