/*
 * Fills the dependency fields of a LoadingViewModel after construction by pulling one value from
 * each of nine javax.inject Providers and writing it into the matching field. The providers are
 * stored by the constructor or create and are read only when injectMembers runs. Get is called
 * again on every injection, so whether two view models share an object depends on how each
 * provider is bound. Three fields are written through CheckUpdatesViewModel_MembersInjector's
 * static setters and the other six through setters declared here, which callers can also use to
 * set one field alone.
 */
package com.elrilix.whitelabel.viewmodel;

import android.content.Context;
import android.content.SharedPreferences;

import com.elrilix.whitelabel.db.DbMetadataHelper;
import com.elrilix.whitelabel.db.DbOpenHelper;
import com.elrilix.whitelabel.network.NetworkService;
import com.elrilix.whitelabel.syncmanager.SyncManager;
import com.elrilix.whitelabel.util.AccountManager;
import com.elrilix.whitelabel.util.Config;
import com.elrilix.whitelabel.viewmodel.update.CheckUpdatesViewModel_MembersInjector;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoadingViewModel_MembersInjector implements MembersInjector<LoadingViewModel> {
  /**
   * Each final provider feeds exactly one field of the view model and is read only inside
   * injectMembers.
   */
  private final Provider<SyncManager> syncManagerProvider;

  private final Provider<NetworkService> serviceProvider;

  private final Provider<DbMetadataHelper> dbMetadataProvider;

  private final Provider<Context> contextProvider;

  private final Provider<StorIOSQLite> dbProvider;

  private final Provider<DbOpenHelper> dbHelperProvider;

  private final Provider<Config> configProvider;

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public LoadingViewModel_MembersInjector(
      Provider<SyncManager> syncManagerProvider,
      Provider<NetworkService> serviceProvider,
      Provider<DbMetadataHelper> dbMetadataProvider,
      Provider<Context> contextProvider,
      Provider<StorIOSQLite> dbProvider,
      Provider<DbOpenHelper> dbHelperProvider,
      Provider<Config> configProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.syncManagerProvider = syncManagerProvider;
    this.serviceProvider = serviceProvider;
    this.dbMetadataProvider = dbMetadataProvider;
    this.contextProvider = contextProvider;
    this.dbProvider = dbProvider;
    this.dbHelperProvider = dbHelperProvider;
    this.configProvider = configProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  /**
   * Same as calling the constructor, with the arguments passed straight through in the same order.
   * Since every provider type differs, a misordered argument fails to compile.
   */
  public static MembersInjector<LoadingViewModel> create(
      Provider<SyncManager> syncManagerProvider,
      Provider<NetworkService> serviceProvider,
      Provider<DbMetadataHelper> dbMetadataProvider,
      Provider<Context> contextProvider,
      Provider<StorIOSQLite> dbProvider,
      Provider<DbOpenHelper> dbHelperProvider,
      Provider<Config> configProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new LoadingViewModel_MembersInjector(syncManagerProvider, serviceProvider, dbMetadataProvider, contextProvider, dbProvider, dbHelperProvider, configProvider, accountManagerProvider, sharedPreferencesProvider);
  }

  /**
   * Calls get on each provider once, in the order shown, and stores the result before moving to
   * the next. If a provider throws, the fields set so far keep their new values and the later ones
   * stay as they were.
   */
  @Override
  public void injectMembers(LoadingViewModel instance) {
    // The sync manager, network service and metadata helper are set through
    // CheckUpdatesViewModel_MembersInjector's setters rather than setters declared here, so
    // changes to how those three fields are written belong in that injector.
    CheckUpdatesViewModel_MembersInjector.injectSyncManager(instance, syncManagerProvider.get());
    CheckUpdatesViewModel_MembersInjector.injectService(instance, serviceProvider.get());
    CheckUpdatesViewModel_MembersInjector.injectDbMetadata(instance, dbMetadataProvider.get());
    injectContext(instance, contextProvider.get());
    injectDb(instance, dbProvider.get());
    injectDbHelper(instance, dbHelperProvider.get());
    injectConfig(instance, configProvider.get());
    injectAccountManager(instance, accountManagerProvider.get());
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
  }

  /**
   * Each setter is a bare field write with no check: a null value is stored as is, and a null
   * instance throws NullPointerException. The target field must be visible from this package.
   */
  public static void injectContext(LoadingViewModel instance, Context context) {
    instance.context = context;
  }

  public static void injectDb(LoadingViewModel instance, StorIOSQLite db) {
    instance.db = db;
  }

  public static void injectDbHelper(LoadingViewModel instance, DbOpenHelper dbHelper) {
    instance.dbHelper = dbHelper;
  }

  public static void injectConfig(LoadingViewModel instance, Config config) {
    instance.config = config;
  }

  public static void injectAccountManager(LoadingViewModel instance, AccountManager accountManager) {
    instance.accountManager = accountManager;
  }

  public static void injectSharedPreferences(LoadingViewModel instance,
      SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }
}
