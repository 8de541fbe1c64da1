/*
 * An ArrayList of Long that JvmBundle stores for putLongList.
 */
package com.elrilix.whitelabel.util

class LongList : ArrayList<Long> {
    constructor(collection: Collection<Long>) : super(collection)

    constructor(capacity: Int) : super(capacity)
}
