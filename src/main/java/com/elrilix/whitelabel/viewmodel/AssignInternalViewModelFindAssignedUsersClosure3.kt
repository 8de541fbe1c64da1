/*
 * Drops null entries from a list of possibly-null users, returning a new non-null list in the same
 * order.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.model.InternalUser
import rx.functions.Func1

internal object AssignInternalViewModelFindAssignedUsersClosure3 : Func1<List<InternalUser?>, List<InternalUser>> {
    override fun call(input: List<InternalUser?>): List<InternalUser> = input.filterNotNull()
}
