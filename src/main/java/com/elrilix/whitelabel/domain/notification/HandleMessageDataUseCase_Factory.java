/*
 * Builds HandleMessageDataUseCase objects for Dagger by fetching a CountNotificationUseCase and an
 * IssueNotifyUseCase from the stored providers on each get() call. The static create wraps the
 * providers, and newInstance passes already-built dependencies straight to the constructor.
 */
package com.elrilix.whitelabel.domain.notification;

import com.elrilix.whitelabel.domain.notification.count.CountNotificationUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HandleMessageDataUseCase_Factory implements Factory<HandleMessageDataUseCase> {
  private final Provider<CountNotificationUseCase> countNotificationUseCaseProvider;

  private final Provider<IssueNotifyUseCase> issueNotifyUseCaseProvider;

  public HandleMessageDataUseCase_Factory(
      Provider<CountNotificationUseCase> countNotificationUseCaseProvider,
      Provider<IssueNotifyUseCase> issueNotifyUseCaseProvider) {
    this.countNotificationUseCaseProvider = countNotificationUseCaseProvider;
    this.issueNotifyUseCaseProvider = issueNotifyUseCaseProvider;
  }

  @Override
  public HandleMessageDataUseCase get() {
    // Arguments are passed by position: the count use case fills the first constructor parameter
    // and the issue-notify use case the second, so swapping the providers would not compile
    // because their types differ.
    return newInstance(countNotificationUseCaseProvider.get(), issueNotifyUseCaseProvider.get());
  }

  public static HandleMessageDataUseCase_Factory create(
      Provider<CountNotificationUseCase> countNotificationUseCaseProvider,
      Provider<IssueNotifyUseCase> issueNotifyUseCaseProvider) {
    return new HandleMessageDataUseCase_Factory(countNotificationUseCaseProvider, issueNotifyUseCaseProvider);
  }

  public static HandleMessageDataUseCase newInstance(CountNotificationUseCase cnuc,
      IssueNotifyUseCase inuc) {
    return new HandleMessageDataUseCase(cnuc, inuc);
  }
}
