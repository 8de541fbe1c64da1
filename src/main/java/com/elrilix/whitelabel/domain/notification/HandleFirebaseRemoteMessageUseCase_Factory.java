/*
 * Builds HandleFirebaseRemoteMessageUseCase objects for Dagger. get() pulls one
 * HandleMessageDataUseCase and one AccountManager from the stored providers and hands them to
 * newInstance, which calls the use case's constructor. The static create wraps the two providers
 * in a factory, and newInstance builds the use case directly when both dependencies are already at
 * hand.
 */
package com.elrilix.whitelabel.domain.notification;

import com.elrilix.whitelabel.util.AccountManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HandleFirebaseRemoteMessageUseCase_Factory implements Factory<HandleFirebaseRemoteMessageUseCase> {
  private final Provider<HandleMessageDataUseCase> handleMessageDataUseCaseProvider;

  private final Provider<AccountManager> accountManagerProvider;

  public HandleFirebaseRemoteMessageUseCase_Factory(
      Provider<HandleMessageDataUseCase> handleMessageDataUseCaseProvider,
      Provider<AccountManager> accountManagerProvider) {
    this.handleMessageDataUseCaseProvider = handleMessageDataUseCaseProvider;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public HandleFirebaseRemoteMessageUseCase get() {
    // The factory caches nothing, so every call asks both providers again; whether the same
    // dependency objects come back each time depends on the providers' own scoping.
    return newInstance(handleMessageDataUseCaseProvider.get(), accountManagerProvider.get());
  }

  public static HandleFirebaseRemoteMessageUseCase_Factory create(
      Provider<HandleMessageDataUseCase> handleMessageDataUseCaseProvider,
      Provider<AccountManager> accountManagerProvider) {
    return new HandleFirebaseRemoteMessageUseCase_Factory(handleMessageDataUseCaseProvider, accountManagerProvider);
  }

  public static HandleFirebaseRemoteMessageUseCase newInstance(
      HandleMessageDataUseCase hmduc, AccountManager manager) {
    return new HandleFirebaseRemoteMessageUseCase(hmduc, manager);
  }
}
