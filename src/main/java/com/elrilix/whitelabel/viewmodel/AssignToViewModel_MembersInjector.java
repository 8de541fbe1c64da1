/*
 * Sets the database, content resolver and sync manager fields of an AssignToViewModel from Dagger
 * providers. The injector holds the providers from construction; injectMembers asks each for one
 * value in that order and hands it to a static setter.
 */
package com.elrilix.whitelabel.viewmodel;

import android.content.ContentResolver;

import com.elrilix.whitelabel.syncmanager.SyncManager;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AssignToViewModel_MembersInjector implements MembersInjector<AssignToViewModel> {
  private final Provider<StorIOSQLite> dbProvider;

  private final Provider<ContentResolver> contentResolverProvider;

  private final Provider<SyncManager> syncManagerProvider;

  /**
   * Only stores the providers; a null provider fails at injectMembers, not here.
   */
  public AssignToViewModel_MembersInjector(
      Provider<StorIOSQLite> dbProvider,
      Provider<ContentResolver> contentResolverProvider,
      Provider<SyncManager> syncManagerProvider) {
    this.dbProvider = dbProvider;
    this.contentResolverProvider = contentResolverProvider;
    this.syncManagerProvider = syncManagerProvider;
  }

  public static MembersInjector<AssignToViewModel> create(
      Provider<StorIOSQLite> dbProvider,
      Provider<ContentResolver> contentResolverProvider,
      Provider<SyncManager> syncManagerProvider) {
    return new AssignToViewModel_MembersInjector(dbProvider, contentResolverProvider, syncManagerProvider);
  }

  /**
   * A provider that throws stops injection; fields set before it stay set.
   */
  @Override
  public void injectMembers(AssignToViewModel instance) {
    injectDb(instance, dbProvider.get());
    injectContentResolver(instance, contentResolverProvider.get());
    injectSyncManager(instance, syncManagerProvider.get());
  }

  /**
   * Static setters write the field directly and store null as is; each can be called alone.
   */
  public static void injectDb(AssignToViewModel instance, StorIOSQLite db) {
    instance.db = db;
  }

  public static void injectContentResolver(AssignToViewModel instance, ContentResolver contentResolver) {
    instance.contentResolver = contentResolver;
  }

  /**
   * The sync manager is set last.
   */
  public static void injectSyncManager(AssignToViewModel instance, SyncManager syncManager) {
    instance.syncManager = syncManager;
  }
}
