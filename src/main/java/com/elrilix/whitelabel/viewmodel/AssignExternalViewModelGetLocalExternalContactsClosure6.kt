/*
 * Rx mapping step bound at construction to one userId, keeping only users whose ownerId equals it,
 * in their original order.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.model.ExternalUser

import rx.functions.Func1

internal class AssignExternalViewModelGetLocalExternalContactsClosure6(private val userId: Long) : Func1<List<ExternalUser>, List<ExternalUser>> {
    override fun call(users: List<ExternalUser>): List<ExternalUser> = users.filter { it.ownerId == userId }

}
