/*
 * Interpolating or joining a Column yields just its name, not its type.
 */
package com.elrilix.whitelabel.db

data class Column(val name: String, val type: String) {
    override fun toString() = name
}
