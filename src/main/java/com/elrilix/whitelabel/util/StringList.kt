/*
 * ArrayList of strings built from a collection or a capacity; its size and removeAt just delegate
 * to ArrayList.
 */
package com.elrilix.whitelabel.util

class StringList : ArrayList<String> {
    constructor(collection: Collection<String>) : super(collection)
    constructor(capacity: Int) : super(capacity)

    override val size: Int
        get() = super.size

    override fun removeAt(position: Int): String = super.removeAt(position)
}
