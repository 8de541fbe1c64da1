/*
 * Sets the syncManager field of an existing SyncHelper from the stored provider, using the static
 * injectSyncManager for the assignment.
 */
package com.elrilix.whitelabel.synchelper;

import com.elrilix.whitelabel.syncmanager.SyncManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SyncHelper_MembersInjector implements MembersInjector<SyncHelper> {
  private final Provider<SyncManager> syncManagerProvider;

  public SyncHelper_MembersInjector(Provider<SyncManager> syncManagerProvider) {
    this.syncManagerProvider = syncManagerProvider;
  }

  public static MembersInjector<SyncHelper> create(Provider<SyncManager> syncManagerProvider) {
    return new SyncHelper_MembersInjector(syncManagerProvider);
  }

  @Override
  public void injectMembers(SyncHelper instance) {
    injectSyncManager(instance, syncManagerProvider.get());
  }

  public static void injectSyncManager(SyncHelper instance, SyncManager syncManager) {
    // Direct field access needs syncManager to be non-private in SyncHelper.
    instance.syncManager = syncManager;
  }
}
