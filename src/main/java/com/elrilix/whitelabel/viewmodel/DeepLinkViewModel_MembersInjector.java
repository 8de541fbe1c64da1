/*
 * Sets the account manager of a DeepLinkViewModel from a Dagger provider; injectMembers asks the
 * provider again on every call and assigns the value through the static setter.
 */
package com.elrilix.whitelabel.viewmodel;

import com.elrilix.whitelabel.util.AccountManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeepLinkViewModel_MembersInjector implements MembersInjector<DeepLinkViewModel> {
  private final Provider<AccountManager> accountManagerProvider;

  public DeepLinkViewModel_MembersInjector(
      Provider<AccountManager> accountManagerProvider) {
    this.accountManagerProvider = accountManagerProvider;
  }

  public static MembersInjector<DeepLinkViewModel> create(
      Provider<AccountManager> accountManagerProvider) {
    return new DeepLinkViewModel_MembersInjector(accountManagerProvider);
  }

  @Override
  public void injectMembers(DeepLinkViewModel instance) {
    injectAccountManager(instance, accountManagerProvider.get());
  }

  /**
   * Assigns directly with no null check, so a null value is stored as is.
   */
  public static void injectAccountManager(DeepLinkViewModel instance, AccountManager accountManager) {
    instance.accountManager = accountManager;
  }
}
