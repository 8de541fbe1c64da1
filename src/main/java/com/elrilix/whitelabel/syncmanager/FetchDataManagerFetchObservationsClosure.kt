/*
 * Downloads observation pages changed after the given observation's updatedAt, starting at the
 * manager's stored page number for cls, and saves each page with its children in four sequential
 * db writes. After the page itself, all signatures are written, linked to their observation. Next
 * come the images of the signatures that have one, linked to the signature, and last the
 * observation notes. Each step maps its put result back to the page so that the next step reads
 * the same results.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.extensions.putListAsObservable
import com.elrilix.whitelabel.model.ImageOwnerType
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.model.SignatureOwnerType
import kotlin.reflect.KClass
import rx.Observable
import rx.functions.Func1

internal class FetchDataManagerFetchObservationsClosure(private val manager: FetchDataManager,
    private val cls: KClass<*>) : Func1<Observation?, Observable<Unit>> {

    override fun call(highestObservation: Observation?): Observable<Unit> {
        return manager.service.getAllPages(manager.getPageNumber(cls)) { pageNum ->
            manager.service.getObservations(pageNum, highestObservation?.updatedAt)
                .flatMap {
                    manager.onPageLoaded(cls, pageNum)
                    manager.dbWritePage(it)
                }
                .flatMap { page ->
                    manager.db.putListAsObservable(page.results.flatMap { observation ->
                        return@flatMap observation.signatures.map { signature ->
                            signature.ownerType = SignatureOwnerType.OBSERVATION
                            // Signatures are tied to the observation through its _id, and the
                            // image step below in turn links each image to its signature's _id.
                            signature.ownerId = observation._id
                            return@map signature
                        }
                    }).map { page }
                }
                .flatMap { page ->
                    manager.db.putListAsObservable(page.results.flatMap { observation ->
                        return@flatMap observation.signatures.filter { it.image != null }
                            .map { signature ->
                                val image = signature.image!!
                                manager.setImageFilenameIfExist(image)
                                image.ownerType = ImageOwnerType.SIGNATURE
                                image.ownerId = signature._id
                                return@map image
                            }
                    }).map { page }
                }
                .flatMap { page ->
                    manager.db.putListAsObservable(
                        page.results.flatMap { observation ->
                            return@flatMap (observation.observation_notes ?: listOf())
                                .map { observationNote ->
                                    observationNote.answerId = observation._id
                                    // Each note carries two keys: answerId takes the observation's
                                    // _id and externalObservationId takes its id. A null notes
                                    // list is treated as empty.
                                    observationNote.externalObservationId = observation.id
                                    return@map observationNote
                                }
                        }
                    ).map { page }
                }
        }
    }
}
