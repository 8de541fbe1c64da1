/*
 * Stores objects in SharedPreferences as Gson JSON strings; an absent key reads back as null, and
 * putting null removes the key.
 */
package com.elrilix.whitelabel.extensions

import android.content.SharedPreferences
import com.google.gson.GsonBuilder

fun <T> SharedPreferences.json(key: String, cls: Class<T>): T? {
    return getString(key, null)?.let {
        GsonBuilder().create().fromJson(it, cls)
    }
}

fun SharedPreferences.Editor.putJson(key: String, value: Any?): SharedPreferences.Editor {
    if (value != null) {
        return putString(key, GsonBuilder().create().toJson(value))
    } else {
        return remove(key)
    }
}
