/*
 * Pairs a folder id with a name, and string conversion yields only the name.
 */
package com.elrilix.whitelabel.model

data class Folder(
    val id: Long,
    val name: String
) {

    override fun toString(): String {
        return name
    }
}
