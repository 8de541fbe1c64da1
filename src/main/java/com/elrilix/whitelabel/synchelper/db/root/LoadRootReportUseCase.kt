/*
 * Collects the Synchronization entries a report needs. DBScanHelper resolves the report to a root
 * entry, report fields are added under it, and a further chain gathers the sketches, signatures,
 * images, multi-answers and file attachments passed the report-field owner types. Each flatMap
 * stage receives the list the previous stage emitted, so the order of stages decides what each
 * lookup sees. The last stage rebuilds one flat list grouped by type.
 */
package com.elrilix.whitelabel.synchelper.db.root

import com.elrilix.whitelabel.model.DirtyStateDbModel
import com.elrilix.whitelabel.model.FileAttachmentOwnerType
import com.elrilix.whitelabel.model.ImageOwnerType
import com.elrilix.whitelabel.model.Report
import com.elrilix.whitelabel.model.SignatureOwnerType
import com.elrilix.whitelabel.model.SketchOwnerType
import com.elrilix.whitelabel.synchelper.db.DBScanHelper
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import rx.Observable

class LoadRootReportUseCase(override val db: StorIOSQLite,
                            private val dbScanHelper: DBScanHelper): BaseLoadRootUseCase(db, dbScanHelper) {
    override fun execute(request: DirtyStateDbModel): Observable<List<Synchronization>> {
        // Throws if the argument is not a Report or if DBScanHelper returns no title entry.
        val root = dbScanHelper.getReportWithTitle(request as Report)!!
        val rootList = listOf(root)
        return loadReportChildItems(rootList)
    }

    private fun loadReportChildItems(rootList: List<Synchronization>): Observable<List<Synchronization>> {
        return getChildReportField(rootList)
            .flatMap { list ->
                loadReportFieldChildItems(list)
            }
    }

    private fun loadReportFieldChildItems(rootList: List<Synchronization>): Observable<List<Synchronization>> {
        return getChildSketch(rootList, SynchronizationType.REPORT_FIELD, SketchOwnerType.REPORT_FIELD)
            .flatMap { list ->
                getChildSignature(list, SynchronizationType.REPORT_FIELD, SignatureOwnerType.REPORT_FIELD)
            }.flatMap { list ->
                getChildImage(list, SynchronizationType.REPORT_FIELD, ImageOwnerType.REPORT_FIELD)
            }.flatMap { list ->
                getChildMultiAnswer(list)
            }.flatMap { list ->
                getChildFileAttachment(list, SynchronizationType.REPORT_FIELD, FileAttachmentOwnerType.REPORT_FIELD)
            }.flatMap { list ->
                // Regroup the collected items by type in a fixed order
                val images = list.filter { it.type == SynchronizationType.IMAGE }
                // An image whose ownerType is SIGNATURE or SKETCH belongs to that entry, and its
                // ownerId holds the owner's localId, which the filters below match on.
                val imagesSignature = images.filter { it.ownerType == SynchronizationType.SIGNATURE }
                val imagesSignatureIds = imagesSignature.map { it.ownerId }
                val imagesSketch = images.filter { it.ownerType == SynchronizationType.SKETCH }
                val imagesSketchIds = imagesSketch.map { it.ownerId }
                val signatures = list.filter { it.type == SynchronizationType.SIGNATURE }
                // Only signatures that some image points at are kept. With image ownerIds [5] and
                // signature localIds 5 and 7, signature 7 is absent from the emitted list.
                // Sketches are filtered the same way just below.
                val signatureForImages = signatures.filter { imagesSignatureIds.contains(it.localId) }
                val sketches = list.filter { it.type == SynchronizationType.SKETCH }
                val sketchForImages = sketches.filter { imagesSketchIds.contains(it.localId) }
                val multiAnswers = list.filter { it.type == SynchronizationType.MULTI_ANSWER }
                val reportFields = list.filter { it.type == SynchronizationType.REPORT_FIELD }
                val reports = list.filter { it.type == SynchronizationType.REPORT }
                val fileAttachments = list.filter { it.type == SynchronizationType.FILE_ATTACHMENT }
                // Reports come first, then fields, then sketches and signatures ahead of the
                // images that reference them, then multi-answers and attachments. An item of any
                // other type is left out of the emitted list.
                Observable.just(reports + reportFields + sketchForImages + signatureForImages + images + multiAnswers + fileAttachments)
            }
    }
}
