/*
 * Hands a CheckUpdatesViewModel its sync manager, network service and database metadata helper by
 * direct field writes. Providers for the three are captured once through create or the
 * constructor. injectMembers fetches and assigns all three, while the static injectSyncManager,
 * injectService and injectDbMetadata each set one field from a supplied value.
 */
package com.elrilix.whitelabel.viewmodel.update;

import com.elrilix.whitelabel.db.DbMetadataHelper;
import com.elrilix.whitelabel.network.NetworkService;
import com.elrilix.whitelabel.syncmanager.SyncManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CheckUpdatesViewModel_MembersInjector implements MembersInjector<CheckUpdatesViewModel> {
  private final Provider<SyncManager> syncManagerProvider;

  private final Provider<NetworkService> serviceProvider;

  private final Provider<DbMetadataHelper> dbMetadataProvider;

  public CheckUpdatesViewModel_MembersInjector(Provider<SyncManager> syncManagerProvider,
      Provider<NetworkService> serviceProvider, Provider<DbMetadataHelper> dbMetadataProvider) {
    this.syncManagerProvider = syncManagerProvider;
    this.serviceProvider = serviceProvider;
    this.dbMetadataProvider = dbMetadataProvider;
  }

  public static MembersInjector<CheckUpdatesViewModel> create(
      Provider<SyncManager> syncManagerProvider, Provider<NetworkService> serviceProvider,
      Provider<DbMetadataHelper> dbMetadataProvider) {
    return new CheckUpdatesViewModel_MembersInjector(syncManagerProvider, serviceProvider, dbMetadataProvider);
  }

  @Override
  public void injectMembers(CheckUpdatesViewModel instance) {
    // Each get runs at injection time, not at construction. A provider that fails throws here,
    // leaving the fields already assigned in place and the later ones untouched.
    instance.syncManager = syncManagerProvider.get();
    instance.service = serviceProvider.get();
    instance.dbMetadata = dbMetadataProvider.get();
  }

  public static void injectSyncManager(CheckUpdatesViewModel instance,
      SyncManager syncManager) {
    instance.syncManager = syncManager;
  }

  /**
   * The NetworkService lands in the field named service, matching the serviceProvider naming used
   * by the constructor and create.
   */
  public static void injectService(CheckUpdatesViewModel instance,
      NetworkService service) {
    instance.service = service;
  }

  public static void injectDbMetadata(CheckUpdatesViewModel instance,
      DbMetadataHelper dbMetadata) {
    instance.dbMetadata = dbMetadata;
  }
}
