/*
 * Adds missing parent lessons to a batch of synchronization items. It collects the lesson ids that
 * items reference as owners, drops those already present as lesson items, and loads the rest from
 * the database. Each loaded lesson goes through DBScanHelper, and the resulting items are returned
 * together with the original list.
 */
package com.elrilix.whitelabel.synchelper.db.parent

import com.elrilix.whitelabel.db.LessonTable
import com.elrilix.whitelabel.extensions.getOneListAsObservable
import com.elrilix.whitelabel.model.Lesson
import com.elrilix.whitelabel.synchelper.db.DBScanHelper
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import com.pushtorefresh.storio.sqlite.StorIOSQLite

import rx.Observable

class LoadParentsLessonUseCase(val db: StorIOSQLite,
                               private val dbScanHelper: DBScanHelper) :
        BaseLoadParentsUseCase() {

    override fun execute(request: List<Synchronization>): Observable<List<Synchronization>> {
        return getParentLesson(request)
                .flatMap {
                    Observable.just(it)
                }
    }

    private fun getParentLesson(items: List<Synchronization>): Observable<List<Synchronization>> {
        val type = SynchronizationType.LESSON
        // Owner local ids of lesson type, minus local ids of lesson items already in the batch;
        // e.g. owners [5, 7] with a lesson item 5 leaves [7].
        val lessonIds = items.filter { it.ownerType == type }
                .map { it.ownerId }
                .toMutableList()
        lessonIds.removeAll(items.filter { it.type == type }
                .map { it.localId })

        // The same subtraction on external ids; nulls are dropped from both lists before querying.
        val exLessonIds = items.filter { it.ownerType == type }
                .map { it.exOwnerId }
                .toMutableList()
        exLessonIds.removeAll(items.filter { it.type == type }
                .map { it.externalId })

        return db.getOneListAsObservable(Lesson::class.java,
                LessonTable.idsExternalIdsQuery(
                        lessonIds.filterNotNull().toList(),
                        exLessonIds.filterNotNull().toList()
                ))
                .flatMap {
                    val result: MutableList<Synchronization> = ArrayList()
                    for (lesson in it) {
                        // Lessons that getLessonWithTitle maps to null are skipped.
                        val i = dbScanHelper.getLessonWithTitle(lesson)
                        if (i != null) {
                            result.add(i)
                        }
                    }

                    // Found parents come first, followed by every original item.
                    Observable.just(result.toList() + items)
                }
    }

}
