/*
 * Injects six dependencies into a LoginViewModel by calling get on a provider for each and
 * assigning the result. The sync manager, network service and metadata helper go through
 * CheckUpdatesViewModel_MembersInjector's setters. The Gson instance, context and account manager
 * use the setters declared here. Providers are stored once and read again on every injectMembers
 * call.
 */
package com.elrilix.whitelabel.viewmodel;

import android.content.Context;

import com.elrilix.whitelabel.db.DbMetadataHelper;
import com.elrilix.whitelabel.network.NetworkService;
import com.elrilix.whitelabel.syncmanager.SyncManager;
import com.elrilix.whitelabel.util.AccountManager;
import com.elrilix.whitelabel.viewmodel.update.CheckUpdatesViewModel_MembersInjector;
import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginViewModel_MembersInjector implements MembersInjector<LoginViewModel> {
  /**
   * Final provider references, one per injected field, used only by injectMembers.
   */
  private final Provider<SyncManager> syncManagerProvider;

  private final Provider<NetworkService> serviceProvider;

  private final Provider<DbMetadataHelper> dbMetadataProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<Context> contextProvider;

  private final Provider<AccountManager> accountManagerProvider;

  public LoginViewModel_MembersInjector(
      Provider<SyncManager> syncManagerProvider,
      Provider<NetworkService> serviceProvider,
      Provider<DbMetadataHelper> dbMetadataProvider,
      Provider<Gson> gsonProvider,
      Provider<Context> contextProvider,
      Provider<AccountManager> accountManagerProvider) {
    this.syncManagerProvider = syncManagerProvider;
    this.serviceProvider = serviceProvider;
    this.dbMetadataProvider = dbMetadataProvider;
    this.gsonProvider = gsonProvider;
    this.contextProvider = contextProvider;
    this.accountManagerProvider = accountManagerProvider;
  }

  /**
   * Static factory that forwards its six providers unchanged to the constructor.
   */
  public static MembersInjector<LoginViewModel> create(
      Provider<SyncManager> syncManagerProvider,
      Provider<NetworkService> serviceProvider,
      Provider<DbMetadataHelper> dbMetadataProvider,
      Provider<Gson> gsonProvider,
      Provider<Context> contextProvider,
      Provider<AccountManager> accountManagerProvider) {
    return new LoginViewModel_MembersInjector(syncManagerProvider, serviceProvider, dbMetadataProvider, gsonProvider, contextProvider, accountManagerProvider);
  }

  /**
   * Runs the three shared setters first, then Gson, context and account manager in that order.
   * Each get happens right before its own assignment, so a failure partway leaves the remaining
   * fields untouched.
   */
  @Override
  public void injectMembers(LoginViewModel instance) {
    CheckUpdatesViewModel_MembersInjector.injectSyncManager(instance, syncManagerProvider.get());
    CheckUpdatesViewModel_MembersInjector.injectService(instance, serviceProvider.get());
    CheckUpdatesViewModel_MembersInjector.injectDbMetadata(instance, dbMetadataProvider.get());
    injectGson(instance, gsonProvider.get());
    injectContext(instance, contextProvider.get());
    injectAccountManager(instance, accountManagerProvider.get());
  }

  /**
   * Stores the value directly, null included. It can be called alone to replace one dependency
   * without touching the others.
   */
  public static void injectGson(LoginViewModel instance, Gson gson) {
    instance.gson = gson;
  }

  public static void injectContext(LoginViewModel instance, Context context) {
    instance.context = context;
  }

  public static void injectAccountManager(LoginViewModel instance,
      AccountManager accountManager) {
    instance.accountManager = accountManager;
  }
}
