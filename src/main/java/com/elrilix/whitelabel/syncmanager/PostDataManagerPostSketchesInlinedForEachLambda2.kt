/*
 * Rx mapper that writes the returned sketch's id onto the captured sketch, then updates a copy
 * whose externalImageId comes from the result's image, or null if there is no image.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.Sketch
import rx.Observable
import rx.functions.Func1

internal class PostDataManagerPostSketchesInlinedForEachLambda2(
        private val sketch: Sketch,
        private val manager: PostDataManager
): Func1<Sketch, Observable<Sketch>> {
    override fun call(result: Sketch): Observable<Sketch> {
        sketch.id = result.id

        return manager.update(sketch.copy(
            externalImageId = result.image?.id
        ),Sketch::class.java,result.id,null)
    }
}
