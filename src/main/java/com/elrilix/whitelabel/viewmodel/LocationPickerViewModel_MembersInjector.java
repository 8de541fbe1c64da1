/*
 * Sets the context and sync manager fields of a LocationPickerViewModel from two providers,
 * reading both each time injectMembers runs.
 */
package com.elrilix.whitelabel.viewmodel;

import android.content.Context;

import com.elrilix.whitelabel.syncmanager.SyncManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LocationPickerViewModel_MembersInjector implements MembersInjector<LocationPickerViewModel> {
  private final Provider<Context> contextProvider;
  private final Provider<SyncManager> syncManagerProvider;

  public LocationPickerViewModel_MembersInjector(
      Provider<Context> contextProvider,
      Provider<SyncManager> syncManagerProvider) {
    this.contextProvider = contextProvider;
    this.syncManagerProvider = syncManagerProvider;
  }

  /**
   * Static factory equivalent to the constructor.
   */
  public static MembersInjector<LocationPickerViewModel> create(
      Provider<Context> contextProvider,
      Provider<SyncManager> syncManagerProvider) {
    return new LocationPickerViewModel_MembersInjector(contextProvider, syncManagerProvider);
  }

  /**
   * The context is fetched and stored before the sync manager, so a throwing sync-manager provider
   * leaves the context already set.
   */
  @Override
  public void injectMembers(LocationPickerViewModel instance) {
    injectContext(instance, contextProvider.get());
    injectSyncManager(instance, syncManagerProvider.get());
  }

  /**
   * Plain field writes with no null check; a null instance throws NullPointerException.
   */
  public static void injectContext(LocationPickerViewModel instance, Context context) {
    instance.context = context;
  }

  public static void injectSyncManager(LocationPickerViewModel instance,
      SyncManager syncManager) {
    instance.syncManager = syncManager;
  }
}
