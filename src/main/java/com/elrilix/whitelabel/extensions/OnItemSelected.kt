/*
 * Callback reporting which list position was selected.
 */
package com.elrilix.whitelabel.extensions

interface OnItemSelected {
    fun onSelect(position: Int)
}
