/*
 * Search predicate that is true when the pair's name contains the search text, ignoring case. An
 * empty search matches every pair.
 */
package com.elrilix.whitelabel.viewmodel

internal object ReportListViewModelSearchFilterClosure: (ReportFormPair, String) -> Boolean {

    override fun invoke(value: ReportFormPair, search: String): Boolean {
        return value.name.contains(search, true)
    }
}
