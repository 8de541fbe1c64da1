/*
 * Fetches every page of assigned answers and, for each page, stores the answers and then, one
 * after another, their notes, corrective actions, photos, internal assignee relations and external
 * assignees. getAllPages drives the paging from manager.getPageNumber(cls) and calls the inner
 * function with each page number. Each flatMap step writes one kind of child and maps back to the
 * same PagedList, so every step works on the same answer objects. After the whole chain, the id of
 * the page's newest answer is saved under keyLastAnswer in shared preferences.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.db.InAssignee2AnswerTable
import com.elrilix.whitelabel.extensions.getListBlocking
import com.elrilix.whitelabel.extensions.putListAsObservable
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.CorrectiveAction
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.ImageOwnerType
import com.elrilix.whitelabel.model.InAssignee2Answer
import com.elrilix.whitelabel.model.Note
import com.elrilix.whitelabel.model.PagedList
import rx.Observable
import rx.functions.Func1
import kotlin.reflect.KClass

internal class FetchDataManagerFetchAnswerAssignedClosure(private val manager: FetchDataManager,
                        private val cls: KClass<*>,
                        private val keyLastAnswer: String): Func1<Answer, Observable<Unit>> {

    override fun call(lastAnswer: Answer?) = manager.service.getAllPages(
            manager.getPageNumber(cls),
            // Loads one page of assigned answers and stores them together with their children
            object : (Int) -> Observable<PagedList<Answer>> {
                override fun invoke(pageNum: Int): Observable<PagedList<Answer>> {
                    // Every page request passes the same lastAnswer?.updatedAt, which is null when
                    // call got no answer; manager.onPageLoaded records the page number for cls
                    // once that page has arrived.
                    return manager.service.getAssignedAnswers(pageNum, lastAnswer?.updatedAt).flatMap { page ->
                        manager.onPageLoaded(cls, pageNum)
                        // the photos' owner type is the client's own (not in the JSON): the page's put hashes each answer with them
                        page.results.forEach { answer -> answer.photos.forEach { it.ownerType = ImageOwnerType.ANSWER } }

                        // The answers are written before any child list, and the steps below read
                        // answer._id from these same objects to link notes, actions, photos and
                        // relations to them.
                        manager.dbWritePage(page)
                    }.flatMap { page ->
                        val notes = ArrayList<Note>()
                        page.results.forEach {  answer ->
                            answer.notes.forEach { note ->
                                note.answerId = answer._id
                                // answerId takes the local _id and externalAnswerId the server id,
                                // so each note is tied to its answer under both keys.
                                note.externalAnswerId = answer.id
                            }

                            notes.addAll(answer.notes)
                        }

                        // Mapping the PutResults back to page keeps the same PagedList flowing
                        // into the next step.
                        manager.db.putListAsObservable(notes).map(FetchDataManagerFetchAnswerAssignedClosure1x1x2x2(page))
                    }.flatMap { page ->
                        val actions = ArrayList<CorrectiveAction>()
                        page.results.forEach { answer ->
                            answer.correctiveActions.forEach { action ->
                                action.answerId = answer._id
                                action.externalAnswerId = answer.id
                            }

                            actions.addAll(answer.correctiveActions)
                        }

                        manager.db.putListAsObservable(actions).map(FetchDataManagerFetchAnswerAssignedClosure1x1x3x2(page))
                    }.flatMap { page ->
                        val photos = ArrayList<Image>()
                        page.results.forEach { answer ->
                            answer.photos.forEach { photo ->
                                manager.setImageFilenameIfExist(photo)
                                photo.ownerType = ImageOwnerType.ANSWER
                                // Photos are owned through the answer's local _id only, while
                                // notes and actions also keep the server id.
                                photo.ownerId = answer._id
                            }

                            photos.addAll(answer.photos)
                        }

                        manager.db.putListAsObservable(photos).map(FetchDataManagerFetchAnswerAssignedClosure1x1x4x2(page))
                    }.flatMap { page ->
                        val existentAnswers = page.results.filter { it.id != null }.map { it.id!! }

                        // Get current InAssignee2Answer table relations
                        val currentRelations = manager.db.getListBlocking(
                                InAssignee2Answer::class.java,
                                InAssignee2AnswerTable.answerQuery(emptyList(), existentAnswers))

                        // Relations are matched against stored rows by server answer id and user.
                        // For example, a stored row with _id 7 for answer 42 and user u1 gives an
                        // incoming relation for 42/u1 the _id 7, so it carries the stored row's
                        // identity.
                        val relations = page.results.flatMap { answer ->
                            // Check for existing rows and if overwrite != null, use its _id instead of new _id
                            answer.internalAssignes.forEach {  relation ->
                                val overwrite = currentRelations.find {
                                    it.answerId == answer.id && it.user == relation.user
                                }

                                if(overwrite != null)
                                    relation._id = overwrite._id

                                relation.answerId = answer.id
                                relation.localAnswerId = answer._id
                            }

                            // The same relation objects, now filled in, are flattened into one
                            // list for the whole page.
                            answer.internalAssignes
                        }

                        manager.db.putListAsObservable(relations).map(FetchDataManagerFetchAnswerAssignedClosure1x1x5x2(page))
                    }
                    .flatMap(FetchDataManagerFetchAnswerAssignedClosure1x1x6(manager))
                    .doOnNext{ page ->
                        val highestUpdatedAt = page.results.sortedWith(FetchDataManagerFetchAnswerAssignedSpecialInlinedSortedByDescendingClosure1x1x7x1()).firstOrNull()?.id ?: -1L
                        // Stores the id of the answer with the newest updatedAt, or -1 when the
                        // page has no answers; each page overwrites the previous value, and apply
                        // writes it asynchronously.
                        manager.sharedPrefs.edit().putLong(keyLastAnswer, highestUpdatedAt).apply()
                    }
                }
            }
    )
}
