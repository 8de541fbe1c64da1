/*
 * Supplies SyncManager, which takes the widest set of inputs in this group: a Context, the
 * StorIOSQLite handle, a SQLiteOpenHelper, NetworkService, Gson, SharedPreferences,
 * AccountManager, Config, FirebaseLogger and SyncHelper. The constructor and create() only hold
 * the ten providers. get() resolves all of them and hands the results to
 * NetworkModule.provideSyncManager. Three of these types, SQLiteOpenHelper, NetworkService and
 * SyncHelper, are the ones the other factories in this group produce.
 */
package com.elrilix.whitelabel.dagger;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;

import com.elrilix.whitelabel.network.NetworkService;
import com.elrilix.whitelabel.synchelper.SyncHelper;
import com.elrilix.whitelabel.syncmanager.SyncManager;
import com.elrilix.whitelabel.util.AccountManager;
import com.elrilix.whitelabel.util.Config;
import com.elrilix.whitelabel.util.FirebaseLogger;
import com.google.gson.Gson;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideSyncManagerFactory implements Factory<SyncManager> {
  private final NetworkModule module;

  private final Provider<Context> contextProvider;

  private final Provider<StorIOSQLite> dbProvider;

  private final Provider<SQLiteOpenHelper> openHelperProvider;

  private final Provider<NetworkService> serviceProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<SharedPreferences> sharedPrefsProvider;

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<Config> configProvider;

  private final Provider<FirebaseLogger> firebaseLoggerProvider;

  private final Provider<SyncHelper> syncHelperProvider;

  /**
   * Only stores the providers. No dependency is created at construction time, so this factory can
   * be assembled before any database, network or preference object exists.
   */
  public NetworkModule_ProvideSyncManagerFactory(
      NetworkModule module,
      Provider<Context> contextProvider,
      Provider<StorIOSQLite> dbProvider,
      Provider<SQLiteOpenHelper> openHelperProvider,
      Provider<NetworkService> serviceProvider,
      Provider<Gson> gsonProvider,
      Provider<SharedPreferences> sharedPrefsProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<Config> configProvider,
      Provider<FirebaseLogger> firebaseLoggerProvider,
      Provider<SyncHelper> syncHelperProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.dbProvider = dbProvider;
    this.openHelperProvider = openHelperProvider;
    this.serviceProvider = serviceProvider;
    this.gsonProvider = gsonProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.configProvider = configProvider;
    this.firebaseLoggerProvider = firebaseLoggerProvider;
    this.syncHelperProvider = syncHelperProvider;
  }

  @Override
  public SyncManager get() {
    // Arguments are resolved left to right, so the Context and database handle are obtained before
    // NetworkService and SyncHelper. A provider that throws stops the sequence, and the module is
    // then not called. No SyncManager is cached, so each get() repeats all ten lookups.
    return provideSyncManager(
        module,
        contextProvider.get(),
        dbProvider.get(),
        openHelperProvider.get(),
        serviceProvider.get(),
        gsonProvider.get(),
        sharedPrefsProvider.get(),
        accountManagerProvider.get(),
        configProvider.get(),
        firebaseLoggerProvider.get(),
        syncHelperProvider.get());
  }

  public static NetworkModule_ProvideSyncManagerFactory create(
      NetworkModule module,
      Provider<Context> contextProvider,
      Provider<StorIOSQLite> dbProvider,
      Provider<SQLiteOpenHelper> openHelperProvider,
      Provider<NetworkService> serviceProvider,
      Provider<Gson> gsonProvider,
      Provider<SharedPreferences> sharedPrefsProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<Config> configProvider,
      Provider<FirebaseLogger> firebaseLoggerProvider,
      Provider<SyncHelper> syncHelperProvider) {
    return new NetworkModule_ProvideSyncManagerFactory(
        module,
        contextProvider,
        dbProvider,
        openHelperProvider,
        serviceProvider,
        gsonProvider,
        sharedPrefsProvider,
        accountManagerProvider,
        configProvider,
        firebaseLoggerProvider,
        syncHelperProvider);
  }

  /**
   * Accepts ready-made instances so a caller can construct a SyncManager without providers. The
   * parameters go to the module in the same order they arrive here, and the result passes through
   * checkNotNullFromProvides, which throws NullPointerException for null.
   */
  public static SyncManager provideSyncManager(
      NetworkModule module,
      Context context,
      StorIOSQLite db,
      SQLiteOpenHelper openHelper,
      NetworkService service,
      Gson gson,
      SharedPreferences prefs,
      AccountManager accountManager,
      Config config,
      FirebaseLogger firebaseLogger,
      SyncHelper syncHelper) {
    return Preconditions.checkNotNullFromProvides(
        module.provideSyncManager(
            context,
            db,
            openHelper,
            service,
            gson,
            prefs,
            accountManager,
            config,
            firebaseLogger,
            syncHelper));
  }
}
