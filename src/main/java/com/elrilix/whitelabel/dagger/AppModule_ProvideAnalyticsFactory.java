/*
 * Returns AppModule's Analytics on every get by delegating to the static provideAnalytics. That
 * method takes no other dependency and throws if the module returns null.
 */
package com.elrilix.whitelabel.dagger;

import com.elrilix.whitelabel.analytics.Analytics;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideAnalyticsFactory implements Factory<Analytics> {
  private final AppModule module;

  public AppModule_ProvideAnalyticsFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Analytics get() {
    return provideAnalytics(module);
  }

  public static AppModule_ProvideAnalyticsFactory create(AppModule module) {
    return new AppModule_ProvideAnalyticsFactory(module);
  }

  public static Analytics provideAnalytics(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideAnalytics());
  }
}
