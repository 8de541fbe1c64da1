/*
 * Search predicate that keeps an observation when its category name contains the filter text.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.model.Observation

internal object BatchFinalizeListViewModelSearchFilterClosure : (Observation, String) -> Boolean{
    override fun invoke(observation: Observation, filterText: String): Boolean {
        // Matching is case-sensitive: the filter "fire" does not match the category "Fire Safety".
        return observation.category.name.contains(filterText)
    }
}
