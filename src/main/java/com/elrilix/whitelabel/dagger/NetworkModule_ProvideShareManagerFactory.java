/*
 * Supplies the ShareManager binding by resolving a Config and passing it to
 * NetworkModule.provideShareManager. It has the same shape as the AssignExternalManager factory,
 * with the same single Config dependency. Each get() resolves Config again and calls the module
 * anew.
 */
package com.elrilix.whitelabel.dagger;

import com.elrilix.whitelabel.util.Config;
import com.elrilix.whitelabel.util.ShareManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideShareManagerFactory implements Factory<ShareManager> {
  private final NetworkModule module;

  private final Provider<Config> configProvider;

  public NetworkModule_ProvideShareManagerFactory(
      NetworkModule module, Provider<Config> configProvider) {
    this.module = module;
    this.configProvider = configProvider;
  }

  @Override
  public ShareManager get() {
    return provideShareManager(module, configProvider.get());
  }

  public static NetworkModule_ProvideShareManagerFactory create(
      NetworkModule module, Provider<Config> configProvider) {
    return new NetworkModule_ProvideShareManagerFactory(module, configProvider);
  }

  /**
   * Rejects a null from the module with NullPointerException, so no null ShareManager leaves this
   * method.
   */
  public static ShareManager provideShareManager(NetworkModule module, Config config) {
    return Preconditions.checkNotNullFromProvides(module.provideShareManager(config));
  }
}
