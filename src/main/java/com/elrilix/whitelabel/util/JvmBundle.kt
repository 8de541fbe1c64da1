/*
 * A string-keyed store of typed values with chainable setters and getters that never throw on a
 * wrong type. Every put overload writes into one shared map and returns the same bundle, so calls
 * chain. Every typed getter uses a safe cast, so a missing key and a value of another type both
 * yield null, or the default where one is given. Bundleable objects and classes are stored in
 * converted form, as a nested bundle and a class-name string, and are read back through bundle and
 * kClass.
 */
package com.elrilix.whitelabel.util

import kotlin.reflect.KClass

open class JvmBundle {
    /**
     * Holds values of any type; subclasses can read or replace it.
     */
    protected var map: MutableMap<String, Any?> = HashMap()

    fun has(key: String): Boolean {
        return map.containsKey(key)
    }


    fun boolean(key: String): Boolean? = map[key] as? Boolean

    fun boolean(key: String, default: Boolean) : Boolean
            = (map[key] as? Boolean) ?: default

    fun string(key: String): String? = map[key] as? String

    fun string(key: String, default: String): String = map[key] as? String ?: default

    fun charSequence(key: String): CharSequence? = map[key] as? CharSequence

    /**
     * The casts do not widen: a Long stored under a key makes int(key) return null.
     */
    fun int(key: String): Int? = map[key] as? Int

    fun int(key: String, default: Int): Int = map[key] as? Int ?: default

    fun long(key: String): Long? = map[key] as? Long

    fun long(key: String, default: Long): Long = map[key] as? Long ?: default

    fun float(key: String): Float? = map[key] as? Float

    fun float(key: String, default: Float): Float = map[key] as? Float ?: default

    fun bundle(key: String): JvmBundle? = map[key] as? JvmBundle

    fun bundleList(key: String): JvmBundleList?
            = map[key] as? JvmBundleList

    fun stringList(key: String): StringList?
            = map[key] as? StringList

    fun longList(key: String): LongList?
            = map[key] as? LongList

    @Throws(ClassNotFoundException::class)
    fun <T:Any> kClass(key: String): KClass<T>? {
        // Only a missing or non-string entry gives null; a name with no matching class makes
        // Class.forName throw ClassNotFoundException.
        val qualifiedName = string(key) ?: return null

        return Class.forName(qualifiedName)?.kotlin as KClass<T>?
    }

    fun put(key: String, value: Boolean?): JvmBundle {
        map[key] = value
        return this
    }
    fun put(key: String, value: String?): JvmBundle {
        map[key] = value
        return this
    }
    fun put(key: String, value: CharSequence?): JvmBundle {
        map[key] = value
        return this
    }
    fun put(key: String, value: Int?): JvmBundle {
        map[key] = value
        return this
    }
    fun put(key: String, value: Long?): JvmBundle {
        map[key] = value
        return this
    }
    fun put(key: String, value: Float?): JvmBundle {
        map[key] = value
        return this
    }
    fun put(key: String, value: JvmBundle?): JvmBundle {
        map[key] = value
        return this
    }

    fun put(key: String, value: JvmBundleable?): JvmBundle {
        // The object's own toBundle result is stored, not the object, so bundle(key) reads it
        // back.
        map[key] = value?.toBundle()
        return this
    }

    fun putBundleList(key: String, value: List<JvmBundle>?): JvmBundle {
        // A null list stores a null entry, so has(key) turns true; putStringList and putLongList
        // leave the map unchanged on null.
        map[key]= if (value!=null) JvmBundleList(value) else null
        return this
    }

    fun putStringList(key: String, value: List<String>?): JvmBundle {
        if (value!= null) {
            map[key] = StringList(value)
        }

        return this
    }

    fun putLongList(key: String, value: List<Long>?): JvmBundle {
        if (value!= null) {
            map[key] = LongList(value)
        }

        return this
    }

    fun put(key: String, value: KClass<*>?): JvmBundle {
        // The value is stored as the JVM class name, so string(key) also returns it.
        map[key] = value?.java?.name
        return this
    }

    fun keySet() = map.keys

    operator fun get(key: String): Any? {
        return map[key]
    }
}
