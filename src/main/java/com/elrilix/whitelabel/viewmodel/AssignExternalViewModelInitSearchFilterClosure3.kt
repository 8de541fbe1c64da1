/*
 * Rx mapping step that returns a copy of the list sorted by lower-cased email; any null email
 * makes the comparator's !! throw.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.model.ExternalUser

import rx.functions.Func1

internal object AssignExternalViewModelInitSearchFilterClosure3 : Func1<List<ExternalUser>, List<ExternalUser>> {
    override fun call(users: List<ExternalUser>): List<ExternalUser> = users.sortedWith(SearchFilterEmailComparator<ExternalUser>())

}
