/*
 * Maps a reloaded Answer to an Observable: it first copies the answer's value into the view
 * model's questionAnswer, then loads internal-assignee rows and emits the view model's answer with
 * them attached.
 */
package com.elrilix.whitelabel.viewmodel.observation

import com.elrilix.whitelabel.db.InAssignee2AnswerTable
import com.elrilix.whitelabel.extensions.getOneListAsObservable
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.InAssignee2Answer
import rx.Observable
import rx.functions.Func1

/**
 * Copies the reloaded answer value into the view model and attaches the internal assignees.
 */
internal class QuestionCardViewModelReloadAnswerClosure(
        internal val viewModel: QuestionCardViewModel
) : Func1<Answer, Observable<Answer>> {
    override fun call(answer: Answer): Observable<Answer> {
        // The state and the nested answer value both take the reloaded value, so they agree before
        // the query runs.
        viewModel.questionAnswer.state = answer.answer
        viewModel.questionAnswer.answer.answer = answer.answer
        // The query is keyed on the incoming answer's _id and id, not on the view model's answer.
        return viewModel.db.getOneListAsObservable(InAssignee2Answer::class.java, InAssignee2AnswerTable.answerNotDeletedQuery(answer._id, answer.id))
                .map { it: List<InAssignee2Answer> ->
                    viewModel.questionAnswer.answer.internalAssignes = it
                    // The emitted object is the view model's own answer, not the incoming one.
                    viewModel.questionAnswer.answer
                }
    }
}
