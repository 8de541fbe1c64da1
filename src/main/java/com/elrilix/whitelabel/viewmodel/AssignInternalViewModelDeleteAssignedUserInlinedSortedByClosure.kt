/*
 * Orders two values by firstName after casting both to InternalUser; a non-InternalUser argument
 * throws ClassCastException.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.model.InternalUser

class AssignInternalViewModelDeleteAssignedUserInlinedSortedByClosure<T> : Comparator<T> {
    override fun compare(first: T, second: T): Int =
            compareValues((first as InternalUser).firstName, (second as InternalUser).firstName)
}
