/*
 * Supplies a MainActivityViewModel with its sync manager, account manager and metadata helper,
 * each taken from its own provider when injectMembers runs. Unlike the injectors that delegate to
 * CheckUpdatesViewModel_MembersInjector, the sync manager and metadata helper are written here by
 * this class's own setters.
 */
package com.elrilix.whitelabel.viewmodel;

import com.elrilix.whitelabel.db.DbMetadataHelper;
import com.elrilix.whitelabel.syncmanager.SyncManager;
import com.elrilix.whitelabel.util.AccountManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivityViewModel_MembersInjector implements MembersInjector<MainActivityViewModel> {
  private final Provider<SyncManager> syncManagerProvider;

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<DbMetadataHelper> dbMetadataProvider;

  public MainActivityViewModel_MembersInjector(
      Provider<SyncManager> syncManagerProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<DbMetadataHelper> dbMetadataProvider) {
    this.syncManagerProvider = syncManagerProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.dbMetadataProvider = dbMetadataProvider;
  }

  public static MembersInjector<MainActivityViewModel> create(
      Provider<SyncManager> syncManagerProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<DbMetadataHelper> dbMetadataProvider) {
    return new MainActivityViewModel_MembersInjector(syncManagerProvider, accountManagerProvider, dbMetadataProvider);
  }

  /**
   * Calls get once per provider per call, in the order sync manager, account manager, metadata
   * helper. Calling it twice on one view model overwrites all three fields with whatever the
   * providers return the second time.
   */
  @Override
  public void injectMembers(MainActivityViewModel instance) {
    injectSyncManager(instance, syncManagerProvider.get());
    injectAccountManager(instance, accountManagerProvider.get());
    injectDbMetadata(instance, dbMetadataProvider.get());
  }

  /**
   * Each setter is a direct assignment with no checks; null is stored as given.
   */
  public static void injectSyncManager(MainActivityViewModel instance,
      SyncManager syncManager) {
    instance.syncManager = syncManager;
  }

  public static void injectAccountManager(MainActivityViewModel instance,
      AccountManager accountManager) {
    instance.accountManager = accountManager;
  }

  public static void injectDbMetadata(MainActivityViewModel instance,
      DbMetadataHelper dbMetadata) {
    instance.dbMetadata = dbMetadata;
  }
}
