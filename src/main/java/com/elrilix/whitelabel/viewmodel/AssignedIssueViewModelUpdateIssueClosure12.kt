/*
 * Success callback for a StorIO put of notes that receives the put results and ignores them.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.model.Note
import com.pushtorefresh.storio.sqlite.operations.put.PutResults

import rx.functions.Action1

internal object AssignedIssueViewModelUpdateIssueClosure12 : Action1<PutResults<Note>> {
    override fun call(p1: PutResults<Note>) {
        // nothing to do here
    }
}
