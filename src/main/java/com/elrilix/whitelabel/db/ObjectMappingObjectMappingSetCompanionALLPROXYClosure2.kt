/*
 * Supplies ALL_PROXY: a one-entry list pairing ClientAppQuestion with its mapping, which has no
 * table-keyed entry in ALL.
 */
package com.elrilix.whitelabel.db

import com.elrilix.whitelabel.model.ClientAppQuestion
import com.pushtorefresh.storio.sqlite.SQLiteTypeMapping

internal val ObjectMappingObjectMappingSetCompanionALLPROXYClosure2: Function0<ArrayList<Pair<Class<*>, SQLiteTypeMapping<*>>>> = {
    val list = ArrayList<Pair<Class<*>, SQLiteTypeMapping<*>>>()
    list += Pair(ClientAppQuestion::class.java, ObjectMapping.CLIENT_APP_QUESTION)
    list
}
