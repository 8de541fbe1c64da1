/*
 * Rx Action0 callback that removes the captured parent multi-answer from the manager's posting
 * tracker, keyed by the ReportField2MultiAnswerTable companion; it takes no input and returns
 * nothing.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.db.ReportField2MultiAnswerTable
import com.elrilix.whitelabel.model.ReportField2MultiAnswer

import rx.functions.Action0

internal class PostDataManagerPostReportField2MultiAnswerInlinedForEachLambda2(private val parentAnswer: ReportField2MultiAnswer,
                                                                               private val manager: PostDataManager) : Action0 {
    override fun call() {
        manager.postingTracker.removePosting(parentAnswer, ReportField2MultiAnswerTable.Companion)
    }
}
