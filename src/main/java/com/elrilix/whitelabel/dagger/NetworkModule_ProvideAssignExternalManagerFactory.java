/*
 * Supplies the AssignExternalManager binding from NetworkModule, which needs only a Config. get()
 * resolves the Config provider and forwards the result, and the static method does the same with a
 * Config already in hand.
 */
package com.elrilix.whitelabel.dagger;

import com.elrilix.whitelabel.util.AssignExternalManager;
import com.elrilix.whitelabel.util.Config;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideAssignExternalManagerFactory
    implements Factory<AssignExternalManager> {
  private final NetworkModule module;

  private final Provider<Config> configProvider;

  public NetworkModule_ProvideAssignExternalManagerFactory(
      NetworkModule module, Provider<Config> configProvider) {
    this.module = module;
    this.configProvider = configProvider;
  }

  @Override
  public AssignExternalManager get() {
    // The Config provider is queried on each call, so whatever Config it returns at that moment is
    // the one passed to the module.
    return provideAssignExternalManager(module, configProvider.get());
  }

  public static NetworkModule_ProvideAssignExternalManagerFactory create(
      NetworkModule module, Provider<Config> configProvider) {
    return new NetworkModule_ProvideAssignExternalManagerFactory(module, configProvider);
  }

  public static AssignExternalManager provideAssignExternalManager(
      NetworkModule module, Config config) {
    return Preconditions.checkNotNullFromProvides(module.provideAssignExternalManager(config));
  }
}
