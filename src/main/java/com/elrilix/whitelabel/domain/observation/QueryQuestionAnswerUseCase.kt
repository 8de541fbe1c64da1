/*
 * Builds one row per question and answer for an observation. The code loads the stored answers and
 * lets LinkAssigneeToAnswersUseCase attach assignees to them. It then takes questions from either
 * a given id list or a category and project query, and loads the notes and corrective actions for
 * those answers. Questions may be re-sorted by their order within the observation's category. Each
 * question then yields one row per stored answer, or a single row with an unsaved placeholder
 * answer. Every read goes through getListBlocking.
 */
package com.elrilix.whitelabel.domain.observation

import com.elrilix.whitelabel.db.AnswerTable
import com.elrilix.whitelabel.db.CorrectiveActionTable
import com.elrilix.whitelabel.db.NoteTable
import com.elrilix.whitelabel.db.QuestionTable
import com.elrilix.whitelabel.domain.assign.LinkAssigneeToAnswersUseCase
import com.elrilix.whitelabel.domain.base.BaseUseCaseWithResult
import com.elrilix.whitelabel.extensions.age
import com.elrilix.whitelabel.extensions.getListBlocking
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.AnswerValue
import com.elrilix.whitelabel.model.Category
import com.elrilix.whitelabel.model.ClientAppQuestionCategory
import com.elrilix.whitelabel.model.CorrectiveAction
import com.elrilix.whitelabel.model.Note
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.model.Question
import com.elrilix.whitelabel.model.QuestionAnswer
import com.elrilix.whitelabel.util.AccountManager
import com.elrilix.whitelabel.util.LocationService
import com.elrilix.whitelabel.util.uniqueClientKey
import com.google.gson.Gson
import com.pushtorefresh.storio.sqlite.StorIOSQLite

/**
 * Returns the list of QuestionAnswers for the observation, with an empty answer for each unanswered question
 */
class QueryQuestionAnswerUseCase(
        val db: StorIOSQLite,
        val locationService: LocationService,
        val accountManager: AccountManager,
        val observation: Observation,
        val category: Category,
        val projectId: Long,
        private val observationQuestions: List<Long>?
) : BaseUseCaseWithResult<List<QuestionAnswer>>() {
    companion object{
        /**
         * Builds an unsaved answer with value NA. It is stamped with the current user id (null
         * when signed out), the current time and a fresh uniqueClientKey. All four location fields
         * are null when no location is known.
         */
        fun generateEmptyAnswer(
                localObservationId: Long,
                questionId: Long,
                locationService: LocationService,
                accountManager: AccountManager
        ): Answer{
            val location = locationService.currentLocation.value
            return Answer(
                    null,
                    null,
                    accountManager.user?.id,
                    System.currentTimeMillis(),
                    AnswerValue.NA,
                    localObservationId,
                    1,
                    questionId,
                    0L,
                    null,
                    uniqueClientKey(),
                    location?.latitude,
                    location?.longitude,
                    location?.accuracy?.toDouble(),
                    location?.age()
            )
        }
    }

    override fun run(): List<QuestionAnswer> {
        // Answers are looked up by both the local and the remote id of the observation.
        val answers = db.getListBlocking(Answer::class.java, AnswerTable.observationQuery(observation._id, observation.id))
        LinkAssigneeToAnswersUseCase(db, answers).run()
        // A null or an empty observationQuestions list both fall through to the category query.
        // That query also receives the external question ids of the answers already loaded, and it
        // throws if category.id is null.
        val questions = if (observationQuestions != null && observationQuestions.isNotEmpty()) {
            db.getListBlocking(Question::class.java, QuestionTable.questionsQueryByList(observationQuestions))
        } else {
            db.getListBlocking(Question::class.java, QuestionTable.questionsQuery(category.id!!, projectId, answers.map { it.externalQuestionId }))
        }
        // Holds each answer's local _id, which must be non-null. Answers without a remote id are
        // left out of the second list.
        val localObservationIds = answers.map { it._id!! }
        val externalQuestionIds = answers.filter { it.id != null }.map { it.id!! }
        val allNotes = db.getListBlocking(Note::class.java, NoteTable.answerQuery(localObservationIds, externalQuestionIds))
        val correctiveActions = db.getListBlocking(CorrectiveAction::class.java, CorrectiveActionTable.answerQuery(localObservationIds, externalQuestionIds))

        // The sort key comes from the observation's own category, not from the category parameter.
        val categoryId = observation.category.id

        val orderedQuestions = ArrayList<Question>()
        orderedQuestions.addAll(questions)
        // Questions in a custom category are sorted by their order within that category
        if (
                !questions.isNullOrEmpty() && categoryId != null
                && questions[0].customCategoryIds != null
                && questions[0].customCategoryIds!!.contains(categoryId)
        ) {
            // Whether to sort is decided only from the first question's customCategoryIds. Each
            // key starts as the question's plain order and is replaced by the order of its entry
            // for categoryId, or 0 if that entry has no order. If several entries match, the last
            // one wins. Example: q1 has order 5 and an entry with order 2, and q2 has order 3 with
            // no entry, so the keys are 2 and 3 and q1 comes first.
            orderedQuestions.sortWith { q1, q2 ->
                var q1m = q1.order
                var q2m = q2.order
                if (q1.clientAppQuestionCategoryListJson != null) {
                    // The JSON is parsed again on every comparison. An entry with a null category
                    // makes the check below throw.
                    val clientAppQuestionCategories = Gson().fromJson(q1.clientAppQuestionCategoryListJson, Array<ClientAppQuestionCategory>::class.java)
                    if (clientAppQuestionCategories != null) {
                        for (cc in clientAppQuestionCategories) {
                            if (cc.category!! == categoryId) {
                                if (cc.order != null) {
                                    q1m = cc.order!!
                                } else {
                                    q1m = 0
                                }
                            }
                        }
                    }
                }

                if (q2.clientAppQuestionCategoryListJson != null) {
                    val clientAppQuestionCategories = Gson().fromJson(q2.clientAppQuestionCategoryListJson, Array<ClientAppQuestionCategory>::class.java)
                    if (clientAppQuestionCategories != null) {
                        for (cc in clientAppQuestionCategories) {
                            if (cc.category!! == categoryId) {
                                if (cc.order != null) {
                                    q2m = cc.order!!
                                } else {
                                    q2m = 0
                                }
                            }
                        }
                    }
                }

                // Sorts ascending. The sort is stable, so questions with equal keys keep the order
                // in which they were loaded.
                q1m.compareTo(q2m)
            }
        }

        val questionAnswers = ArrayList<QuestionAnswer>()
        for (question in orderedQuestions) {
            // Used below to hide other users' hidden notes and corrective actions. It is null when
            // no user is signed in.
            val userId: Long? = accountManager.user?.id
            val filteredAnswers = answers.filter { it.externalQuestionId == question.id }
            if (filteredAnswers.isNotEmpty()) {
                for (answer in filteredAnswers) {
                    val notes = allNotes.filter {
                        (it.answerId != null && it.answerId == answer._id)
                                || (it.externalAnswerId != null && it.externalAnswerId == answer.id)
                    }.filterNot {
                        // A note is dropped only when isVisible is explicitly false and its author
                        // is not the current user. A null isVisible keeps the note, and a note
                        // with no author is dropped when hidden unless userId is also null.
                        it.author?.id != userId && it.isVisible == false
                    }
                    // Corrective actions are matched to the answer by local or remote answer id
                    // and follow the same visibility rule as notes.
                    val ca = correctiveActions.filter {
                        (it.answerId != null && it.answerId == answer._id)
                                || (it.externalAnswerId != null && it.externalAnswerId == answer.id)
                    }.filterNot {
                        it.author?.id != userId && it.isVisible == false
                    }
                    // This throws when no user is signed in, even though userId above allows null.
                    questionAnswers.add(QuestionAnswer(
                            user = accountManager.user!!,
                            question = question,
                            answer = answer,
                            notes = notes,
                            correctiveActions = ca
                    ))
                }
            } else {
                // The placeholder requires non-null observation._id and question.id. It is
                // returned without being stored.
                questionAnswers.add(QuestionAnswer(
                        user = accountManager.user!!,
                        question = question,
                        answer = generateEmptyAnswer(
                                localObservationId = observation._id!!,
                                questionId = question.id!!,
                                locationService = locationService,
                                accountManager = accountManager
                        ),
                        notes = emptyList(),
                        correctiveActions = emptyList()
                ))
            }
        }

        // Rows follow the question order, and a question with several answers gives several
        // consecutive rows in the order the answers were loaded.
        return questionAnswers
    }
}
