/*
 * Builds the ordered sync list for one Answer: the answer itself plus its images, notes,
 * corrective actions and internal and external assignees, which the base-class steps gather. Each
 * flatMap step gets the list built so far and returns it extended. The call order decides which
 * children are fetched, and the last step sets the output order by type.
 */
package com.elrilix.whitelabel.synchelper.db.root

import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.DirtyStateDbModel
import com.elrilix.whitelabel.model.ImageOwnerType
import com.elrilix.whitelabel.synchelper.db.DBScanHelper
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import rx.Observable

class LoadRootAnswerUseCase(
    override val db: StorIOSQLite,
    private val dbScanHelper: DBScanHelper
) : BaseLoadRootUseCase(db, dbScanHelper) {



    override fun execute(obj: DirtyStateDbModel): Observable<List<Synchronization>> {
        // The cast throws ClassCastException for a non-Answer, and !! throws if getAnswerWithTitle
        // returns null; otherwise the root list holds one item.
        val rootList: List<Synchronization> =
            listOf(dbScanHelper.getAnswerWithTitle(obj as Answer)!!)
        return loadAnswerChildItems(rootList)
    }


    private fun loadAnswerChildItems(rootList: List<Synchronization>): Observable<List<Synchronization>> {
        return getChildImage(rootList, SynchronizationType.ANSWER, ImageOwnerType.ANSWER)
            .flatMap { getChildNote(it) }
            .flatMap { getChildCorrectiveAction(it) }
            .flatMap { getChildInternalAssignees(it) }
            .flatMap { getChildExternalAssignees(it) }
            .flatMap {

                // Group the collected items by type, answers first
                val answers = it.filter { it.type == SynchronizationType.ANSWER }
                val images = it.filter { it.type == SynchronizationType.IMAGE }
                val notes = it.filter { it.type == SynchronizationType.NOTE }
                val correctiveActions = it.filter { it.type == SynchronizationType.CORRECTIVE_ACTION }
                val internalAssignees = it.filter { it.type == SynchronizationType.INTERNAL_ASSIGNEE }
                val externalAssignees = it.filter { it.type == SynchronizationType.EXTERNAL_ASSIGNEE }

                // filter keeps the relative order within each type. For example, a collected
                // [note, answer, image] is emitted as [answer, image, note], and items of any
                // other type are left out.
                return@flatMap Observable.just(answers + images + notes + correctiveActions + internalAssignees + externalAssignees)
            }
    }

}
