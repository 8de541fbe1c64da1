/*
 * Argument-less action that removes the captured externalUser from the manager's postingTracker,
 * using ExternalUserTable as the table for the entry.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.db.ExternalUserTable
import com.elrilix.whitelabel.model.ExternalUser

import rx.functions.Action0

internal class PostDataManagerPostExternalContactLambda2 @JvmOverloads constructor(private val externalUser: ExternalUser,
                                                                                   private val manager: PostDataManager) : Action0 {

    override fun call() {
        manager.postingTracker.removePosting(externalUser, ExternalUserTable)
    }

}
