/*
 * Maps an Answer to an Observable that loads its external-assignee rows from the view model's
 * database, stores them on the view model's answer and emits that answer.
 */
package com.elrilix.whitelabel.viewmodel.observation

import com.elrilix.whitelabel.db.ExAssignee2AnswerTable
import com.elrilix.whitelabel.extensions.getOneListAsObservable
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.ExAssignee2Answer
import rx.Observable
import rx.functions.Func1

/**
 * Attaches the external assignees of the answer to the view model's answer.
 */
internal class QuestionCardViewModelReloadAnswerClosure2(
        private val viewModel: QuestionCardViewModel
) : Func1<Answer, Observable<Answer>> {
    override fun call(answer: Answer): Observable<Answer> {
        // The incoming answer only supplies the _id and id for the query, and its own fields stay
        // untouched.
        return viewModel.db.getOneListAsObservable(ExAssignee2Answer::class.java, ExAssignee2AnswerTable.answerNotDeletedQuery(answer._id, answer.id))
                .map { it: List<ExAssignee2Answer> ->
                    viewModel.questionAnswer.answer.externalAssignes = it
                    // Later steps receive the view model's answer, which now holds both assignee
                    // lists if the internal step ran first.
                    viewModel.questionAnswer.answer
                }
    }
}
