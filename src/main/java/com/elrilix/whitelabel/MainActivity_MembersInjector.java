/*
 * Fills seven fields of a MainActivity, each from its own provider: environment, view container,
 * database, account manager, network service, sync manager and notification-count use case. create
 * and the constructor only store the providers. injectMembers then takes one value from each
 * provider and hands it to the matching static setter, which writes the field directly. The
 * setters can also be called on their own to set a single field.
 */
package com.elrilix.whitelabel;

import com.elrilix.whitelabel.domain.notification.count.CountNotificationUseCase;
import com.elrilix.whitelabel.network.NetworkService;
import com.elrilix.whitelabel.syncmanager.SyncManager;
import com.elrilix.whitelabel.util.AccountManager;
import com.elrilix.whitelabel.util.Environment;
import com.elrilix.whitelabel.util.ViewContainer;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  /**
   * Providers are held rather than values, so nothing is built until injectMembers runs.
   */
  private final Provider<Environment> environmentProvider;

  private final Provider<ViewContainer> viewContainerProvider;

  private final Provider<StorIOSQLite> dbProvider;

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<NetworkService> networkServiceProvider;

  private final Provider<SyncManager> syncManagerProvider;

  private final Provider<CountNotificationUseCase> countNotificationUseCaseProvider;

  public MainActivity_MembersInjector(
      Provider<Environment> environmentProvider,
      Provider<ViewContainer> viewContainerProvider,
      Provider<StorIOSQLite> dbProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<NetworkService> networkServiceProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<CountNotificationUseCase> countNotificationUseCaseProvider) {
    this.environmentProvider = environmentProvider;
    this.viewContainerProvider = viewContainerProvider;
    this.dbProvider = dbProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.networkServiceProvider = networkServiceProvider;
    this.syncManagerProvider = syncManagerProvider;
    this.countNotificationUseCaseProvider = countNotificationUseCaseProvider;
  }

  /**
   * Equivalent to calling the constructor with the same seven providers.
   */
  public static MembersInjector<MainActivity> create(
      Provider<Environment> environmentProvider,
      Provider<ViewContainer> viewContainerProvider,
      Provider<StorIOSQLite> dbProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<NetworkService> networkServiceProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<CountNotificationUseCase> countNotificationUseCaseProvider) {
    // Each of the seven providers has a distinct type, so a misordered argument here fails to
    // compile instead of injecting the wrong object.
    return new MainActivity_MembersInjector(environmentProvider, viewContainerProvider, dbProvider, accountManagerProvider, networkServiceProvider, syncManagerProvider, countNotificationUseCaseProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectEnvironment(instance, environmentProvider.get());
    injectViewContainer(instance, viewContainerProvider.get());
    injectDb(instance, dbProvider.get());
    injectAccountManager(instance, accountManagerProvider.get());
    injectNetworkService(instance, networkServiceProvider.get());
    injectSyncManager(instance, syncManagerProvider.get());
    injectCountNotificationUseCase(instance, countNotificationUseCaseProvider.get());
  }

  public static void injectEnvironment(MainActivity instance, Environment environment) {
    // The direct write only compiles while MainActivity keeps these fields visible to this
    // package.
    instance.environment = environment;
  }

  public static void injectViewContainer(MainActivity instance, ViewContainer viewContainer) {
    instance.viewContainer = viewContainer;
  }

  public static void injectDb(MainActivity instance, StorIOSQLite db) {
    instance.db = db;
  }

  public static void injectAccountManager(MainActivity instance, AccountManager accountManager) {
    instance.accountManager = accountManager;
  }

  public static void injectNetworkService(MainActivity instance, NetworkService networkService) {
    instance.networkService = networkService;
  }

  public static void injectSyncManager(MainActivity instance, SyncManager syncManager) {
    instance.syncManager = syncManager;
  }

  public static void injectCountNotificationUseCase(MainActivity instance, CountNotificationUseCase countNotificationUseCase) {
    instance.countNotificationUseCase = countNotificationUseCase;
  }
}
