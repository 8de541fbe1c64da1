/*
 * Builds CountNotificationUseCase objects for Dagger from a NotificationHandler and an
 * AccountManager. get() reads both providers on each call and forwards the results to newInstance,
 * which calls the constructor with the handler first and the account manager second. The static
 * create wraps the providers in a factory.
 */
package com.elrilix.whitelabel.domain.notification.count;

import com.elrilix.whitelabel.util.AccountManager;
import com.elrilix.whitelabel.util.NotificationHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CountNotificationUseCase_Factory implements Factory<CountNotificationUseCase> {
  private final Provider<NotificationHandler> notificationHandlerProvider;

  private final Provider<AccountManager> accountManagerProvider;

  public CountNotificationUseCase_Factory(
      Provider<NotificationHandler> notificationHandlerProvider,
      Provider<AccountManager> accountManagerProvider) {
    this.notificationHandlerProvider = notificationHandlerProvider;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public CountNotificationUseCase get() {
    // Both providers are queried on every call, so two get() calls yield two distinct use case
    // objects.
    return newInstance(notificationHandlerProvider.get(), accountManagerProvider.get());
  }

  public static CountNotificationUseCase_Factory create(
      Provider<NotificationHandler> notificationHandlerProvider,
      Provider<AccountManager> accountManagerProvider) {
    return new CountNotificationUseCase_Factory(notificationHandlerProvider, accountManagerProvider);
  }

  public static CountNotificationUseCase newInstance(NotificationHandler nh, AccountManager am) {
    return new CountNotificationUseCase(nh, am);
  }
}
