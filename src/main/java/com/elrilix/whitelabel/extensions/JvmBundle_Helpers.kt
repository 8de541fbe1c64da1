/*
 * Converts between JvmBundle and Android Bundle in both directions, and builds a ViewModel from a
 * JvmBundle. Scalar, string and nested bundle values map directly. List types are stored under
 * prefixed keys, so toJvmBundle can recognise them by prefix, strip it and rebuild the matching
 * list type. Any other value type raises a RuntimeException.
 */
package com.elrilix.whitelabel.extensions

import android.os.Bundle
import com.elrilix.whitelabel.util.JvmBundle
import com.elrilix.whitelabel.util.JvmBundleList
import com.elrilix.whitelabel.util.LongList
import com.elrilix.whitelabel.util.StringList
import com.elrilix.whitelabel.viewmodel.ViewModel
import kotlin.reflect.jvm.javaType

/**
 * The prefixes are the only marker of list type in the Android Bundle, so a plain key starting
 * with one of them would be misread on the way back.
 */
private const val bundleListPrefix = "jvmBundleList_"
private const val longListPrefix = "longBundleList_"
private const val stringListPrefix = "stringBundleList_"

@Suppress("IMPLICIT_CAST_TO_ANY")
fun JvmBundle.toAndroidBundle(): Bundle = Bundle().apply {
    keySet().forEach { key ->
        when(val value = get(key)) {
            null -> {}    // Null values are skipped
            is Boolean -> putBoolean(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Float -> putFloat(key, value)
            is String -> putString(key, value)
            is CharSequence -> putCharSequence(key, value)
            is JvmBundle -> putBundle(key, value.toAndroidBundle())
            is JvmBundleList -> putParcelableArrayList(
                bundleListPrefix + key, ArrayList<Bundle>(value.size).apply {
                    value.forEach { add(it.toAndroidBundle()) }
                })
            is StringList -> putStringArrayList(stringListPrefix + key, value)
            is LongList -> putLongArray(longListPrefix + key, value.toLongArray())
            else -> throw RuntimeException("Invalid type for key $key. Value = $value")
        }
    }
}

@Suppress("UNCHECKED_CAST")
fun <T: ViewModel> JvmBundle.toViewModel(): T {
    // Takes the class from kClass with the name "ViewModel.class" and returns an instance built by
    // the first constructor with exactly one JvmBundle parameter. If none matches, the loop ends
    // and the exception below is thrown.
    kClass<T>("ViewModel.class")?.constructors?.filter { constructor ->
        constructor.parameters.size == 1 && constructor.parameters.first().type.javaType == JvmBundle::class.java
    }?.forEach {
        return it.call(this) as T
    }
    throw RuntimeException("JvmBundle could not be converted to a ViewModel")
}

fun Bundle.toJvmBundle(): JvmBundle = JvmBundle().apply {
    keySet().forEach { key ->
        when {
            key.startsWith(bundleListPrefix) -> {
                val bundles = getParcelableArrayList<Bundle>(key)!!
                putBundleList(key.substringAfter(bundleListPrefix), JvmBundleList(bundles.size).apply {
                    bundles.forEach { add(it.toJvmBundle()) }
                })
            }
            key.startsWith(stringListPrefix) -> {
                val list = getStringArrayList(key)!!
                putStringList(key.substringAfter(stringListPrefix), StringList(list))
            }
            key.startsWith(longListPrefix) -> {
                val list = getLongArray(key)!!
                // LongList is rebuilt from the primitive long array that toAndroidBundle writes.
                putLongList(key.substringAfter(longListPrefix), LongList(list.asList()))
            }
            else -> {
                // toAndroidBundle never writes null values, so a null here falls to the else
                // branch and throws.
                when(val value = get(key)) {
                    is Boolean -> put(key, value)
                    is Int -> put(key, value)
                    is Long -> put(key, value)
                    is Float -> put(key, value)
                    is String -> put(key, value)
                    is CharSequence -> put(key, value)
                    is Bundle -> put(key, value.toJvmBundle())
                    else -> throw RuntimeException("Invalid type for key $key. Value = $value")
                }
            }
        }
    }
}
