/*
 * A list of bundles that can be built from bundleable objects by calling each object's toBundle in
 * order. toObjectList rebuilds objects through a factory the caller passes in.
 */
package com.elrilix.whitelabel.util

class JvmBundleList: ArrayList<JvmBundle> {
    constructor(collection: Collection<JvmBundle>): super(collection)
    constructor(capacity: Int): super(capacity)

    constructor(list: List<JvmBundleable>): super(list.size) {
        for (bundledObject in list) {
            add(bundledObject.toBundle())
        }
    }

    fun <T: JvmBundleable> toObjectList(creator: (JvmBundle)-> T): List<T> {
        val bundlables = ArrayList<T>()

        for (bundle in this) {
            bundlables.add(creator(bundle))
        }

        return bundlables
    }
}
