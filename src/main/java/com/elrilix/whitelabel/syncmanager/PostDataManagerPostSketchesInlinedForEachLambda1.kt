/*
 * Rx mapper that sets the captured sketch's externalImageId from the posted image's id, changing
 * that object in place, logs the call, then posts the sketch through the manager's service.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.Sketch
import rx.Observable
import rx.functions.Func1

internal class PostDataManagerPostSketchesInlinedForEachLambda1(
    private  val sketch: Sketch,
    private val manager: PostDataManager
): Func1<Image, Observable<Sketch>> {
    override fun call(image: Image): Observable<Sketch> {
        sketch.externalImageId = image.id

        manager.log("postSketch call to service")

        return manager.service.postSketch(sketch)
    }
}
