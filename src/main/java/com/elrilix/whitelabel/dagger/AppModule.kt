/*
 * Provides application-wide objects for the singleton graph: the app as Application and Context,
 * the default shared preferences, and helpers built on them. The preferences and an AdvertisingId
 * are created as soon as the module is constructed, so their setup runs before any injection.
 */
package com.elrilix.whitelabel.dagger

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.elrilix.whitelabel.App
import com.elrilix.whitelabel.analytics.Analytics
import com.elrilix.whitelabel.analytics.AnalyticsImpl
import com.elrilix.whitelabel.db.DbOpenHelper
import com.elrilix.whitelabel.util.AccountManager
import com.elrilix.whitelabel.util.AdvertisingId
import com.elrilix.whitelabel.util.FirebaseLogger
import com.elrilix.whitelabel.util.LocationService
import com.elrilix.whitelabel.util.NotificationHandler
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class AppModule(val app: App) {

    /**
     * The non-null assertion throws if the default preferences are null.
     */
    private val sharedPreferences: SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(app)!!
    private val advertisingId = AdvertisingId(sharedPreferences, app)

    init {
        advertisingId.init()
    }

    /**
     * Constructs a new AdvertisingId from injected dependencies. The graph caches it, but it is a
     * different object from the field initialized in init.
     */
    @Provides
    @Singleton
    fun provideAdvertisingId(sharedPreferences: SharedPreferences, context: Context) =
        AdvertisingId(sharedPreferences, context)

    @Singleton
    @Provides
    fun provideApplication(): Application = app

    @Singleton
    @Provides
    fun provideContext(): Context = app

    @Singleton
    @Provides
    fun provideSharedPreferences(): SharedPreferences = sharedPreferences

    @Singleton
    @Provides
    fun provideAccountManager(
        sharedPreferences: SharedPreferences,
        dbOpenHelper: DbOpenHelper,
        db: StorIOSQLite
    ): AccountManager {
        return AccountManager(sharedPreferences, dbOpenHelper, db)
    }

    @Singleton
    @Provides
    fun provideFirebaseLogger() = FirebaseLogger()

    /**
     * Unscoped, so every injection creates a new LocationService.
     */
    @Provides
    fun provideLocationService(): LocationService = LocationService(app)

    @Singleton
    @Provides
    fun provideBadgeNotificationHelper(context: Context) = NotificationHandler(context)

    /**
     * Unscoped, so each request gets a new AnalyticsImpl; all of them are backed by the same
     * preferences instance.
     */
    @Provides
    fun provideAnalytics(): Analytics = AnalyticsImpl(sharedPreferences)
}
