/*
 * Stores the external assignees of one page of answers and the external contacts they point to,
 * then hands the same page on. It reads the stored ExAssignee2Answer rows for the page's answer
 * ids and all stored ExternalUser rows with blocking queries. It reuses their _id values for
 * matching relations and contacts and fills in each relation's answer ids and userId. Relations
 * are written as an observable put, and the collected contacts are written with a blocking put in
 * doOnNext after that put emits.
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

internal class FetchDataManagerFetchAnswersClosure1x1x6(private val parent: AnswerPageFetcher): Func1<PagedList<Answer>, Observable<PagedList<Answer>>> {
    override fun call(page: PagedList<Answer>): Observable<PagedList<Answer>> {
        // Answers without a server id are left out of the lookup.
        val answerIds = page.results.filter { it.id != null }.map { it.id!! }

        // Get current ExAssignee2Answer table relations
        val currentRelations = parent.parent.manager.db.getListBlocking(
                                                ExAssignee2Answer::class.java,
                                                ExAssignee2AnswerTable.answerQuery(emptyList(), answerIds))

        // All stored users are loaded once per page, so each contact is checked against the list
        // in memory.
        val existingUsers = parent.parent.manager.db.getListBlocking(
                                    ExternalUser::class.java,
                                    ExternalUserTable.ALL_QUERY)
        // Contacts gathered from every answer on the page, written after the relations.
        val toWrite = ArrayList<ExternalUser>()

        val relations = page.results.flatMap { answer ->
                            // Check for existing rows and if overwrite != null, use its _id instead of new _id
            answer.externalAssignes.forEach {  relation ->
                val overwrite = currentRelations.find {
                    // A stored relation matches on server answer id and the contact's id; a
                    // relation without a contact compares against a null id.
                    it.answerId == answer.id && it.userId == relation.externalContact?.id
                }

                if(overwrite != null)
                    relation._id = overwrite._id

                relation.answerId = answer.id
                relation.localAnswerId = answer._id

                // This is an external contact. Save to DB.
                relation.userId = relation.externalContact?.id
                // contains uses ExternalUser equality, so the same contact appearing under several
                // answers is queued once per page.
                if(relation.externalContact != null && !toWrite.contains(relation.externalContact)) {
                    // A stored user matching either the id or the email lends its _id to the
                    // incoming contact.
                    val dupe = existingUsers.find { it.id == relation.externalContact!!.id || it.email == relation.externalContact!!.email }

                    if(dupe != null)
                        relation.externalContact!!._id = dupe._id

                    toWrite.add(relation.externalContact!!)
                }
            }

            answer.externalAssignes
        }

        // The page is emitted only after the relation put, and the contacts are written only when
        // at least one was collected.
        return parent.parent.manager.db.putListAsObservable(relations).map { page }.doOnNext {
            if(!toWrite.isEmpty())
                parent.parent.manager.db.putListBlocking(toWrite)
        }
    }
}
