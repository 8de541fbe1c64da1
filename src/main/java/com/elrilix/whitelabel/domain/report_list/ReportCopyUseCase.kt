/*
 * Duplicates a stored report as new, unsynchronised rows, along with each of its fields and the
 * images, file attachments, signatures, sketches, map snapshots and multi-answer links under those
 * fields. run creates and stores the new report, loads the source report's fields, and passes them
 * to copyReportFields. That method loads each child kind for all fields with one query per kind,
 * then splits the results per field by owner id. Each save helper builds a row with empty ids,
 * points it at the copied parent's _id and writes it through dbMetadata, so a parent is written
 * before its children are built. Children flagged deleted are skipped.
 */
package com.elrilix.whitelabel.domain.report_list

import com.elrilix.whitelabel.db.DbMetadataHelper
import com.elrilix.whitelabel.db.FileAttachmentTable
import com.elrilix.whitelabel.db.ImageTable
import com.elrilix.whitelabel.db.ReportField2MultiAnswerTable
import com.elrilix.whitelabel.db.ReportFieldTable
import com.elrilix.whitelabel.db.SignatureTable
import com.elrilix.whitelabel.db.SketchTable
import com.elrilix.whitelabel.domain.base.BaseUseCaseWithResultSuspend
import com.elrilix.whitelabel.extensions.getListBlocking
import com.elrilix.whitelabel.model.FileAttachment
import com.elrilix.whitelabel.model.FileAttachmentOwnerType
import com.elrilix.whitelabel.model.ISO8601Date
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.ImageOwnerType
import com.elrilix.whitelabel.model.Report
import com.elrilix.whitelabel.model.ReportField
import com.elrilix.whitelabel.model.ReportField2MultiAnswer
import com.elrilix.whitelabel.model.Signature
import com.elrilix.whitelabel.model.SignatureOwnerType
import com.elrilix.whitelabel.model.Sketch
import com.elrilix.whitelabel.model.SketchOwnerType
import com.elrilix.whitelabel.util.uniqueClientKey
import com.pushtorefresh.storio.sqlite.StorIOSQLite

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds the source report to copy; db is used for reads and dbMetadata for every write.
 */
class ReportCopyUseCase(var db: StorIOSQLite,
                        val dbMetadata: DbMetadataHelper,
                        val report: Report
) : BaseUseCaseWithResultSuspend<Report>() {

    /**
     * Runs on the IO dispatcher because the reads and writes below go through blocking helpers.
     * The result is the new report; the list of field copies that copyReportFields returns is not
     * used.
     */
    override suspend fun run(): Report = withContext(Dispatchers.IO) {
        // The copy takes the form, project, user, temporary and visible values from the source. It
        // gets a new client key and a creation date of the current time shifted by the metadata
        // helper's offset.
        val newReport = Report(
            null,
            null,
            null,
            ISO8601Date(System.currentTimeMillis() + dbMetadata.getCurrentOffsetFromManager()),
            null,
            report.externalFormId,
            report.externalProjectId,
            report.userId,
            uniqueClientKey(),
            report.temporary,
            report.visible
        ).apply {
            lat = report.lat
            lng = report.lng
            locationAge = report.locationAge
            locationRadius = report.locationRadius
            // Marked dirty now and not synchronised, so the copy counts as a local change.
            dirtyAt = System.currentTimeMillis()
            synchronised = false
        }
        // Written before the fields are copied, since each field copy reads this report's _id and
        // id.
        dbMetadata.putBlocking(newReport)

        // Fields are loaded for the source report, by its local and remote id, not for the new
        // one.
        val reportFields = db.getListBlocking(
            ReportField::class.java, ReportFieldTable.reportQuery(report._id, report.id))
        copyReportFields(newReport, reportFields)
        newReport
    }

    /**
     * Here report is the new copy and shadows the class property. Every loaded field must have a
     * local _id, or the !! throws before any field is written.
     */
    private fun copyReportFields(report: Report, reportFields: List<ReportField>): List<ReportField> {
        val reportFieldIds = reportFields.map { it._id!! }

        // Each child kind is fetched once for all field ids, eight queries in total however many
        // fields there are. Signature and sketch images are keyed on signature and sketch ids, not
        // field ids.
        val images = db.getListBlocking( Image::class.java,
            ImageTable.ownersQueryIgnoreDeleted(ImageOwnerType.REPORT_FIELD, reportFieldIds)
        )
        val filesAttachments = db.getListBlocking( FileAttachment::class.java,
            FileAttachmentTable.ownersQueryIgnoreDeleted(reportFieldIds, FileAttachmentOwnerType.REPORT_FIELD)
        )
        val signatures = db.getListBlocking( Signature::class.java,
            SignatureTable.ownersQueryIgnoreDeleted( SignatureOwnerType.REPORT_FIELD, reportFieldIds)
        )
        val signatureImages = db.getListBlocking( Image::class.java,
            ImageTable.ownersQueryIgnoreDeleted( ImageOwnerType.SIGNATURE, signatures.map { it._id!! })
        )
        val sketches = db.getListBlocking( Sketch::class.java,
            SketchTable.ownersQueryIgnoreDeleted( SketchOwnerType.REPORT_FIELD, reportFieldIds)
        )
        val sketchImages = db.getListBlocking( Image::class.java,
            ImageTable.ownersQueryIgnoreDeleted( ImageOwnerType.SKETCH, sketches.map{ it._id!! })
        )
        val mapSnapshots = db.getListBlocking( Image::class.java,
            ImageTable.ownersQueryIgnoreDeleted( ImageOwnerType.MAP_SNAPSHOT, reportFieldIds)
        )
        val reportMultiAnswers = db.getListBlocking( ReportField2MultiAnswer::class.java,
            ReportField2MultiAnswerTable.reportFieldIgnoreDeletedQuery(reportFieldIds)
        )

        val copies = mutableListOf<ReportField>()
        // For each field, the child lists are narrowed by ownerId (or localReportFieldId for
        // multi-answers) against the source field's _id. A field with no children gets empty
        // lists.
        reportFields.forEach { reportField ->
            val copy = saveReportFieldCopy(report, reportField)
            val fieldImages = images.filter { it.ownerId == reportField._id }
            val fieldFileAttachments = filesAttachments.filter { it.ownerId == reportField._id }
            val fieldSignatures = signatures.filter { it.ownerId == reportField._id }
            val fieldSketches = sketches.filter { it.ownerId == reportField._id }
            val fieldMapSnapshots = mapSnapshots.filter { it.ownerId == reportField._id }
            val fieldMultiAnswers = reportMultiAnswers.filter { it.localReportFieldId == reportField._id }

            copy.photos = saveImagesCopy(fieldImages, copy)
            copy.signatures = saveSignaturesCopy(fieldSignatures, signatureImages, copy)
            copy.sketches = saveSketchesCopy(fieldSketches, sketchImages, copy)
            // Every map snapshot of the field is copied and stored, but only the first copy is
            // kept on the field. With no snapshots the field gets null.
            copy.mapSnapshot = saveImagesCopy(fieldMapSnapshots, copy).firstOrNull()
            copy.multiAnswers = saveMultiAnswersCopy(fieldMultiAnswers, copy)
            copy.files = saveFileAttachmentsCopy(fieldFileAttachments, copy)

            // Written again so the field copy is stored with its child lists attached.
            dbMetadata.putBlocking(copy)
            copies.add(copy)
        }
        return copies
    }

    /**
     * The copy points at the new report through report._id and report.id. It keeps the source
     * field's text, date, time, options and chosen answer, and its own ids start as null.
     */
    private fun saveReportFieldCopy(report: Report, reportField: ReportField): ReportField {
        val copy = ReportField(
            null,
            null,
            System.currentTimeMillis(),
            report._id,
            null,
            report.id,
            reportField.externalFieldId,
            reportField.setId,
            reportField.text,
            reportField.date,
            reportField.time,
            reportField.options,
            chosenAnswer = reportField.chosenAnswer
        ).apply {
            dirtyAt = System.currentTimeMillis()
        }
        dbMetadata.putBlocking(copy)
        return copy
    }

    /**
     * A null list gives an empty result. Each copy gets a new creation time, the field copy's _id
     * as owner, and the source owner type and url.
     */
    private fun saveImagesCopy(images: List<Image>?, reportFieldCopy: ReportField): List<Image> {
        val imageCopies = mutableListOf<Image>()
        // Keeps only rows whose isDeleted is null or false.
        val nonDeletedImages = images?.filter { it.isDeleted == null || it.isDeleted == false }
        nonDeletedImages?.forEach {
            // Without a filename, the copy is named from the source id, so an image with id 42 and
            // no filename becomes "copy:42".
            val copy = Image(
                null,
                null,
                System.currentTimeMillis(),
                it.isVisible,
                it.user,
                it.externalContact,
                reportFieldCopy._id,
                it.ownerType,
                it.url,
                it.lat,
                it.lng,
                it.locationRadius,
                it.locationAge,
                null,
                filename = it.filename ?: "copy:${it.id}"
            ).also {image->
                dbMetadata.putBlocking(image)
            }
            imageCopies.add(copy)
        }
        return imageCopies
    }

    /**
     * Besides the new owner, the path changes: with a source id of 7 the copy's path is "copy:7",
     * and with no id the source path is kept. The name is passed through toString().
     */
    private fun saveFileAttachmentsCopy(fileAttachments: List<FileAttachment>?,
                                        reportFieldCopy: ReportField
    ): List<FileAttachment> {
        val fileAttachmentCopies = mutableListOf<FileAttachment>()
        val nonDeletedFileAttachments = fileAttachments?.filter { it.isDeleted == null || it.isDeleted == false }
        nonDeletedFileAttachments?.forEach {
            val copy = FileAttachment(
                null,
                null,
                System.currentTimeMillis(),
                it.name.toString(),
                it.fileExtension,
                it.size,
                it.fileMimeType,
                it.id?.let { id -> "copy:${id}" } ?: it.path,
                it.url,
                null,
                it.user,
                reportFieldCopy._id,
                it.ownerType,
                it.lng,
                it.lat,
                it.locationRadius,
                it.locationAge,
                it.isDeleted,
                it.externalContact,
                it.metadata
            )
            dbMetadata.putBlocking(copy)
            fileAttachmentCopies.add(copy)
        }
        return fileAttachmentCopies
    }

    /**
     * Same as saveImagesCopy for one image, but owned by the signature copy. A null image gives
     * null and writes nothing.
     */
    private fun saveSignatureImageCopy(image: Image?, signature: Signature): Image? {
        return image?.let {
            Image(
                null,
                null,
                System.currentTimeMillis(),
                it.isVisible,
                it.user,
                it.externalContact,
                signature._id,
                it.ownerType,
                it.url,
                it.lat,
                it.lng,
                it.locationRadius,
                it.locationAge,
                null,
                filename = it.filename ?: "copy:${it.id}"
            ).also {
                dbMetadata.putBlocking(it)
            }
        }
    }

    /**
     * Each signature takes the first image whose ownerId matches the source signature's _id.
     */
    private fun saveSignaturesCopy(signatures: List<Signature>?,
                                   signatureImages: List<Image>,
                                   reportFieldCopy: ReportField
    ): List<Signature> {
        val signatureCopies = mutableListOf<Signature>()
        val nonDeletedSignatures = signatures?.filter { it.isDeleted == null || it.isDeleted == false }
        nonDeletedSignatures?.forEach {
            val image = signatureImages.find { image -> image.ownerId == it._id }

            val copy = Signature(
                null,
                null,
                System.currentTimeMillis(),
                it.name,
                reportFieldCopy._id,
                it.ownerType,
                null
            ).also {signature ->
                dbMetadata.putBlocking(signature)
                // The signature has just been written, so its _id can own the image copy. It is
                // then written a second time with the image attached and externalImageId cleared.
                val imageCopy = saveSignatureImageCopy(image, signature)
                signature.externalImageId = null
                signature.image = imageCopy
                dbMetadata.putBlocking(signature)
            }

            signatureCopies.add(copy)
        }
        return signatureCopies
    }

    /**
     * Mirrors saveSignatureImageCopy, with the sketch copy's _id as owner.
     */
    private fun saveSketchImageCopy(image: Image?, sketch: Sketch): Image? {
        return image?.let {
            Image(
                null,
                null,
                System.currentTimeMillis(),
                it.isVisible,
                it.user,
                it.externalContact,
                sketch._id,
                it.ownerType,
                it.url,
                it.lat,
                it.lng,
                it.locationRadius,
                it.locationAge,
                null,
                filename = it.filename ?: "copy:${it.id}"
            ).also {image->
                dbMetadata.putBlocking(image)
            }
        }
    }

    /**
     * Follows the same two-write sequence as saveSignaturesCopy: write the sketch, copy its image
     * under the sketch's _id, clear externalImageId, then write it again.
     */
    private fun saveSketchesCopy(sketches: List<Sketch>?,
                                 sketchImages: List<Image>,
                                 reportFieldCopy: ReportField
    ): List<Sketch> {
        val sketchCopies = mutableListOf<Sketch>()
        val nonDeletedSketches = sketches?.filter { it.isDeleted == null || it.isDeleted == false }
        nonDeletedSketches?.forEach {
            val image = sketchImages.find { image -> image.ownerId == it._id }

            val copy = Sketch(
                null,
                null,
                System.currentTimeMillis(),
                it.name,
                reportFieldCopy._id,
                it.ownerType,
                null
            ).also {sketch->
                dbMetadata.putBlocking(sketch)
                val imageCopy = saveSketchImageCopy(image, sketch)
                sketch.externalImageId = null
                sketch.image = imageCopy
                dbMetadata.putBlocking(sketch)
            }

            sketchCopies.add(copy)
        }
        return sketchCopies
    }

    /**
     * Unlike the other helpers, this list is non-null. Deleted links are dropped, so each copy's
     * isDeleted is false, and each copy links the same multiAnswerId to the given field copy's
     * _id.
     */
    private fun saveMultiAnswersCopy(multiAnswers: List<ReportField2MultiAnswer>,
                                     reportField: ReportField
    ): List<ReportField2MultiAnswer> {
        val multiAnswerCopies = mutableListOf<ReportField2MultiAnswer>()
        val nonDeletedMultiAnswers = multiAnswers.filter { !it.isDeleted }
        nonDeletedMultiAnswers.forEach {
            val copy = ReportField2MultiAnswer(
                null,
                null,
                System.currentTimeMillis(),
                it.isDeleted,
                it.multiAnswerId,
                reportField._id,
                null
            )
            dbMetadata.putBlocking(copy)
            multiAnswerCopies.add(copy)
        }
        return multiAnswerCopies
    }
}
