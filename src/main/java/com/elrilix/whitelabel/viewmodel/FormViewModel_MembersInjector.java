/*
 * Fills eight fields of a FormViewModel from stored providers: database, metadata helper, share
 * manager, location service, sync manager, sync helper, Android context and analytics. The
 * constructor and create only keep the providers. Each injectMembers call draws one value from
 * each provider and passes it to a static setter that assigns the field directly. Those setters
 * are the only writers of the fields in this class, and each one can also be used on its own.
 */
package com.elrilix.whitelabel.viewmodel;

import android.content.Context;

import com.elrilix.whitelabel.analytics.Analytics;
import com.elrilix.whitelabel.db.DbMetadataHelper;
import com.elrilix.whitelabel.synchelper.SyncHelper;
import com.elrilix.whitelabel.syncmanager.SyncManager;
import com.elrilix.whitelabel.util.LocationService;
import com.elrilix.whitelabel.util.ShareManager;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FormViewModel_MembersInjector implements MembersInjector<FormViewModel> {
  private final Provider<StorIOSQLite> dbProvider;

  private final Provider<DbMetadataHelper> dbMetadataProvider;

  private final Provider<ShareManager> shareManagerProvider;

  private final Provider<LocationService> locationServiceProvider;

  private final Provider<SyncManager> syncManagerProvider;

  private final Provider<SyncHelper> syncHelperProvider;

  private final Provider<Context> contextProvider;

  private final Provider<Analytics> analyticsProvider;

  /**
   * Arguments must follow the order of the fields above; create passes them through in the same
   * order. The distinct Provider types make a swapped pair a compile error.
   */
  public FormViewModel_MembersInjector(Provider<StorIOSQLite> dbProvider,
      Provider<DbMetadataHelper> dbMetadataProvider, Provider<ShareManager> shareManagerProvider,
      Provider<LocationService> locationServiceProvider, Provider<SyncManager> syncManagerProvider,
      Provider<SyncHelper> syncHelperProvider, Provider<Context> contextProvider,
      Provider<Analytics> analyticsProvider) {
    this.dbProvider = dbProvider;
    this.dbMetadataProvider = dbMetadataProvider;
    this.shareManagerProvider = shareManagerProvider;
    this.locationServiceProvider = locationServiceProvider;
    this.syncManagerProvider = syncManagerProvider;
    this.syncHelperProvider = syncHelperProvider;
    this.contextProvider = contextProvider;
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<FormViewModel> create(
      Provider<StorIOSQLite> dbProvider, Provider<DbMetadataHelper> dbMetadataProvider,
      Provider<ShareManager> shareManagerProvider,
      Provider<LocationService> locationServiceProvider, Provider<SyncManager> syncManagerProvider,
      Provider<SyncHelper> syncHelperProvider, Provider<Context> contextProvider,
      Provider<Analytics> analyticsProvider) {
    return new FormViewModel_MembersInjector(dbProvider, dbMetadataProvider, shareManagerProvider, locationServiceProvider, syncManagerProvider, syncHelperProvider, contextProvider, analyticsProvider);
  }

  /**
   * The eight fields are set in the order listed, one get() each. This injector does not check for
   * values that are already set, for null results, or for an instance that is not fully built.
   */
  @Override
  public void injectMembers(FormViewModel instance) {
    injectDb(instance, dbProvider.get());
    injectDbMetadata(instance, dbMetadataProvider.get());
    injectShareManager(instance, shareManagerProvider.get());
    injectLocationService(instance, locationServiceProvider.get());
    injectSyncManager(instance, syncManagerProvider.get());
    injectSyncHelper(instance, syncHelperProvider.get());
    injectContext(instance, contextProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
  }

  public static void injectDb(FormViewModel instance, StorIOSQLite db) {
    instance.db = db;
  }

  public static void injectDbMetadata(FormViewModel instance, DbMetadataHelper dbMetadata) {
    instance.dbMetadata = dbMetadata;
  }

  /**
   * Each setter writes one field and returns. Together they let callers inject a subset of fields,
   * for example only the share manager, without touching the others.
   */
  public static void injectShareManager(FormViewModel instance, ShareManager shareManager) {
    instance.shareManager = shareManager;
  }

  /**
   * Assigns whatever LocationService the caller passes; no location work is started by this call.
   */
  public static void injectLocationService(FormViewModel instance,
      LocationService locationService) {
    instance.locationService = locationService;
  }

  public static void injectSyncManager(FormViewModel instance, SyncManager syncManager) {
    instance.syncManager = syncManager;
  }

  public static void injectSyncHelper(FormViewModel instance, SyncHelper syncHelper) {
    instance.syncHelper = syncHelper;
  }

  /**
   * The Context is stored as given, next to the other dependencies; this class does not choose
   * which kind of context it is.
   */
  public static void injectContext(FormViewModel instance, Context context) {
    instance.context = context;
  }

  public static void injectAnalytics(FormViewModel instance, Analytics analytics) {
    instance.analytics = analytics;
  }
}
