/*
 * Injects a NewsViewModel with a StorIOSQLite database, a metadata helper, a context and a share
 * manager. Each is fetched from its own provider when injectMembers runs and written through a
 * static setter of this class.
 */
package com.elrilix.whitelabel.viewmodel;

import android.content.Context;

import com.elrilix.whitelabel.db.DbMetadataHelper;
import com.elrilix.whitelabel.util.ShareManager;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NewsViewModel_MembersInjector implements MembersInjector<NewsViewModel> {
  private final Provider<StorIOSQLite> dbProvider;

  private final Provider<DbMetadataHelper> dbMetadataProvider;

  private final Provider<Context> contextProvider;

  private final Provider<ShareManager> shareManagerProvider;

  public NewsViewModel_MembersInjector(
      Provider<StorIOSQLite> dbProvider,
      Provider<DbMetadataHelper> dbMetadataProvider,
      Provider<Context> contextProvider,
      Provider<ShareManager> shareManagerProvider) {
    this.dbProvider = dbProvider;
    this.dbMetadataProvider = dbMetadataProvider;
    this.contextProvider = contextProvider;
    this.shareManagerProvider = shareManagerProvider;
  }

  public static MembersInjector<NewsViewModel> create(
      Provider<StorIOSQLite> dbProvider,
      Provider<DbMetadataHelper> dbMetadataProvider,
      Provider<Context> contextProvider,
      Provider<ShareManager> shareManagerProvider) {
    return new NewsViewModel_MembersInjector(dbProvider, dbMetadataProvider, contextProvider, shareManagerProvider);
  }

  /**
   * Makes four get calls in a fixed order: database, metadata helper, context, share manager. Each
   * value is assigned before the next is requested, so an exception from a later provider leaves
   * the earlier fields filled.
   */
  @Override
  public void injectMembers(NewsViewModel instance) {
    injectDb(instance, dbProvider.get());
    injectDbMetadata(instance, dbMetadataProvider.get());
    injectContext(instance, contextProvider.get());
    injectShareManager(instance, shareManagerProvider.get());
  }

  /**
   * The static setters can also be called alone to place one dependency. They store null as given
   * and throw NullPointerException for a null instance.
   */
  public static void injectDb(NewsViewModel instance, StorIOSQLite db) {
    instance.db = db;
  }

  public static void injectDbMetadata(NewsViewModel instance, DbMetadataHelper dbMetadata) {
    instance.dbMetadata = dbMetadata;
  }

  public static void injectContext(NewsViewModel instance, Context context) {
    instance.context = context;
  }

  public static void injectShareManager(NewsViewModel instance, ShareManager shareManager) {
    instance.shareManager = shareManager;
  }
}
