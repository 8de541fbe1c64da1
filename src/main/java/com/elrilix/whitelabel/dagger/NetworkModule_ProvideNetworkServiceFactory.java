/*
 * Supplies NetworkService by collecting five dependencies from their providers: Context, Config,
 * Gson, AccountManager and Environment. It then passes them to
 * NetworkModule.provideNetworkService. The constructor and create() only store the providers, and
 * nothing is resolved until get() runs. Each get() resolves all five again and calls the module,
 * with no caching in this class.
 */
package com.elrilix.whitelabel.dagger;

import android.content.Context;

import com.elrilix.whitelabel.network.NetworkService;
import com.elrilix.whitelabel.util.AccountManager;
import com.elrilix.whitelabel.util.Config;
import com.elrilix.whitelabel.util.Environment;
import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideNetworkServiceFactory implements Factory<NetworkService> {
  private final NetworkModule module;

  private final Provider<Context> contextProvider;

  private final Provider<Config> configProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<Environment> environmentProvider;

  public NetworkModule_ProvideNetworkServiceFactory(
      NetworkModule module,
      Provider<Context> contextProvider,
      Provider<Config> configProvider,
      Provider<Gson> gsonProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<Environment> environmentProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.gsonProvider = gsonProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.environmentProvider = environmentProvider;
  }

  @Override
  public NetworkService get() {
    // Arguments are evaluated left to right, so Context is obtained first and Environment last. If
    // any provider throws, the later providers are not called and the module method is never
    // reached.
    return provideNetworkService(
        module,
        contextProvider.get(),
        configProvider.get(),
        gsonProvider.get(),
        accountManagerProvider.get(),
        environmentProvider.get());
  }

  public static NetworkModule_ProvideNetworkServiceFactory create(
      NetworkModule module,
      Provider<Context> contextProvider,
      Provider<Config> configProvider,
      Provider<Gson> gsonProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<Environment> environmentProvider) {
    return new NetworkModule_ProvideNetworkServiceFactory(
        module,
        contextProvider,
        configProvider,
        gsonProvider,
        accountManagerProvider,
        environmentProvider);
  }

  /**
   * Lets a caller that already holds all five instances build the service without providers. A
   * null return from the module becomes a NullPointerException here instead of surfacing later at
   * a use site.
   */
  public static NetworkService provideNetworkService(
      NetworkModule module,
      Context context,
      Config config,
      Gson gson,
      AccountManager accountManager,
      Environment environment) {
    return Preconditions.checkNotNullFromProvides(
        module.provideNetworkService(context, config, gson, accountManager, environment));
  }
}
