/*
 * Rx step applied to the server's reply after an image is posted. It copies the local image file
 * into the app cache and then updates the image with the server id and url. The new cache path is
 * stored as the image's filename.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.DirtyStateDbModel
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.ResponseImage

import java.io.File

import rx.Observable
import rx.functions.Func1

internal class PostDataManagerPostImagesLambda1 @JvmOverloads constructor(private val image: Image,
                                                                           private val manager: PostDataManager) : Func1<ResponseImage, Observable<Image>> {

    override fun call(responseImage: ResponseImage): Observable<Image> {
        val filename = image.filename
        var file: File? = null
        // A null filename, or one starting with "copy:", is not copied. In that case file stays
        // null and the stored filename becomes null. Otherwise the copy is named
        // cacheDir/<ownerType.dbValue>_<current millis>.jpg.
        if (filename != null && !filename.startsWith("copy:")) {
            file = File(manager.context.cacheDir.absolutePath + "/" + image.ownerType.dbValue + "_" + System.currentTimeMillis() + ".jpg")
            val f = File(image.filename)
            if (f.exists()) {
                // copyTo does not overwrite by default and throws if the target exists.
                // deleteNoImagesLinkedTo runs only after the copy succeeds.
                f.copyTo(file)
                manager.deleteNoImagesLinkedTo(manager.db, image)
            }
        }
        image.id = responseImage.id
        val newImage = image.copy(url = responseImage.url
                ,filename=file?.absolutePath)
        return manager.update(newImage, Image::class.java, image.id, null)
    }

}
