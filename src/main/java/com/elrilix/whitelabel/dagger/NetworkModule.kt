/*
 * Builds the networking and sync graph as singletons. One Gson, configured with the app's type
 * adapters and a serialization filter, is shared by NetworkService and SyncManager. NetworkService
 * takes its base URL from Config and its HTTP interceptors from Environment. SyncManager combines
 * database, network, preferences, account and logging with a SyncHelper built over the same
 * StorIOSQLite. The share manager and the external-assignment manager are both given Config's
 * share base URL.
 */
package com.elrilix.whitelabel.dagger

import android.content.Context
import android.content.SharedPreferences
import android.database.sqlite.SQLiteOpenHelper
import com.elrilix.whitelabel.network.NetworkService
import com.elrilix.whitelabel.network.TypeAdapters
import com.elrilix.whitelabel.synchelper.SyncHelper
import com.elrilix.whitelabel.syncmanager.SyncManager
import com.elrilix.whitelabel.util.AccountManager
import com.elrilix.whitelabel.util.AssignExternalManager
import com.elrilix.whitelabel.util.Config
import com.elrilix.whitelabel.util.Environment
import com.elrilix.whitelabel.util.FirebaseLogger
import com.elrilix.whitelabel.util.JsonIgnore
import com.elrilix.whitelabel.util.ShareManager
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class NetworkModule {

    @Singleton @Provides
    fun provideGson() : Gson {
        return GsonBuilder()
                .registerTypeAdapterFactory(TypeAdapters())
                .addSerializationExclusionStrategy(object : ExclusionStrategy {
                    override fun shouldSkipField(f: FieldAttributes): Boolean {
                        // Fields named _id or dirtyAt, or carrying JsonIgnore, are dropped. For
                        // example, a model with _id, dirtyAt and title serializes only title.
                        return f.name == "_id"
                                || f.name == "dirtyAt"
                                || f.getAnnotation(JsonIgnore::class.java) != null
                    }

                    override fun shouldSkipClass(clazz: Class<*>?): Boolean {
                        // No whole class is excluded; filtering happens per field only.
                        return false
                    }
                })
                .create()!!
    }

    @Singleton @Provides
    fun provideNetworkService(context: Context, config: Config, gson: Gson, accountManager: AccountManager, environment: Environment): NetworkService {
        // The interceptors come from the Environment binding, so which ones apply depends on that
        // implementation.
        return NetworkService(context, config.hostBaseURL, environment.okHttpInterceptors,
                gson, accountManager)

    }

    @Provides @Singleton
    fun provideSyncManager(context: Context, db: StorIOSQLite, openHelper: SQLiteOpenHelper,
                           service: NetworkService, gson: Gson, sharedPrefs: SharedPreferences,
                                                            accountManager: AccountManager,
                                                            config: Config,
                           firebaseLogger: FirebaseLogger, syncHelper: SyncHelper
                                                         ): SyncManager {
        return SyncManager(context, db, openHelper, service, gson, sharedPrefs, accountManager, config, firebaseLogger, syncHelper)
    }

    @Provides @Singleton
    fun provideSyncHelper(db: StorIOSQLite): SyncHelper {
        return SyncHelper(db)
    }

    @Provides @Singleton
    fun provideShareManager(config: Config): ShareManager {
        return ShareManager(config.shareBaseURL)
    }

    @Provides @Singleton
    fun provideAssignExternalManager(config: Config): AssignExternalManager {
        return AssignExternalManager(config.shareBaseURL)
    }

}
