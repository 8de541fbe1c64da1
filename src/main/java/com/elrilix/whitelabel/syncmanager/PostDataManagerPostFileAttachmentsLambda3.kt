/*
 * Rx step that runs once a file attachment has been saved and marks the object owning the
 * attachment as dirty.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.DirtyStateDbModel
import com.elrilix.whitelabel.model.FileAttachment
import com.pushtorefresh.storio.sqlite.operations.put.PutResult

import rx.Observable
import rx.functions.Func1

internal class PostDataManagerPostFileAttachmentsLambda3 @JvmOverloads constructor(private val fileAttachment: FileAttachment,
                                                                                   private val manager: PostDataManager) : Func1<FileAttachment, Observable<PutResult>> {

    override fun call(fa: FileAttachment): Observable<PutResult> {
        // The owner's model class and table are chosen from the emitted attachment's ownerType.
        // The owner id comes from the captured fileAttachment and must be non-null, or !! throws.
        // The class is cast to Class<DirtyStateDbModel> for markObjectDirty.
        val tableData = manager.fileAttachmentTableData(fa.ownerType)
        return manager.markObjectDirty(fileAttachment.ownerId!!, tableData.cls as Class<DirtyStateDbModel>, tableData.table)
    }

}
