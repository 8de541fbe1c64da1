/*
 * Rx step that takes the server's ExternalUser reply and has the manager update the locally held
 * externalUser with that reply's id and updatedAt.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.ExternalUser

import rx.Observable
import rx.functions.Func1

internal class PostDataManagerPostExternalContactLambda1 @JvmOverloads constructor(private val externalUser: ExternalUser,
                                                                                   private val manager: PostDataManager) : Func1<ExternalUser, Observable<ExternalUser>> {

    override fun call(response: ExternalUser): Observable<ExternalUser> {
        // The captured local object is what gets written. Only the id and updatedAt values come
        // from the server response.
        return manager.update(externalUser, ExternalUser::class.java, response.id, response.updatedAt)
    }

}
