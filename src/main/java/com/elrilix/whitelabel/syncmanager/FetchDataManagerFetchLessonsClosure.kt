/*
 * Downloads lesson pages changed after the given lesson's updatedAt, starting at the manager's
 * page number for cls. Each page has its images marked as lesson-owned, is passed to onPageLoaded
 * and written with dbWritePage. All of its lessons' images are then written as one list.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.extensions.putListAsObservable
import com.elrilix.whitelabel.model.ImageOwnerType
import com.elrilix.whitelabel.model.Lesson
import kotlin.reflect.KClass
import rx.Observable
import rx.functions.Func1

internal class FetchDataManagerFetchLessonsClosure(private val manager: FetchDataManager,
    private val cls: KClass<*>) : Func1<Lesson?, Observable<Unit>> {

    override fun call(highestLesson: Lesson?): Observable<Unit> {
        return manager.service.getAllPages(manager.getPageNumber(cls)) { pageNum ->
            manager.service.getLessons(pageNum, highestLesson?.updatedAt)
                .doOnNext { it.results.forEach { lesson -> lesson.images.forEach { it.ownerType = ImageOwnerType.LESSON } } }
                .flatMap {
                    manager.onPageLoaded(cls, pageNum)
                    manager.dbWritePage(it)
                }
                .flatMap { lessonsPage ->
                    manager.db.putListAsObservable(lessonsPage.results.flatMap { lesson ->
                        lesson.images.forEach { image ->
                            manager.setImageFilenameIfExist(image)
                            image.ownerType = ImageOwnerType.LESSON
                            image.ownerId = lesson._id
                        }
                        // The images of every lesson on the page go into one list for a single
                        // put, each with ownerId set to its lesson's _id; map then re-emits the
                        // page.
                        return@flatMap lesson.images
                    }).map { lessonsPage }
                }
        }
    }
}
