/*
 * Supplies the database layer as singletons. A single DbOpenHelper, also exposed as
 * SQLiteOpenHelper, feeds a StorIOSQLite instance configured with the declared type mappings. That
 * instance, together with shared preferences, backs DbMetadataHelper, and the context's
 * ContentResolver is provided alongside.
 */
package com.elrilix.whitelabel.dagger

import android.content.ContentResolver
import android.content.Context
import android.content.SharedPreferences
import android.database.sqlite.SQLiteOpenHelper
import com.elrilix.whitelabel.db.DbMetadataHelper
import com.elrilix.whitelabel.db.DbOpenHelper
import com.elrilix.whitelabel.db.ObjectMapping
import com.elrilix.whitelabel.model.DbModel
import com.pushtorefresh.storio.sqlite.SQLiteTypeMapping
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import com.pushtorefresh.storio.sqlite.impl.DefaultStorIOSQLite
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class DbModule {

    @Provides
    @Singleton
    fun provideDbOpenHelper(context: Context, sharedPreferences: SharedPreferences): DbOpenHelper {
        return DbOpenHelper(context, sharedPreferences)
    }

    @Provides
    @Singleton
    fun provideSQLiteOpenHelper(dbHelper: DbOpenHelper): SQLiteOpenHelper {
        // Returning the same helper means code that asks for SQLiteOpenHelper shares the database
        // opened by DbOpenHelper instead of getting a second one.
        return dbHelper
    }

    @Singleton
    @Provides
    fun provideSQLite(sqliteOpenHelper: SQLiteOpenHelper): StorIOSQLite {
        val builder = DefaultStorIOSQLite.builder().sqliteOpenHelper(sqliteOpenHelper)

        for (mapping in ObjectMapping.ObjectMappingSet.ALL) {
            // The casts only satisfy the generic signature of addTypeMapping; each class is still
            // registered with its own mapping.
            builder.addTypeMapping(mapping.cls as Class<DbModel>, mapping.mapping as SQLiteTypeMapping<DbModel>)
        }

        for (proxy in ObjectMapping.ObjectMappingSet.ALL_PROXY) {
            // Proxy entries are class-and-mapping pairs, registered the same way after the model
            // mappings.
            builder.addTypeMapping(proxy.first as Class<Any>, proxy.second as SQLiteTypeMapping<Any>)
        }

        return builder.build()
    }

    @Singleton
    @Provides
    fun provideDbMetadataHelper(db: StorIOSQLite, sharedPreferences: SharedPreferences): DbMetadataHelper {
        return DbMetadataHelper(db, sharedPreferences)
    }

    @Singleton
    @Provides
    fun provideContentResolver(context: Context): ContentResolver {
        return context.contentResolver!!
    }



}
