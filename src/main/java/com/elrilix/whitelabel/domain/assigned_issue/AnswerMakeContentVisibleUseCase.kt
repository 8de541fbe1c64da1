/*
 * Makes the given user's own images, corrective actions and notes visible, then saves each of the
 * three lists. Each list gets the same pass. Items whose owner id equals userId and that are not
 * yet visible get isVisible set and a fresh dirtyAt. The mapped list is then assigned back to its
 * Variable, and the whole list is passed to putListAsObservable.
 */
package com.elrilix.whitelabel.domain.assigned_issue

import com.elrilix.whitelabel.db.DbMetadataHelper
import com.elrilix.whitelabel.domain.base.BaseUseCase
import com.elrilix.whitelabel.model.CorrectiveAction
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.Note
import com.elrilix.whitelabel.util.Variable

import rx.lang.kotlin.onError

class AnswerMakeContentVisibleUseCase(
        var images: Variable<List<Image>>,
        var notes: Variable<List<Note>>,
        var actions: Variable<List<CorrectiveAction>>,
        var userId: Long?,
        var dbMetadata: DbMetadataHelper) : BaseUseCase() {
    override fun run() {
        images.value = images.value.map {
            // A null userId changes nothing, but the lists are still saved. A null isVisible
            // counts as not visible.
            if (userId != null && it.user?.id == userId && !(it.isVisible ?: false)) {
                it.isVisible = true
                it.dirtyAt = System.currentTimeMillis()
            }
            it
        }
        // The whole list is saved, unchanged items included. Nothing is returned to the caller,
        // and errors are only printed.
        dbMetadata.putListAsObservable(images.value).onError { it.printStackTrace() }.subscribe { }

        actions.value = actions.value.map {
            if (userId != null && it.author?.id == userId && !(it.isVisible ?: false)) {
                it.isVisible = true
                it.dirtyAt = System.currentTimeMillis()
            }
            it
        }
        dbMetadata.putListAsObservable(actions.value).onError { it.printStackTrace() }.subscribe { }

        notes.value = notes.value.map {
            if (userId != null && it.author?.id == userId && !(it.isVisible ?: false)) {
                it.isVisible = true
                it.dirtyAt = System.currentTimeMillis()
            }
            it
        }
        dbMetadata.putListAsObservable(notes.value).onError { it.printStackTrace() }.subscribe { }
    }
}
