/*
 * Builds the ordered sync list for one Lesson: the lesson item plus the images that getChildImage
 * from the base class finds for it, reordered so the lesson comes before its images.
 */
package com.elrilix.whitelabel.synchelper.db.root

import com.elrilix.whitelabel.model.DirtyStateDbModel
import com.elrilix.whitelabel.model.ImageOwnerType
import com.elrilix.whitelabel.model.Lesson
import com.elrilix.whitelabel.synchelper.db.DBScanHelper
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import rx.Observable

class LoadRootLessonUseCase(
    override val db: StorIOSQLite,
    private val dbScanHelper: DBScanHelper
) :
    BaseLoadRootUseCase(db, dbScanHelper) {


    override fun execute(obj: DirtyStateDbModel): Observable<List<Synchronization>> {
        // Throws ClassCastException if obj is not a Lesson, and throws through !! if
        // getLessonWithTitle returns null.
        val rootList: List<Synchronization> =
            listOf(dbScanHelper.getLessonWithTitle(obj as Lesson)!!)

        return loadLessonChildItems(rootList)
    }


    private fun loadLessonChildItems(rootList: List<Synchronization>): Observable<List<Synchronization>> {
        return getChildImage(rootList, SynchronizationType.LESSON, ImageOwnerType.LESSON)
            .flatMap {

                // Lesson first, then its images
                val images = it.filter { it.type == SynchronizationType.IMAGE }
                val lessons = it.filter { it.type == SynchronizationType.LESSON }

                // Only LESSON and IMAGE items are kept, each in its relative order. For example,
                // [image1, lesson, image2] becomes [lesson, image1, image2].
                return@flatMap Observable.just(lessons + images)
            }
    }

}
