/*
 * Maps a list of external users to a new list without those flagged isDeleted.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.model.ExternalUser

import rx.functions.Func1

internal object AssignedIssueViewModelLoadDataClosure4 : Func1<List<ExternalUser>, List<ExternalUser>> {
    /**
     * Order is kept, and an empty input gives an empty list.
     */
    override fun call(input: List<ExternalUser>): List<ExternalUser> =
            input.filter { !it.isDeleted }
}
