/*
 * One-method listener whose onSelectionChanged takes no arguments and returns nothing.
 */
package com.elrilix.whitelabel.viewmodel.form

interface SelectionChangeListener {
    fun onSelectionChanged()
}
