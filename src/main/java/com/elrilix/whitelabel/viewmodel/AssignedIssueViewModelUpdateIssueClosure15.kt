/*
 * Success callback for a StorIO put of corrective actions that receives the put results and
 * ignores them.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.model.CorrectiveAction
import com.pushtorefresh.storio.sqlite.operations.put.PutResults

import rx.functions.Action1

internal object AssignedIssueViewModelUpdateIssueClosure15 : Action1<PutResults<CorrectiveAction>> {
    override fun call(p1: PutResults<CorrectiveAction>) {
        // nothing to do here
    }
}
