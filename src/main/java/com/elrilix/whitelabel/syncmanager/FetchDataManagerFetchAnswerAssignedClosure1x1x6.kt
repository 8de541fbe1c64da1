/*
 * Prepares a fetched page of answers for storage: each external assignee gets its answer's server
 * and local ids and its contact's id, and takes the local _id of a matching stored link or user.
 * The assignees are then written, and the returned Observable emits the same page after also
 * writing the collected contacts.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.db.ExAssignee2AnswerTable
import com.elrilix.whitelabel.db.ExternalUserTable
import com.elrilix.whitelabel.extensions.getListBlocking
import com.elrilix.whitelabel.extensions.putListAsObservable
import com.elrilix.whitelabel.extensions.putListBlocking
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.ExAssignee2Answer
import com.elrilix.whitelabel.model.ExternalUser
import com.elrilix.whitelabel.model.PagedList

import rx.Observable
import rx.functions.Func1

internal  class FetchDataManagerFetchAnswerAssignedClosure1x1x6(private val fetchDataManager : FetchDataManager) : Func1<PagedList<Answer>, Observable<PagedList<Answer>>> {
    override fun call(page: PagedList<Answer>): Observable<PagedList<Answer>> {
        val internal = ArrayList<Answer>()
        // Only answers with a server id feed the lookup ids; those without one are still processed
        // below.
        for (element in page.results) {
            if (element.id != null) {
                internal.add(element)
            }
        }
        val answerIds = ArrayList<Long>(internal.size)
        for (x in internal)  {
            answerIds.add(x.id!!)
        }
        val localAnswerIds = emptyList<Long>()

        // Both reads block and run when call is invoked, not on subscription.
        val getAllExisting =  fetchDataManager.db.getListBlocking(ExAssignee2Answer::class.java, ExAssignee2AnswerTable.answerQuery(localAnswerIds, answerIds))
        val existingUsers = fetchDataManager.db.getListBlocking(ExternalUser::class.java, ExternalUserTable.ALL_QUERY)
        val externals = ArrayList<ExternalUser>()
        val db = fetchDataManager.db

        val flatAssignees = ArrayList<ExAssignee2Answer>()

        // Reuse local ids of already stored assignees and external users so the writes update existing rows
        for (item in page.results) {
            val externalAssignes = item.externalAssignes
            externalAssignes.forEach { assignee ->
                val existing = getAllExisting.firstOrNull {
                    // A stored link matches only when both answer id and user id agree; the first
                    // match's _id is reused.
                    it.answerId == item.id && it.userId == assignee.externalContact?.id
                }
                existing?.let {
                    assignee._id = it._id
                }
                assignee.answerId = item.id
                assignee.localAnswerId = item._id

                assignee.userId = assignee.externalContact?.id

                assignee.externalContact?.let { contact ->
                    if (!externals.contains(contact)) {
                        // A stored user matches by server id or by email; each contact enters
                        // externals once, as judged by contains.
                        val firstOrNull =  existingUsers.firstOrNull {
                            it.id == contact.id || it.email == contact.email
                        }
                        firstOrNull?.let{
                            contact._id = it._id
                        }
                        externals.add(contact)
                    }
                }
            }
            flatAssignees.addAll(externalAssignes)
        }
        return db.putListAsObservable(flatAssignees)
                .map { page }
                .doOnNext {
                    if (externals.isNotEmpty()) {
                        fetchDataManager.db.putListBlocking(externals)
                    }
                }
    }
}
