/*
 * Maps a list of internal users to a new list holding only those whose isActive is true.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.model.InternalUser

import rx.functions.Func1

internal object AssignedIssueViewModelLoadDataClosure2 : Func1<List<InternalUser>, List<InternalUser>> {
    /**
     * Order is kept, and an empty input gives an empty list.
     */
    override fun call(input: List<InternalUser>): List<InternalUser> =
            input.filter { it.isActive }
}
