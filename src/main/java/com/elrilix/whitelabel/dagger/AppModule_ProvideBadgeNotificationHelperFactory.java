/*
 * Obtains the NotificationHandler that AppModule builds from a Context, under the provider name
 * provideBadgeNotificationHelper. get resolves the Context only when called and passes it to the
 * static method. The static method calls the module and throws if it returns null. Nothing is
 * cached, so each get asks the module again.
 */
package com.elrilix.whitelabel.dagger;

import android.content.Context;

import com.elrilix.whitelabel.util.NotificationHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideBadgeNotificationHelperFactory
    implements Factory<NotificationHandler> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideBadgeNotificationHelperFactory(
      AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificationHandler get() {
    return provideBadgeNotificationHelper(module, contextProvider.get());
  }

  public static AppModule_ProvideBadgeNotificationHelperFactory create(
      AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvideBadgeNotificationHelperFactory(module, contextProvider);
  }

  public static NotificationHandler provideBadgeNotificationHelper(
      AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(
        instance.provideBadgeNotificationHelper(context));
  }
}
