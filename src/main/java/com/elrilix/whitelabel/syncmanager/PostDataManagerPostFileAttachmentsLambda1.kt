/*
 * Rx step applied to the server's reply after a file attachment is posted. It writes the server
 * id, name and url back through the manager. For an attachment that was not deleted when captured,
 * it first reloads the stored row. If that row was flagged deleted in the meantime, the stored
 * copy is updated instead of the captured object.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.db.FileAttachmentTable
import com.elrilix.whitelabel.extensions.getBlocking
import com.elrilix.whitelabel.model.DirtyStateDbModel
import com.elrilix.whitelabel.model.FileAttachment
import com.elrilix.whitelabel.model.ISO8601Date
import com.elrilix.whitelabel.model.ResponseFileAttachment

import rx.Observable
import rx.functions.Func1

internal class PostDataManagerPostFileAttachmentsLambda1 @JvmOverloads constructor(private val fileAttachment: FileAttachment,
                                                                                   private val manager: PostDataManager) : Func1<ResponseFileAttachment, Observable<FileAttachment>> {

    override fun call(it: ResponseFileAttachment): Observable<FileAttachment> {
        // If the captured attachment was already flagged deleted, it is written back unchanged
        // with its current id. The response's name and url are not used.
        return if (fileAttachment.isDeleted != true) {
                // This is a blocking lookup by local _id, which must be non-null or !! throws.
                val existing = manager.db.getBlocking(FileAttachment::class.java, FileAttachmentTable.idQuery(fileAttachment._id!!))
                // Here the row was deleted after the post began. The stored row is updated with
                // the server name and url and a fresh uploadedAt set to the current time.
                if (existing != null && existing.isDeleted == true) {
                    // The server id is set on existing itself and is also passed to update as the
                    // id argument.
                    existing.id = it.id
                    val updated = existing.copy(
                            name = it.name ?: "",
                            url = it.url,
                            uploadedAt = ISO8601Date(System.currentTimeMillis())
                    )
                    manager.update(updated, FileAttachment::class.java, existing.id, null)
                } else {
                    // Otherwise the captured object receives the server id. In both branches, a
                    // null name from the server becomes an empty string.
                    fileAttachment.id = it.id
                    val updated = fileAttachment.copy(
                            name = it.name ?: "",
                            url = it.url
                    )
                    manager.update(updated, FileAttachment::class.java, fileAttachment.id, null)
                }
            } else {
                manager.update(fileAttachment, FileAttachment::class.java, fileAttachment.id, null)
            }
    }

}
