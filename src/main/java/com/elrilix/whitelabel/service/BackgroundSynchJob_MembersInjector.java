/*
 * Fills the syncManager field of an already constructed BackgroundSynchJob, taking the value from
 * the stored provider each time injectMembers runs.
 */
package com.elrilix.whitelabel.service;

import com.elrilix.whitelabel.syncmanager.SyncManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BackgroundSynchJob_MembersInjector implements MembersInjector<BackgroundSynchJob> {
  private final Provider<SyncManager> syncManagerProvider;

  public BackgroundSynchJob_MembersInjector(Provider<SyncManager> syncManagerProvider) {
    this.syncManagerProvider = syncManagerProvider;
  }

  public static MembersInjector<BackgroundSynchJob> create(
      Provider<SyncManager> syncManagerProvider) {
    return new BackgroundSynchJob_MembersInjector(syncManagerProvider);
  }

  @Override
  public void injectMembers(BackgroundSynchJob instance) {
    injectSyncManager(instance, syncManagerProvider.get());
  }

  public static void injectSyncManager(BackgroundSynchJob instance, SyncManager syncManager) {
    // The field is assigned directly from another class in the same package, so it must not be
    // private on BackgroundSynchJob.
    instance.syncManager = syncManager;
  }
}
