/*
 * Turns a tap on the finish control into a save pipeline for a lesson and its images. Invoking it
 * logs an analytics event, then takes the current value of four required fields from the view
 * model and zips them, so any missing field ends the stream with its own exception. The lesson is
 * then written through dbMetadata and kept on the view model. The new images are written next,
 * then the removed ones, and each put starts only after the previous one emits. The work runs on a
 * new thread and results arrive on the main thread.
 */
package com.elrilix.whitelabel.viewmodel

import android.view.View
import com.elrilix.whitelabel.extensions.age
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.Lesson
import com.elrilix.whitelabel.util.uniqueClientKey
import com.pushtorefresh.storio.sqlite.operations.put.PutResults
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Serves as the click handler function itself; apart from the analytics call, nothing runs until
 * the returned Observable is subscribed.
 */
internal class LessonViewModelSaveCommandClosure(private val viewModel: LessonViewModel) :
        (View) -> Observable<PutResults<Image>> {

    override fun invoke(view: View): Observable<PutResults<Image>> {
        viewModel.analytics.eventTapFinishedNewLesson()

        // Each required field is read once and fails with its own exception when missing
        val observableType = viewModel.type.asObservable().take(1).flatMap {
            if (it == null) {
                Observable.error(TypeNotEnteredException())
            } else {
                Observable.just(it)
            }
        }
        val observableCategory = viewModel.category.asObservable().take(1).flatMap {
            if (it == null) {
                Observable.error(CategoryNotEnteredException())
            } else {
                Observable.just(it)
            }
        }
        val observablePriority = viewModel.priority.asObservable().take(1).flatMap {
            if (it == null) {
                Observable.error(PriorityNotEnteredException())
            } else {
                Observable.just(it)
            }
        }
        val observableDescription = viewModel.description.asObservable().take(1).flatMap {
            // An empty description counts as missing, while the other three fields fail only on
            // null.
            if (!it.isEmpty()) {
                Observable.just(it)
            } else {
                Observable.error(DescriptionNotEnteredException())
            }
        }

        // zip emits once, after all four sources emit; if any of them errors, the chain ends with
        // that exception before any database write.
        val zip = Observable.zip(observableType, observableCategory, observablePriority, observableDescription)
        { type, category, priority, description ->
            LessonViewModel.VerifyModel(type, category, priority, description)
        }
                .flatMap {
                    // Update the loaded lesson, or create a new one at the current location
                    val lesson = if (viewModel.lesson != null) {
                        viewModel.lesson!!.copy(dirtyAt = System.currentTimeMillis(),
                                type = it.type,
                                category = it.category,
                                priority = it.priority,
                                description = it.description)
                    } else {
                        // When no location is available, the latitude, longitude, radius and age
                        // stay null.
                        val location = viewModel.locationService.currentLocation.value
                        Lesson(dirtyAt = System.currentTimeMillis(),
                                type = it.type,
                                category = it.category,
                                priority = it.priority,
                                description = it.description,
                                _id = null, id = null, updatedAt = null, isActive = true, isDeleted = false,
                                lat = location?.latitude,
                                lng = location?.longitude,
                                locationRadius = location?.accuracy?.toDouble(),
                                locationAge = location?.age()?.toDouble(),
                                clientObjectKey = uniqueClientKey())
                    }
                    // Set before the put, so a later invoke copies this lesson instead of creating
                    // a second one.
                    viewModel.lesson = lesson
                    // Maps the put result back to the lesson so the next step can read its _id for
                    // ownerId.
                    viewModel.dbMetadata.putAsObservable(lesson).map { lesson }
                }
                .flatMap { lesson ->
                    // Store the images not yet saved, linked to the lesson
                    val newImages = viewModel.images.value
                            .filter { it._id == null }
                            .map {
                                it.copy(dirtyAt = System.currentTimeMillis(),
                                        ownerId = lesson._id)
                            }
                    viewModel.dbMetadata.putListAsObservable(newImages)
                }
        .flatMap {
             // Mark removed images that were already saved as deleted
             val deletedImages = viewModel.deletedImages.value
                     .filter { it._id != null }
                     .map {
                 it.copy(dirtyAt = System.currentTimeMillis(),
                         isDeleted = true)
             }
            // The PutResults of this last put are what the subscriber receives.
            viewModel.dbMetadata.putListAsObservable(deletedImages)
        }
                .doOnNext { viewModel.updateSyncField() }
        // subscribeOn moves the reads and database writes off the main thread; observeOn delivers
        // the result or error on the UI thread.
        return zip.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
    }

}
