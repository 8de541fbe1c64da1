/*
 * Builds a client key from a random UUID and pieces of the current millisecond timestamp,
 * separated by hyphens.
 */
package com.elrilix.whitelabel.util

import java.util.UUID

fun uniqueClientKey():  String {
    val rawUUID = UUID.randomUUID().toString()
    val timeStamp = System.currentTimeMillis().toString()
    return buildString {
        append(rawUUID)
        append("-")
        append(timeStamp.substring(0..4))
        append("-")
        append(timeStamp.substring(4..8))
        append("-")
        append(timeStamp.substring(8))
    }
}
