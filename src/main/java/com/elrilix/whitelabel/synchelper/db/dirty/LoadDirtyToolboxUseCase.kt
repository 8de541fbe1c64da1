/*
 * Builds the list of locally changed toolbox notes and toolbox talks that are waiting to sync, as
 * Synchronization items. Notes are queried first. Inside flatMap, the talk query runs for every
 * note list emitted, and its results are appended after the notes. Notes go straight through
 * convertTo, while talks are filtered and built through DBScanHelper.
 */
package com.elrilix.whitelabel.synchelper.db.dirty

import com.elrilix.whitelabel.db.ToolboxNoteTable
import com.elrilix.whitelabel.db.ToolboxTalkTable
import com.elrilix.whitelabel.extensions.getOneListAsObservable
import com.elrilix.whitelabel.model.ToolboxNote
import com.elrilix.whitelabel.model.ToolboxTalk
import com.elrilix.whitelabel.synchelper.db.DBScanHelper
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.util.convertTo
import com.elrilix.whitelabel.util.UseCase
import com.pushtorefresh.storio.sqlite.StorIOSQLite

import rx.Observable

class LoadDirtyToolboxUseCase(val db: StorIOSQLite, private val dbScanHelper: DBScanHelper) : UseCase<Any, Observable<List<Synchronization>>>
{
    /**
     * The request argument is ignored, and note items always come before talk items in the emitted
     * list.
     */
    override fun execute(request: Any): Observable<List<Synchronization>>
    {
        return getDirtyToolboxNotes().flatMap { notes ->
            getDirtyToolboxTalks().flatMap { talks ->
                Observable.just(notes + talks)
            }
        }
    }

    private fun getDirtyToolboxNotes(): Observable<List<Synchronization>>
    {
        return db.getOneListAsObservable(ToolboxNote::class.java, ToolboxNoteTable.DIRTY_QUERY).flatMap { notes ->
            Observable.just(notes.convertTo())
        }
    }

    private fun getDirtyToolboxTalks(): Observable<List<Synchronization>>
    {
        return db.getOneListAsObservable(ToolboxTalk::class.java, ToolboxTalkTable.DIRTY_QUERY).flatMap { talks ->
            val synch = mutableListOf<Synchronization>()
            // Temporary talks are skipped, and a talk is also dropped when getToolboxTalkWithTitle
            // returns null. For example, three dirty talks with one temporary yield at most two
            // talk items.
            talks.forEach { talk ->
                if(!talk.temporary)
                {
                    val dbScan = dbScanHelper.getToolboxTalkWithTitle(talk)
                    if(dbScan != null)
                    {
                        synch.add(dbScan)
                    }
                }
            }

            Observable.just(synch.toList())
        }
    }
}
