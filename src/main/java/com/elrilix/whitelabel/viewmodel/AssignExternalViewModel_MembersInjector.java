/*
 * Sets the database, metadata helper, sync manager and content resolver of an
 * AssignExternalViewModel from Dagger providers. The providers are held from construction, and
 * each injectMembers call fetches one value from each of them, in declaration order, and passes it
 * to the matching static setter.
 */
package com.elrilix.whitelabel.viewmodel;

import android.content.ContentResolver;

import com.elrilix.whitelabel.db.DbMetadataHelper;
import com.elrilix.whitelabel.syncmanager.SyncManager;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AssignExternalViewModel_MembersInjector implements MembersInjector<AssignExternalViewModel> {
  private final Provider<StorIOSQLite> dbProvider;

  private final Provider<DbMetadataHelper> dbMetadataProvider;

  private final Provider<SyncManager> syncManagerProvider;

  private final Provider<ContentResolver> contentResolverProvider;

  public AssignExternalViewModel_MembersInjector(
      Provider<StorIOSQLite> dbProvider,
      Provider<DbMetadataHelper> dbMetadataProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<ContentResolver> contentResolverProvider) {
    this.dbProvider = dbProvider;
    this.dbMetadataProvider = dbMetadataProvider;
    this.syncManagerProvider = syncManagerProvider;
    this.contentResolverProvider = contentResolverProvider;
  }

  /**
   * Builds an injector bound to these providers; nothing is fetched until injectMembers runs.
   */
  public static MembersInjector<AssignExternalViewModel> create(
      Provider<StorIOSQLite> dbProvider,
      Provider<DbMetadataHelper> dbMetadataProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<ContentResolver> contentResolverProvider) {
    return new AssignExternalViewModel_MembersInjector(dbProvider, dbMetadataProvider, syncManagerProvider, contentResolverProvider);
  }

  /**
   * Whether two injections share an instance depends on the provider, not on this class; if a
   * get() throws, the fields set before it keep their new values.
   */
  @Override
  public void injectMembers(AssignExternalViewModel instance) {
    injectDb(instance, dbProvider.get());
    injectDbMetadata(instance, dbMetadataProvider.get());
    injectSyncManager(instance, syncManagerProvider.get());
    injectContentResolver(instance, contentResolverProvider.get());
  }

  /**
   * The static setters write the field directly, with no null check, and can set a single field
   * without the providers.
   */
  public static void injectDb(AssignExternalViewModel instance, StorIOSQLite db) {
    instance.db = db;
  }

  public static void injectDbMetadata(AssignExternalViewModel instance, DbMetadataHelper dbMetadata) {
    instance.dbMetadata = dbMetadata;
  }

  public static void injectSyncManager(AssignExternalViewModel instance, SyncManager syncManager) {
    instance.syncManager = syncManager;
  }

  public static void injectContentResolver(AssignExternalViewModel instance, ContentResolver contentResolver) {
    instance.contentResolver = contentResolver;
  }
}
