/*
 * Picks the root-loading use case that matches the runtime type of a dirty database model and
 * returns that use case's stream of Synchronization lists. Each call builds a new use case with
 * the same db and dbScanHelper, so no state is kept between calls.
 */
package com.elrilix.whitelabel.synchelper.db.root

import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.DirtyStateDbModel
import com.elrilix.whitelabel.model.Lesson
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.model.Report
import com.elrilix.whitelabel.model.ToolboxTalk
import com.elrilix.whitelabel.synchelper.db.DBScanHelper
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.validator.root.AnswerSyncWrapper
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import rx.Observable

class LoadRootWithChildsUseCase (
        override val db: StorIOSQLite,
        private val dbScanHelper: DBScanHelper) : BaseLoadRootUseCase(db, dbScanHelper) {


    override fun execute(obj: DirtyStateDbModel): Observable<List<Synchronization>> {
        // An AnswerSyncWrapper is unwrapped so that its inner answer takes the same path as a
        // plain Answer. Any other type emits one empty list instead of an error, so subscribers
        // still get a value.
        return when(obj) {
            is Report -> LoadRootReportUseCase(db, dbScanHelper).execute(obj)
            is ToolboxTalk -> LoadRootToolboxTalkUseCase(db, dbScanHelper).execute(obj)
            is Observation -> LoadRootObservationUseCase(db, dbScanHelper).execute(obj)
            is Answer -> LoadRootAnswerUseCase(db, dbScanHelper).execute(obj)
            is AnswerSyncWrapper -> LoadRootAnswerUseCase(db, dbScanHelper).execute(obj.answer)
            is Lesson -> LoadRootLessonUseCase(db, dbScanHelper).execute(obj)
            else -> Observable.just(emptyList())
        }
    }
}
