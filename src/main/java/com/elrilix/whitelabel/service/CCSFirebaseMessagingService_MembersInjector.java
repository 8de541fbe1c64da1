/*
 * Injects four dependencies into an existing CCSFirebaseMessagingService: a NetworkService, an
 * AccountManager, a StorIOSQLite database and a HandleFirebaseRemoteMessageUseCase. injectMembers
 * reads each provider once per call and passes the value to a matching static setter that assigns
 * the service's field directly. The static setters can also be called one at a time to set a
 * single field without touching the others.
 */
package com.elrilix.whitelabel.service;

import com.elrilix.whitelabel.domain.notification.HandleFirebaseRemoteMessageUseCase;
import com.elrilix.whitelabel.network.NetworkService;
import com.elrilix.whitelabel.util.AccountManager;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CCSFirebaseMessagingService_MembersInjector implements MembersInjector<CCSFirebaseMessagingService> {
  private final Provider<NetworkService> serviceProvider;

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<StorIOSQLite> dbProvider;

  private final Provider<HandleFirebaseRemoteMessageUseCase> handleFirebaseRemoteMessageUseCaseProvider;

  public CCSFirebaseMessagingService_MembersInjector(
      Provider<NetworkService> serviceProvider, Provider<AccountManager> accountManagerProvider,
      Provider<StorIOSQLite> dbProvider,
      Provider<HandleFirebaseRemoteMessageUseCase> handleFirebaseRemoteMessageUseCaseProvider) {
    this.serviceProvider = serviceProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.dbProvider = dbProvider;
    this.handleFirebaseRemoteMessageUseCaseProvider = handleFirebaseRemoteMessageUseCaseProvider;
  }

  public static MembersInjector<CCSFirebaseMessagingService> create(
      Provider<NetworkService> serviceProvider, Provider<AccountManager> accountManagerProvider,
      Provider<StorIOSQLite> dbProvider,
      Provider<HandleFirebaseRemoteMessageUseCase> handleFirebaseRemoteMessageUseCaseProvider) {
    return new CCSFirebaseMessagingService_MembersInjector(serviceProvider, accountManagerProvider, dbProvider, handleFirebaseRemoteMessageUseCaseProvider);
  }

  @Override
  public void injectMembers(CCSFirebaseMessagingService instance) {
    // Fields are set in a fixed order, network service first and the use case last; each provider
    // is read exactly once per injection, so calling injectMembers again replaces all four fields
    // with fresh provider results.
    injectService(instance, serviceProvider.get());
    injectAccountManager(instance, accountManagerProvider.get());
    injectDb(instance, dbProvider.get());
    injectHandleFirebaseRemoteMessageUseCase(instance, handleFirebaseRemoteMessageUseCaseProvider.get());
  }

  public static void injectService(CCSFirebaseMessagingService instance, NetworkService service) {
    // Direct assignment from this class means the service field must not be private; the same
    // holds for the other three injected fields.
    instance.service = service;
  }

  public static void injectAccountManager(CCSFirebaseMessagingService instance,
      AccountManager accountManager) {
    instance.accountManager = accountManager;
  }

  public static void injectDb(CCSFirebaseMessagingService instance, StorIOSQLite db) {
    instance.db = db;
  }

  public static void injectHandleFirebaseRemoteMessageUseCase(
      CCSFirebaseMessagingService instance,
      HandleFirebaseRemoteMessageUseCase handleFirebaseRemoteMessageUseCase) {
    // The instance is not checked for null here, so passing null fails with a NullPointerException
    // on the assignment.
    instance.handleFirebaseRemoteMessageUseCase = handleFirebaseRemoteMessageUseCase;
  }
}
