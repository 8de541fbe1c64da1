/*
 * Party name with its id and a selection flag; toString yields only the name.
 */
package com.elrilix.whitelabel.viewmodel

data class PartyNameId(val name: String,
                       val id: Long,
                       val selected: Boolean) {
    override fun toString() = name
}
