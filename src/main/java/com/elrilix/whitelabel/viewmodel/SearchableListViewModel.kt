/*
 * Abstract filterable list view model that adds a settable title and a way to turn each item into
 * a string.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.util.JvmBundle

abstract class SearchableListViewModel<DataType>(override var title: String,
                                                 bundle: JvmBundle): FilterableListViewModel<DataType>(bundle) {

    /**
     * Falls back to toString(), and subclasses may override it with their own item text.
     */
    open fun dataToString(data: DataType): String {
        return data.toString()
    }
}
