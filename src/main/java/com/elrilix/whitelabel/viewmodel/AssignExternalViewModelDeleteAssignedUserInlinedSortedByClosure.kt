/*
 * Orders items by firstName after casting each to ExternalUser; compareValues puts a null name
 * before any non-null one.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.model.ExternalUser

class AssignExternalViewModelDeleteAssignedUserInlinedSortedByClosure<T> : Comparator<T> {
    override fun compare(first: T, second: T): Int =
            compareValues((first as ExternalUser).firstName, (second as ExternalUser).firstName)
}
