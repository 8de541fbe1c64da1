/*
 * Gathers the locally changed observation notes and observations that still need syncing into one
 * list of Synchronization items. Notes are queried first. For each note list emitted, the
 * observation query is subscribed and its items are appended after the notes. Notes go straight
 * through convertTo, while observations are filtered and built one by one through DBScanHelper.
 */
package com.elrilix.whitelabel.synchelper.db.dirty

import com.elrilix.whitelabel.db.ObservationNoteTable
import com.elrilix.whitelabel.db.ObservationTable
import com.elrilix.whitelabel.extensions.getOneListAsObservable
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.model.ObservationNote
import com.elrilix.whitelabel.synchelper.db.DBScanHelper
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.util.convertTo
import com.elrilix.whitelabel.util.UseCase
import com.pushtorefresh.storio.sqlite.StorIOSQLite

import rx.Observable

class LoadDirtyObservationUseCase(val db: StorIOSQLite, private val dbScanHelper: DBScanHelper) : UseCase<Any, Observable<List<Synchronization>>>
{
    /**
     * The request argument is ignored. For one note n1 and two kept observations o1 and o2, the
     * emitted list is [n1, o1, o2].
     */
    override fun execute(request: Any): Observable<List<Synchronization>>
    {
        return getDirtyObservationNotes().flatMap { notes ->
            getDirtyObservations().flatMap { observations ->
                Observable.just(notes + observations)
            }
        }
    }

    private fun getDirtyObservationNotes(): Observable<List<Synchronization>>
    {
        return db.getOneListAsObservable(ObservationNote::class.java, ObservationNoteTable.DIRTY_QUERY).flatMap { notes ->
            Observable.just(notes.convertTo())
        }
    }

    private fun getDirtyObservations(): Observable<List<Synchronization>>
    {
        return db.getOneListAsObservable(Observation::class.java, ObservationTable.DIRTY_QUERY).flatMap { observations ->
            val synchList = mutableListOf<Synchronization>()
            // Temporary observations are left out, and so is any observation for which
            // getObservationWithTitle returns null. The result can therefore be shorter than the
            // query result, or empty.
            observations.forEach { observation ->
                if(!observation.temporary)
                {
                    val scan = dbScanHelper.getObservationWithTitle(observation)
                    if(scan != null)
                    {
                        synchList.add(scan)
                    }
                }
            }
            Observable.just(synchList)
        }
    }
}
