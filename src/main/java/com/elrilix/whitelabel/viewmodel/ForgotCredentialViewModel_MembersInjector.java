/*
 * Sets the single network service field of a ForgotCredentialViewModel from a stored Provider,
 * either through injectMembers or directly through the static setter.
 */
package com.elrilix.whitelabel.viewmodel;

import com.elrilix.whitelabel.network.NetworkService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ForgotCredentialViewModel_MembersInjector implements MembersInjector<ForgotCredentialViewModel> {
  private final Provider<NetworkService> serviceProvider;

  public ForgotCredentialViewModel_MembersInjector(Provider<NetworkService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  public static MembersInjector<ForgotCredentialViewModel> create(
      Provider<NetworkService> serviceProvider) {
    return new ForgotCredentialViewModel_MembersInjector(serviceProvider);
  }

  /**
   * Calls get() on each injection, so injecting the same view model twice replaces the service
   * with whatever the provider returns then.
   */
  @Override
  public void injectMembers(ForgotCredentialViewModel instance) {
    injectService(instance, serviceProvider.get());
  }

  public static void injectService(ForgotCredentialViewModel instance, NetworkService service) {
    instance.service = service;
  }
}
