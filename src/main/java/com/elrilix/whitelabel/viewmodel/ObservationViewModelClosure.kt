/*
 * Keeps only the internal users whose isActive is true, preserving their order; an empty list
 * gives an empty list.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.model.InternalUser

import rx.functions.Func1

internal object ObservationViewModelClosure: Func1<List<InternalUser>, List<InternalUser>>
{
    override fun call(users: List<InternalUser>): List<InternalUser>
    {
        return users.filter { it.isActive }
    }
}
