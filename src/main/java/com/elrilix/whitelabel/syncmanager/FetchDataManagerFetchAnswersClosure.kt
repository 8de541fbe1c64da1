/*
 * Downloads answers changed since a given newest answer, one page at a time, and stores each page
 * together with its notes, corrective actions, photos and assignee links. For each page, the chain
 * runs strictly in order. First it tags the photos. Then it records the page against cls and
 * writes the page itself. Next it writes each child list after stamping it with its parent
 * answer's local _id and server id. A final flatMap step follows. Last, it saves in shared
 * preferences, under keyLastAnswer, the id of the first answer in the page's sorted results, or -1
 * if the page is empty.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.db.InAssignee2AnswerTable
import com.elrilix.whitelabel.extensions.getListBlocking
import com.elrilix.whitelabel.extensions.putListAsObservable
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.ImageOwnerType
import com.elrilix.whitelabel.model.InAssignee2Answer
import com.elrilix.whitelabel.model.PagedList
import kotlin.reflect.KClass
import rx.Observable
import rx.functions.Func1

/**
 * Used as a Func1 that takes the newest stored answer, or null when none is known. keyLastAnswer
 * is the preference key that receives the page's top answer id.
 */
internal class FetchDataManagerFetchAnswersClosure(
        val manager: FetchDataManager,
        val cls: KClass<*>,
        val keyLastAnswer: String) : Func1<Answer?, Observable<Unit>> {
    /**
     * Paging resumes from the page number saved for cls. Each page number is handed to the
     * anonymous AnswerPageFetcher's invoke.
     */
    override fun call(newest: Answer?): Observable<Unit> = manager.service.getAllPages(manager.getPageNumber(cls), object : AnswerPageFetcher(this) {

        override fun invoke(pageNumber: Int): Observable<PagedList<Answer>> {
            // With a null newest, no updatedAt bound is passed, so the server is asked without
            // that filter.
            return manager.service.getAnswers(pageNumber, newest?.updatedAt)
                    // the photos' owner type is the client's own (not in the JSON): the page's put hashes each answer with them
                    .doOnNext { it.results.forEach { answer -> answer.photos.forEach { it.ownerType = ImageOwnerType.ANSWER } } }
                    .flatMap { manager.onPageLoaded(cls, pageNumber); manager.dbWritePage(it) }
                    .flatMap {
                        // Flattens the notes of every answer on the page into one list. When no
                        // answer has notes, an empty list is put.
                        manager.db.putListAsObservable(it.results.flatMap { answer ->
                            answer.notes.forEach {
                                // Each note keeps both the local _id and the server id of its
                                // answer.
                                it.answerId = answer._id
                                it.externalAnswerId = answer.id
                            }
                            answer.notes
                        })
                                .map(FetchDataManagerFetchAnswersClosure1x1x2x2(it))
                    }
                    .flatMap {
                        manager.db.putListAsObservable(it.results.flatMap { answer ->
                            answer.correctiveActions.forEach {
                                it.answerId = answer._id
                                it.externalAnswerId = answer.id
                            }
                            answer.correctiveActions
                        })
                                .map(FetchDataManagerFetchAnswersClosure1x1x3x2(it))
                    }
                    .flatMap {
                        manager.db.putListAsObservable(it.results.flatMap { answer ->
                            answer.photos.forEach {
                                // The owner type is set again here together with the owner's local
                                // _id, so each stored photo points at its answer row.
                                manager.setImageFilenameIfExist(it)
                                it.ownerType = ImageOwnerType.ANSWER
                                it.ownerId = answer._id
                            }
                            answer.photos
                        })
                                .map(FetchDataManagerFetchAnswersClosure1x1x4x2(it))
                    }
                    .flatMap {
                        // Assignees already stored for these answers, so that their local ids are kept
                        val internalAssignes = it.results
                                .filter { it.id != null }
                                .map { it.id!! }
                                .let { answerIds ->
                                    manager.db.getListBlocking(InAssignee2Answer::class.java, InAssignee2AnswerTable.answerQuery(emptyList(), answerIds))
                                }
                        // A link from the server reuses the local _id of a stored link when both
                        // have the same answer server id and user. For example, a stored row with
                        // answerId 42, user U and _id 7 gives the incoming link for answer 42 and
                        // user U the _id 7. Without a match, the parsed _id stays as it is.
                        manager.db.putListAsObservable(it.results.flatMap { answer ->
                            answer.internalAssignes.forEach { assigneeAnswer ->
                                val assignee = internalAssignes.firstOrNull {
                                    it.answerId == answer.id && it.user == assigneeAnswer.user
                                }
                                if (assignee != null) {
                                    assigneeAnswer._id = assignee._id
                                }
                                // Both ids are set whether or not a stored match was found.
                                assigneeAnswer.answerId = answer.id
                                assigneeAnswer.localAnswerId = answer._id
                            }
                            answer.internalAssignes
                        })
                                .map(FetchDataManagerFetchAnswersClosure1x1x5x2(it))
                    }
                    .flatMap(FetchDataManagerFetchAnswersClosure1x1x6(this))
                    .doOnNext {
                        // Remember the id of the newest answer of the page
                        manager.sharedPrefs.edit().putLong(keyLastAnswer, it.results.sortedWith(FetchDataManagerFetchAnswersSpecialInlinedSortedByDescendingClosure1x1x7x1()).firstOrNull()?.id ?: -1).apply()
                    }
        }
    })
}
