/*
 * Argument-less action that removes the captured image from the manager's postingTracker, using
 * ImageTable as the table for the entry.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.db.ImageTable
import com.elrilix.whitelabel.model.Image

import rx.functions.Action0

internal class PostDataManagerPostImagesLambda2 @JvmOverloads constructor(private val image: Image,
                                                                           private val manager: PostDataManager) : Action0 {

    override fun call() {
        manager.postingTracker.removePosting(image, ImageTable)
    }

}
