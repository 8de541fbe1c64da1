/*
 * Builds IssueNotifyUseCase objects for Dagger, giving each one the NotificationHandler that the
 * stored provider returns at the moment get() is called.
 */
package com.elrilix.whitelabel.domain.notification;

import com.elrilix.whitelabel.util.NotificationHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IssueNotifyUseCase_Factory implements Factory<IssueNotifyUseCase> {
  private final Provider<NotificationHandler> notificationHandlerProvider;

  public IssueNotifyUseCase_Factory(Provider<NotificationHandler> notificationHandlerProvider) {
    this.notificationHandlerProvider = notificationHandlerProvider;
  }

  @Override
  public IssueNotifyUseCase get() {
    // With no caching here, a new IssueNotifyUseCase is made on every call.
    return newInstance(notificationHandlerProvider.get());
  }

  public static IssueNotifyUseCase_Factory create(
      Provider<NotificationHandler> notificationHandlerProvider) {
    return new IssueNotifyUseCase_Factory(notificationHandlerProvider);
  }

  public static IssueNotifyUseCase newInstance(NotificationHandler nh) {
    return new IssueNotifyUseCase(nh);
  }
}
