/*
 * Rx step that posts a lesson together with its already-prepared images. It then updates the local
 * lesson with the server's id and updatedAt and clears its posting-tracker entry.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.db.LessonTable
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.Lesson

import rx.Observable
import rx.functions.Func1

internal class PostDataManagerPostLessonsLambda1 @JvmOverloads constructor(private val lesson: Lesson,
                                                                           private val manager: PostDataManager) : Func1<List<Image>, Observable<List<Image>>> {

    override fun call(images: List<Image>): Observable<List<Image>> {
        return manager.service.postLesson(lesson, images)
                .flatMap { response ->
                    manager.update(lesson, Lesson::class.java, response.id, response.updatedAt)
                }.doOnTerminate {
                    // doOnTerminate runs on both completion and error, so the tracker entry is
                    // cleared either way. The final map discards the update result and re-emits
                    // the input images list.
                    manager.postingTracker.removePosting(lesson, LessonTable)
                }.map { images }
    }

}
