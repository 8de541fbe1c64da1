/*
 * Handles one report field: for each kind of child row, it loads the rows from the local database
 * with a blocking query, keeps those whose dirtyAt is set, and passes any non-empty group to the
 * matching post method on the shared PostDataManager. The argument to invoke is ignored, because
 * the field is fixed at construction. The kinds are handled in a fixed order: field images, map
 * snapshots, signatures, sketches, multi answers, then file attachments.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.db.FileAttachmentTable
import com.elrilix.whitelabel.db.ImageTable
import com.elrilix.whitelabel.db.ReportField2MultiAnswerTable
import com.elrilix.whitelabel.db.SignatureTable
import com.elrilix.whitelabel.db.SketchTable
import com.elrilix.whitelabel.extensions.getListBlocking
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

// Posts every dirty child object (images, map snapshots, signatures, sketches, multi answers, attachments) of a report field
internal class PostDataManagerPostReportFieldsInlinedForEachLambda2(
    private  val field: ReportField,
    private val manager: PostDataManager
): (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        // field._id!! throws NullPointerException if the field has no local id, and this happens
        // before anything is posted.
        val images = manager.db.getListBlocking(Image::class.java, ImageTable.ownerQuery(ImageOwnerType.REPORT_FIELD, field._id!!))
            .filter { it.dirtyAt != null }

        // An empty list skips the call, so a kind with no dirty rows causes no post.
        if(images.isNotEmpty()) manager.postImages(images)

        // Map snapshots are matched by the same field _id under the MAP_SNAPSHOT owner type, and
        // they go to postImages as a second, separate batch.
        val images2 = manager.db.getListBlocking(Image::class.java, ImageTable.ownerQuery(ImageOwnerType.MAP_SNAPSHOT, field._id!!))
            .filter { it.dirtyAt != null }

        if(images2.isNotEmpty()) manager.postImages(images2)

        val signatures = manager.db.getListBlocking(Signature::class.java, SignatureTable.ownerQuery(SignatureOwnerType.REPORT_FIELD, field._id!!))
            .filter { it.dirtyAt != null }
        if(signatures.isNotEmpty()) manager.postSignatures(signatures)

        val sketches = manager.db.getListBlocking(Sketch::class.java, SketchTable.ownerQuery(SketchOwnerType.REPORT_FIELD, field._id!!))
            .filter { it.dirtyAt != null }

        if(sketches.isNotEmpty()) manager.postSketches(sketches)

        // This query takes both the local _id and the server id without a non-null assertion; _id
        // is already known to be non-null here, but id may still be null.
        val multiResponses = manager.db.getListBlocking(ReportField2MultiAnswer::class.java,
            ReportField2MultiAnswerTable.reportFieldQuery(field._id, field.id))
            .filter { it.dirtyAt != null }

        if(multiResponses.isNotEmpty()) manager.postReportField2MultiAnswer(multiResponses)

        // Unlike the other owner queries, this one takes the id before the owner type.
        val fileAttachments = manager.db.getListBlocking(FileAttachment::class.java, FileAttachmentTable.ownerQueryIgnoreDeleted(field._id!!, FileAttachmentOwnerType.REPORT_FIELD))
            .filter { it.dirtyAt != null }

        if(fileAttachments.isNotEmpty()) manager.postFileAttachments(fileAttachments)
    }
}
