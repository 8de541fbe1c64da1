/*
 * Collects the records that five tables mark as dirty and merges them into one list of
 * Synchronization items. execute chains five private loaders with flatMap, so each query starts
 * only after the previous stage emits, and it appends each loader's converted rows to the list
 * built so far. Each loader runs its table's DIRTY_QUERY on the shared db and converts the rows
 * with convertTo.
 */
package com.elrilix.whitelabel.synchelper.db.dirty

import com.elrilix.whitelabel.db.AnswerTable
import com.elrilix.whitelabel.db.CorrectiveActionTable
import com.elrilix.whitelabel.db.ExAssignee2AnswerTable
import com.elrilix.whitelabel.db.InAssignee2AnswerTable
import com.elrilix.whitelabel.db.NoteTable
import com.elrilix.whitelabel.extensions.getOneListAsObservable
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.CorrectiveAction
import com.elrilix.whitelabel.model.ExAssignee2Answer
import com.elrilix.whitelabel.model.InAssignee2Answer
import com.elrilix.whitelabel.model.Note
import com.elrilix.whitelabel.synchelper.db.DBScanHelper
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.util.convertTo
import com.elrilix.whitelabel.util.UseCase
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import rx.Observable

/**
 * execute never reads the request argument, so callers may pass null.
 */
class LoadDirtyAnswerUseCase(val db: StorIOSQLite,
                             private val dbScanHelper: DBScanHelper): UseCase<Any?, Observable<List<Synchronization>>>{

    /**
     * Get Dirty entities
     */
    override fun execute(request: Any?): Observable<List<Synchronization>> {
        // The merged list keeps this order: internal assignees, external assignees, notes,
        // corrective actions, then answers. For example, 2 internal, 0 external and 3 notes give a
        // list of 5 after the notes step. If any loader completes without emitting, flatMap has
        // nothing to pass on, so the chain emits no list.
        return getDirtyInternalAssignees().flatMap { collected -> getDirtyExternalAssignees().flatMap { newest -> Observable.just(collected + newest) } }
                                          .flatMap { collected -> getDirtyNotes()                 .flatMap { newest -> Observable.just(collected + newest) } }
                                          .flatMap { collected -> getDirtyCorrectiveActions()     .flatMap { newest -> Observable.just(collected + newest) } }
                                          .flatMap { collected -> getDirtyAnswers()               .flatMap { newest -> Observable.just(collected + newest) } }
    }

    /**
     * All five loaders follow this same pattern and differ only in the model class and query.
     */
    private fun getDirtyInternalAssignees(): Observable<List<Synchronization>> {
        // Observable.just wraps the converted list, so each emission of the query becomes one
        // list.
        return db.getOneListAsObservable(InAssignee2Answer::class.java, InAssignee2AnswerTable.DIRTY_QUERY)
                .flatMap { (Observable.just(it.convertTo())) }
    }
    private fun getDirtyExternalAssignees(): Observable<List<Synchronization>> {
        return db.getOneListAsObservable(ExAssignee2Answer::class.java, ExAssignee2AnswerTable.DIRTY_QUERY)
                .flatMap { (Observable.just(it.convertTo())) }
    }
    private fun getDirtyNotes(): Observable<List<Synchronization>> {
        return db.getOneListAsObservable(Note::class.java, NoteTable.DIRTY_QUERY)
                .flatMap { (Observable.just(it.convertTo())) }
    }
    private fun getDirtyCorrectiveActions(): Observable<List<Synchronization>> {
        return db.getOneListAsObservable(CorrectiveAction::class.java, CorrectiveActionTable.DIRTY_QUERY)
                .flatMap { (Observable.just(it.convertTo())) }
    }
    private fun getDirtyAnswers(): Observable<List<Synchronization>> {
        return db.getOneListAsObservable(Answer::class.java, AnswerTable.DIRTY_QUERY)
                .flatMap { (Observable.just(it.convertTo())) }
    }

}
