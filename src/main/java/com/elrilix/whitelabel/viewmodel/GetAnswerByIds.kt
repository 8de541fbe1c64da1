package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.db.CommonColumns
import com.elrilix.whitelabel.domain.assign.LinkAssigneeToAnswersUseCase
import com.elrilix.whitelabel.extensions.getListAsObservable
import com.elrilix.whitelabel.model.Answer
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import com.pushtorefresh.storio.sqlite.queries.Query
import rx.Observable

/**
 * The stored answers with the given server ids, local unsynced ones included, in the order of the ids.
 * Ids without a local answer are skipped. The answers carry their assignees (the caller tells assigned issues by them).
 */
fun getAnswerByIds(db: StorIOSQLite, answerIds: List<Long>, unsyncedQuery: Query): Observable<List<Answer>> =
        db.getListAsObservable(
                Answer::class.java,
                Query.builder()
                        .table(unsyncedQuery.table())
                        .where("(${unsyncedQuery.where()}) OR ${CommonColumns.EXTERNAL_ID} IN (${answerIds.joinToString(",")})")
                        .whereArgs(*unsyncedQuery.whereArgs().toTypedArray())
                        .build()
        )
                .map { answers -> answerIds.mapNotNull { id -> answers.firstOrNull { it.id == id } }.also { LinkAssigneeToAnswersUseCase(db, it).run() } }
