/*
 * Fills the syncManager field of an existing PeriodicBackgroundCheckService with whatever the
 * stored provider returns when injectMembers is called.
 */
package com.elrilix.whitelabel.service;

import com.elrilix.whitelabel.syncmanager.SyncManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PeriodicBackgroundCheckService_MembersInjector implements MembersInjector<PeriodicBackgroundCheckService> {
  private final Provider<SyncManager> syncManagerProvider;

  public PeriodicBackgroundCheckService_MembersInjector(
      Provider<SyncManager> syncManagerProvider) {
    this.syncManagerProvider = syncManagerProvider;
  }

  public static MembersInjector<PeriodicBackgroundCheckService> create(
      Provider<SyncManager> syncManagerProvider) {
    return new PeriodicBackgroundCheckService_MembersInjector(syncManagerProvider);
  }

  @Override
  public void injectMembers(PeriodicBackgroundCheckService instance) {
    // The provider is read on every injection, so injecting the same service twice may swap in a
    // different SyncManager.
    injectSyncManager(instance, syncManagerProvider.get());
  }

  public static void injectSyncManager(PeriodicBackgroundCheckService instance,
      SyncManager syncManager) {
    // The field is written directly, so it must stay visible to this class in the same package.
    instance.syncManager = syncManager;
  }
}
