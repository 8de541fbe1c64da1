/*
 * Action that, when invoked, removes the captured signature from the manager's posting tracker
 * under SignatureTable, as the report and sketch actions do for their own tables.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.db.SignatureTable
import com.elrilix.whitelabel.model.Signature
import rx.functions.Action0

internal class PostDataManagerPostSignaturesInlinedForEachLambda3(
        private val signature: Signature,
        private val manager: PostDataManager
): Action0 {
    override fun call() {
        manager.postingTracker.removePosting(signature, SignatureTable)
    }
}
