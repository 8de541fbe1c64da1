/*
 * Adapts an Answer to SynchronizedDbModel so the generic root validator can read and change it.
 * The ids and dirtyAt pass straight through to the wrapped answer. The synchronised flag is kept
 * per user in the answer's synchFlags list, keyed by SyncHelper.currentUserId.
 */
package com.elrilix.whitelabel.synchelper.validator.root

import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.Synchronised
import com.elrilix.whitelabel.model.SynchronizedDbModel
import com.elrilix.whitelabel.synchelper.SyncHelper

data class AnswerSyncWrapper(val answer: Answer) : SynchronizedDbModel {

    override var _id: Long?
        get() = answer._id
        set(value) {
            answer._id = value
        }

    override var id: Long?
        get() = answer.id
        set(value) {
            answer.id = value
        }

    override var dirtyAt: Long?
        get() = answer.dirtyAt
        set(value) {
            answer.dirtyAt = value
        }

    override var synchronised: Boolean
        get() = answer.isMyChangesSynchronized(SyncHelper.currentUserId)
        set(synchronised) {
            SyncHelper.currentUserId.let { currentUserId ->
                val index = answer.synchFlags.indexOfFirst { it.userId == currentUserId }
                // When the current user has no flag yet, indexOfFirst returns -1, which fails the
                // range check, so a new Synchronised entry is appended; otherwise the existing
                // entry is updated in place.
                if (index in 0 until answer.synchFlags.size) {
                    answer.synchFlags[index].synchronised = synchronised
                } else {
                    answer.synchFlags += Synchronised(SyncHelper.currentUserId!!, synchronised)
                }
            }
        }
    /**
     * Answers never report as temporary and writes are ignored, so the temporary branch of
     * validateRootStatus is not taken for them.
     */
    override var temporary: Boolean
        get() = false
        set(v){

        }
}
