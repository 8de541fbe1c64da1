/*
 * Loads dirty lessons and turns each non-temporary one into a Synchronization through
 * dbScanHelper.getLessonWithTitle, emitting them all as one list. Lessons marked temporary, and
 * lessons for which the helper returns null, are left out.
 */
package com.elrilix.whitelabel.synchelper.db.dirty

import com.elrilix.whitelabel.db.LessonTable
import com.elrilix.whitelabel.extensions.getOneListAsObservable
import com.elrilix.whitelabel.model.Lesson
import com.elrilix.whitelabel.synchelper.db.DBScanHelper
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.util.UseCase
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import rx.Observable

class LoadDirtyLessonUseCase(val db: StorIOSQLite,
                             private val dbScanHelper: DBScanHelper) : UseCase<Any, Observable<List<Synchronization>>> {

    override fun execute(x: Any): Observable<List<Synchronization>> = getDirtyLessons()

    private fun getDirtyLessons(): Observable<List<Synchronization>> =
            db.getOneListAsObservable(Lesson::class.java, LessonTable.DIRTY_QUERY)
                    .flatMap {
                        val list = mutableListOf<Synchronization>()
                        for (lesson in it) {
                            // Temporary lessons are never synced here.
                            if (!lesson.temporary) {
                                val complete = dbScanHelper.getLessonWithTitle(lesson)
                                // A null from the helper drops that lesson, so if nothing
                                // qualifies an empty list is still emitted.
                                if (complete != null) {
                                    list.add(complete)
                                }
                            }
                        }
                        // The explicit type argument makes the mutable list emit as
                        // List<Synchronization>, which matches the declared return type.
                        Observable.just<List<Synchronization>>(list)
                    }


}
