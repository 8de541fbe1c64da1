/*
 * RxJava mapper that turns a list of images into sketch-image pairs by matching each image's
 * ownerId to a sketch's _id.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.Sketch
import com.elrilix.whitelabel.model.SketchImage

import rx.functions.Func1

internal class FormViewModelLinkSketchesClosure2x2(private val sketches: List<Sketch>): Func1<List<Image>, List<SketchImage>> {
    /**
     * Output keeps input order; the first matching sketch wins, and an image with no matching
     * sketch makes first throw NoSuchElementException.
     */
    override fun call(list: List<Image>): List<SketchImage> {
        // Pair each image with the sketch that owns it
        return list.map { image ->
            sketches.first { it._id == image.ownerId }.let {
                SketchImage(it, image)
            }
        }
    }
}
