/*
 * Sets the database, metadata helper and sync manager fields of an AssignInternalViewModel from
 * Dagger providers. Each injectMembers call asks every provider for one value, in that order, and
 * passes it to a static setter that assigns the field.
 */
package com.elrilix.whitelabel.viewmodel;

import com.elrilix.whitelabel.db.DbMetadataHelper;
import com.elrilix.whitelabel.syncmanager.SyncManager;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AssignInternalViewModel_MembersInjector implements MembersInjector<AssignInternalViewModel> {
  private final Provider<StorIOSQLite> dbProvider;

  private final Provider<DbMetadataHelper> dbMetadataProvider;

  private final Provider<SyncManager> syncManagerProvider;

  public AssignInternalViewModel_MembersInjector(
      Provider<StorIOSQLite> dbProvider,
      Provider<DbMetadataHelper> dbMetadataProvider,
      Provider<SyncManager> syncManagerProvider) {
    this.dbProvider = dbProvider;
    this.dbMetadataProvider = dbMetadataProvider;
    this.syncManagerProvider = syncManagerProvider;
  }

  /**
   * Static way to build the injector; nothing is fetched until injectMembers.
   */
  public static MembersInjector<AssignInternalViewModel> create(
      Provider<StorIOSQLite> dbProvider,
      Provider<DbMetadataHelper> dbMetadataProvider,
      Provider<SyncManager> syncManagerProvider) {
    return new AssignInternalViewModel_MembersInjector(dbProvider, dbMetadataProvider, syncManagerProvider);
  }

  /**
   * If the sync manager provider throws, db and dbMetadata are already set; a later call repeats
   * all three.
   */
  @Override
  public void injectMembers(AssignInternalViewModel instance) {
    injectDb(instance, dbProvider.get());
    injectDbMetadata(instance, dbMetadataProvider.get());
    injectSyncManager(instance, syncManagerProvider.get());
  }

  /**
   * Setters assign directly without a null check, so the fields must be visible from this package
   * and may be set one at a time.
   */
  public static void injectDb(AssignInternalViewModel instance, StorIOSQLite db) {
    instance.db = db;
  }

  public static void injectDbMetadata(AssignInternalViewModel instance, DbMetadataHelper dbMetadata) {
    instance.dbMetadata = dbMetadata;
  }

  public static void injectSyncManager(AssignInternalViewModel instance, SyncManager syncManager) {
    instance.syncManager = syncManager;
  }
}
