/*
 * Pairs a folder name with its id; toString yields only the name.
 */
package com.elrilix.whitelabel.viewmodel

data class FolderNameId(val name: String, val id: Long) {
    override fun toString(): String {
        return name
    }
}
