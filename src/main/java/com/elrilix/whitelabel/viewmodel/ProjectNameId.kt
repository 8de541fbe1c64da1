/*
 * Pairs a project name with its id; toString yields just the name.
 */
package com.elrilix.whitelabel.viewmodel

data class ProjectNameId(val name: String, val id: Long) {
    override fun toString(): String = name
}
