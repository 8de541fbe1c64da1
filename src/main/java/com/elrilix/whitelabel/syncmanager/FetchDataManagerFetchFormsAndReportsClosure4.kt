/*
 * Fetches report fields page by page from the service, filtered by the given field's updatedAt,
 * and stores each page together with its attached media and multi-answer links. For every page the
 * chain first calls onPageLoaded and writes the fields, then runs eight put stages in a fixed
 * order: signatures, signature images, sketches, sketch images, photos, files, map snapshots and
 * multi-answer links. Each stage gathers the items of every field on the page, sets their owner
 * type and owner id, and writes them as one list. Because the stages are chained with flatMap, a
 * stage starts only after the previous put emits.
 */
package com.elrilix.whitelabel.syncmanager

import android.util.Log
import com.elrilix.whitelabel.db.ReportField2MultiAnswerTable
import com.elrilix.whitelabel.extensions.getListBlocking
import com.elrilix.whitelabel.extensions.putListAsObservable
import com.elrilix.whitelabel.model.FileAttachment
import com.elrilix.whitelabel.model.FileAttachmentOwnerType
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.ImageOwnerType
import com.elrilix.whitelabel.model.ReportField
import com.elrilix.whitelabel.model.ReportField2MultiAnswer
import com.elrilix.whitelabel.model.Signature
import com.elrilix.whitelabel.model.SignatureOwnerType
import com.elrilix.whitelabel.model.Sketch
import com.elrilix.whitelabel.model.SketchOwnerType
import kotlin.reflect.KClass
import rx.Observable
import rx.functions.Func1

/**
 * Serves as the per-item function of an Rx chain: given a report field, or null, it returns the
 * whole paged download; cls is only handed to onPageLoaded.
 */
internal class FetchDataManagerFetchFormsAndReportsClosure4(private val manager: FetchDataManager, private val cls: KClass<*>) : Func1<ReportField?, Observable<Unit>> {
    override fun call(r: ReportField?) : Observable<Unit> {
        // Always starts at page 1 rather than at a stored page number, and each page number handed
        // to the lambda gets its own fetch-and-store chain; a null r sends a null updatedAt to
        // getReportFields.
        return manager.service.getAllPages(1, { pageNumber ->
            manager.service.getReportFields(pageNumber, r?.updatedAt)
                .flatMap { resp ->
                    manager.onPageLoaded(cls, pageNumber)
                    // the media's owner types are the client's own (not in the JSON): the page's put hashes each field with its lists
                    resp.results.forEach { rf -> rf.photos.forEach { it.ownerType = ImageOwnerType.REPORT_FIELD }; rf.files.forEach { it.ownerType = FileAttachmentOwnerType.REPORT_FIELD }
                        rf.signatures.forEach { it.ownerType = SignatureOwnerType.REPORT_FIELD; it.image?.ownerType = ImageOwnerType.SIGNATURE }
                        rf.sketches.forEach { it.ownerType = SketchOwnerType.REPORT_FIELD; it.image?.ownerType = ImageOwnerType.SKETCH }; rf.mapSnapshot?.ownerType = ImageOwnerType.MAP_SNAPSHOT }
                    // save the page of report fields into db
                    manager.dbWritePage(resp)
                }

                .flatMap { resp ->
                    val records = mutableListOf<Signature>()
                    // Fields with an empty signatures list add nothing, and the put below still
                    // runs when records ends up empty.
                    resp.results.forEach { rf ->
                        //Merge signatures
                        val filteredSigs = rf.signatures
                        filteredSigs.forEach { sig ->
                            sig.ownerType = SignatureOwnerType.REPORT_FIELD
                            // rf._id is read after dbWritePage has run for this page, so each
                            // signature takes the field's local id as it stands at that point.
                            sig.ownerId = rf._id
                        }
                        records.addAll(filteredSigs)
                    }
                    // The mapper is built from resp, and the next stage again reads a page with
                    // results from it.
                    return@flatMap manager.db.putListAsObservable(records).map(FetchDataManagerFetchFormsAndReportsClosure4x1x2x2(resp))
                }

                .flatMap { resp ->
                    val images = mutableListOf<Image>()
                    resp.results.forEach { rf ->
                        //Merge images
                        val filteredImages = rf.signatures.filter { it.image != null }.map {
                            // The filter above keeps only signatures that have an image, so this
                            // assertion cannot fail for that list.
                            val image = it.image!!

                            // Set filename if it exists
                            manager.setImageFilenameIfExist(image)

                            //Set ownership
                            image.ownerType = ImageOwnerType.SIGNATURE
                            // The owner here is the signature, not the field, and its rows were
                            // already handed to the put in the stage before.
                            image.ownerId = it._id
                            return@map image
                        }
                        images.addAll(filteredImages)
                    }
                    return@flatMap manager.db.putListAsObservable(images).map(FetchDataManagerFetchFormsAndReportsClosure4x1x3x2(resp))
                }

                .flatMap { resp ->
                    val records = mutableListOf<Sketch>()
                    resp.results.forEach { rf ->
                        //Merge sketchs
                        val fieldSketches = rf.sketches
                        fieldSketches.forEach { sketch ->
                            sketch.ownerType = SketchOwnerType.REPORT_FIELD
                            // Each sketch is tied to the field's local _id, in the same way as
                            // signatures.
                            sketch.ownerId = rf._id
                        }
                        records.addAll(fieldSketches)
                    }
                    return@flatMap manager.db.putListAsObservable(records).map(FetchDataManagerFetchFormsAndReportsClosure4x1x4x2(resp))
                }

                .flatMap { resp ->
                    val images = mutableListOf<Image>()
                    resp.results.forEach { rf ->
                        //Merge sketchs Images
                        val filteredSketchimages = rf.sketches.filter { it.image != null }.map {
                            val image = it.image!!

                            // Set filename if it exists
                            manager.setImageFilenameIfExist(image)

                            //Set ownership
                            image.ownerType = ImageOwnerType.SKETCH
                            // Sketch images point at the sketch's _id, which is why the sketches
                            // are put in the stage before.
                            image.ownerId = it._id
                            return@map image
                        }
                        images.addAll(filteredSketchimages)
                    }
                    return@flatMap manager.db.putListAsObservable(images).map(FetchDataManagerFetchFormsAndReportsClosure4x1x5x2(resp))
                }

                .flatMap { resp ->
                    val images = mutableListOf<Image>()
                    resp.results.forEach { rf ->
                        //Merge images
                        val filteredImages = rf.photos.map {
                            // Set filename if it exists
                            manager.setImageFilenameIfExist(it)

                            //Set ownership
                            it.ownerType = ImageOwnerType.REPORT_FIELD
                            // Unlike signature and sketch images, photos are owned directly by the
                            // field, so ownerId is the field's _id.
                            it.ownerId = rf._id
                            return@map it
                        }
                        images.addAll(filteredImages)
                    }
                    return@flatMap manager.db.putListAsObservable(images).map(FetchDataManagerFetchFormsAndReportsClosure4x1x6x2(resp))
                }

                .flatMap { resp ->

                    Log.d("CUSTOM-TRACE", "Saving files. ReportField.ids: ${resp.results.map { it.id }}")

                    val records = mutableListOf<FileAttachment>()
                    resp.results.forEach { rf ->
                        //Merge files
                        val filteredFiles = rf.files
                        // Every file of the field gets the field's local _id as its owner.
                        filteredFiles.forEach { sig ->
                            sig.ownerType = FileAttachmentOwnerType.REPORT_FIELD
                            sig.ownerId = rf._id
                        }
                        records.addAll(filteredFiles)
                    }
                    return@flatMap manager.db.putListAsObservable(records).map(FetchDataManagerFetchFormsAndReportsClosure4x1x7x3(resp))
                }

                .flatMap { resp ->
                    val images = mutableListOf<Image>()
                    // listOfNotNull turns the optional map snapshot into zero or one image, so
                    // fields without a snapshot contribute nothing.
                    resp.results.forEach { rf ->
                        //Merge snapshots
                        val filteredImages = listOfNotNull(rf.mapSnapshot).map {
                            // Set filename if it exists
                            manager.setImageFilenameIfExist(it)

                            //Set ownership
                            it.ownerType = ImageOwnerType.MAP_SNAPSHOT
                            it.ownerId = rf._id
                            return@map it
                        }
                        images.addAll(filteredImages)
                    }
                    return@flatMap manager.db.putListAsObservable(images).map(FetchDataManagerFetchFormsAndReportsClosure4x1x8x2(resp))
                }

                .flatMap { resp ->
                    val updateRF = ReportField2MultiAnswerTable.reportFieldQuery(emptyList(), resp.results.filter { it.id != null }.map { it.id!! })
                    // Performs a blocking read inside the stream to load links already stored for
                    // this page's fields; the query uses server ids only, so fields whose id is
                    // null are left out of it.
                    val existingDBRFMAs: List<ReportField2MultiAnswer> = manager.db.getListBlocking(ReportField2MultiAnswer::class.java, updateRF)

                    // Fields with null multiAnswers are skipped, and the answers of all remaining
                    // fields are flattened into one list for a single put.
                    resp.results
                        .filter { it.multiAnswers != null }
                        .flatMap { rf ->
                            val multiAnswers = rf.multiAnswers!!
                            // Matches on both the server field id and multiAnswerId: for example,
                            // a stored link with reportFieldId "a", multiAnswerId 7 and _id 12
                            // gives an incoming answer 7 on field "a" the _id 12. If several
                            // stored rows match, the first one wins, and with no match _id stays
                            // as received.
                            multiAnswers.forEach { ma ->
                                // reuse the local id of an already stored link
                                existingDBRFMAs.firstOrNull { it.reportFieldId == rf.id && it.multiAnswerId == ma.multiAnswerId }?.let { ma._id = it._id }
                                // Each link records both ids of the field: its local _id and its
                                // server id.
                                ma.localReportFieldId = rf._id
                                ma.reportFieldId = rf.id
                            }
                            return@flatMap multiAnswers
                        }
                        .let { mas ->
                            return@flatMap manager.db.putListAsObservable(mas).map(FetchDataManagerFetchFormsAndReportsClosure4x1x9x3(resp))
                        }
                }
        })
    }
}
