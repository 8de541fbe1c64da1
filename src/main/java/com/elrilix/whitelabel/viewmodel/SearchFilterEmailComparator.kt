/*
 * Compares two items, cast to ExternalUser, by email lower-cased with the default locale, so
 * emails differing only in case compare equal.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.model.ExternalUser

class SearchFilterEmailComparator<T> : Comparator<T> {
    override fun compare(first: T, second: T): Int {
        // Both emails must be non-null, or !! throws a NullPointerException during the sort.
        val user1Email = (first as ExternalUser).email!!.toLowerCase()
        val user2Email = (second as ExternalUser).email!!.toLowerCase()

        return compareValues(user1Email, user2Email)
    }
}
