/*
 * Sets the one database field of a PhotoViewerViewModel from a Dagger provider, taking a value
 * from it on each injectMembers call.
 */
package com.elrilix.whitelabel.viewmodel;

import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PhotoViewerViewModel_MembersInjector implements MembersInjector<PhotoViewerViewModel> {
  private final Provider<StorIOSQLite> dbProvider;

  public PhotoViewerViewModel_MembersInjector(
      Provider<StorIOSQLite> dbProvider) {
    this.dbProvider = dbProvider;
  }

  public static MembersInjector<PhotoViewerViewModel> create(
      Provider<StorIOSQLite> dbProvider) {
    return new PhotoViewerViewModel_MembersInjector(dbProvider);
  }

  @Override
  public void injectMembers(PhotoViewerViewModel instance) {
    injectDb(instance, dbProvider.get());
  }

  public static void injectDb(PhotoViewerViewModel instance, StorIOSQLite db) {
    // Plain field assignment; calling it again replaces the database the view model holds.
    instance.db = db;
  }
}
