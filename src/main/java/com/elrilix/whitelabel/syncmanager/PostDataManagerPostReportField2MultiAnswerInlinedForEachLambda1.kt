/*
 * Maps each emitted multi-answer to PostDataManager.update for the captured parent, passing the
 * emitted answer's id.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.ReportField2MultiAnswer

import rx.Observable
import rx.functions.Func1

internal class PostDataManagerPostReportField2MultiAnswerInlinedForEachLambda1(private val parentAnswer: ReportField2MultiAnswer,
                                                                                    private val manager: PostDataManager) : Func1<ReportField2MultiAnswer, Observable<out ReportField2MultiAnswer>> {
    /**
     * The last argument is null, whereas the note variants pass updatedAt, so no timestamp is
     * forwarded here.
     */
    override fun call(answer: ReportField2MultiAnswer): Observable<out ReportField2MultiAnswer> = manager.update(parentAnswer, ReportField2MultiAnswer::class.java, answer.id, null)
}
