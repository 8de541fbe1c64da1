/*
 * Collects the Synchronization entries for a toolbox talk. Its title entry from DBScanHelper is
 * the root, and chained flatMap stages then add signatures, images and toolbox notes, each stage
 * receiving the previous stage's list. The last stage reorders the result by type.
 */
package com.elrilix.whitelabel.synchelper.db.root

import com.elrilix.whitelabel.model.DirtyStateDbModel
import com.elrilix.whitelabel.model.ImageOwnerType
import com.elrilix.whitelabel.model.SignatureOwnerType
import com.elrilix.whitelabel.model.ToolboxTalk
import com.elrilix.whitelabel.synchelper.db.DBScanHelper
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import rx.Observable

class LoadRootToolboxTalkUseCase(override val db: StorIOSQLite,
                                 private val dbScanHelper: DBScanHelper): BaseLoadRootUseCase(db, dbScanHelper) {
    override fun execute(obj: DirtyStateDbModel): Observable<List<Synchronization>> {
        // Throws if the argument is not a ToolboxTalk or if DBScanHelper returns no entry.
        val root = dbScanHelper.getToolboxTalkWithTitle(obj as ToolboxTalk)!!
        val rootList = listOf(root)
        return loadToolboxTalkChildItems(rootList)
    }

    private fun loadToolboxTalkChildItems(rootList: List<Synchronization>): Observable<List<Synchronization>> {
        return getChildSignature(rootList, SynchronizationType.TOOLBOX_TALK, SignatureOwnerType.TOOLBOX_TALK)
            .flatMap { list ->
                getChildImage(list, SynchronizationType.TOOLBOX_TALK, ImageOwnerType.TOOLBOX_TALK)
            }.flatMap { list ->
                getChildToolboxNote(list)
            }.flatMap { list ->
                // Regroup the collected items by type in a fixed order
                val images = list.filter { it.type == SynchronizationType.IMAGE }
                // Images owned by a signature carry that signature's localId in ownerId.
                val imagesSignature = images.filter { it.ownerType == SynchronizationType.SIGNATURE }
                val imagesSignatureIds = imagesSignature.map { it.ownerId }
                val signatures = list.filter { it.type == SynchronizationType.SIGNATURE }
                // A signature that no image points at is not kept. For example, image ownerIds [3]
                // with signature localIds 3 and 4 keep only signature 3.
                val signatureForImages = signatures.filter { imagesSignatureIds.contains(it.localId) }
                val toolboxNotes = list.filter { it.type == SynchronizationType.TOOLBOX_NOTE }
                val toolboxTalks = list.filter { it.type == SynchronizationType.TOOLBOX_TALK }
                // Talks and notes come first, and each kept signature precedes the images that
                // reference it. Entries of any other type are dropped from the emitted list.
                Observable.just(toolboxTalks + toolboxNotes + signatureForImages + images)
            }
    }
}
