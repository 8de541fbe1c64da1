/*
 * Collects every dirty record that needs syncing, namely images, signatures, sketches and file
 * attachments, into one list of Synchronization items. Each source is read through
 * getOneListAsObservable and converted with convertTo. execute chains the four reads one after
 * another, appending each new list to the accumulated one. Signatures and sketches are further
 * narrowed to those that own at least one image returned by ImageTable.ownersQueryIgnoreDeleted.
 */
package com.elrilix.whitelabel.synchelper.db.dirty

import com.elrilix.whitelabel.db.FileAttachmentTable
import com.elrilix.whitelabel.db.ImageTable
import com.elrilix.whitelabel.db.SignatureTable
import com.elrilix.whitelabel.db.SketchTable
import com.elrilix.whitelabel.extensions.getOneListAsObservable
import com.elrilix.whitelabel.model.FileAttachment
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.ImageOwnerType
import com.elrilix.whitelabel.model.Signature
import com.elrilix.whitelabel.model.Sketch
import com.elrilix.whitelabel.synchelper.db.DBScanHelper
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.util.convertTo
import com.elrilix.whitelabel.util.UseCase
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import rx.Observable

class LoadDirtyGeneralUseCase(val db: StorIOSQLite, private val dbScanHelper: DBScanHelper) : UseCase<Any, Observable<List<Synchronization>>> {
    /**
     * Each stage appends its own list to the accumulated one, so the result holds images first,
     * then signatures, sketches and file attachments.
     */
    override fun execute(x: Any): Observable<List<Synchronization>> =
            getDirtyImages()
                    .flatMap { list -> getDirtySignatures().flatMap { Observable.just(list + it) } }
                    .flatMap { list -> getDirtySketches().flatMap { Observable.just(list + it) } }
                    .flatMap { list -> getDirtyFileAttachments().flatMap { Observable.just(list + it) } }

    /**
     * convertTo turns the model list into Synchronization items, and file attachments follow the
     * same pattern.
     */
    private fun getDirtyImages(): Observable<List<Synchronization>> =
            db.getOneListAsObservable(Image::class.java, ImageTable.DIRTY_QUERY)
                    .flatMap { Observable.just(it.convertTo()) }

    private fun getDirtyFileAttachments(): Observable<List<Synchronization>> =
            db.getOneListAsObservable(FileAttachment::class.java, FileAttachmentTable.DIRTY_QUERY)
                    .flatMap { Observable.just(it.convertTo()) }


    /**
     * A dirty signature is kept only when an image lists it as owner, and null ids are dropped
     * before building the owners query.
     */
    private fun getDirtySignatures(): Observable<List<Synchronization>> =
            db.getOneListAsObservable(Signature::class.java, SignatureTable.DIRTY_QUERY)
                    .flatMap { signatures ->
                        db.getOneListAsObservable(Image::class.java, ImageTable.ownersQueryIgnoreDeleted(ImageOwnerType.SIGNATURE, signatures.map { it._id }.filterNotNull())).map {
                            // Example: dirty signatures with ids 1, 2 and 3, and images owned by 2
                            // only, keep only signature 2.
                            val signPhotoIds = it.map { it.ownerId }.filterNotNull()
                            signatures.filter { signPhotoIds.contains(it._id) }.toList()
                        }
                    }
                    .flatMap { Observable.just(it.convertTo()) }


    /**
     * Sketches use the same owner check as signatures, with ImageOwnerType.SKETCH.
     */
    private fun getDirtySketches(): Observable<List<Synchronization>> =
            db.getOneListAsObservable(Sketch::class.java, SketchTable.DIRTY_QUERY)
                    .flatMap { sketches ->
                        db.getOneListAsObservable(Image::class.java, ImageTable.ownersQueryIgnoreDeleted(ImageOwnerType.SKETCH, sketches.map { it._id }.filterNotNull())).map {
                            val sketchPhotoIds = it.map { it.ownerId }.filterNotNull()
                            sketches.filter { sketchPhotoIds.contains(it._id) }.toList()
                        }
                    }
                    .flatMap { Observable.just(it.convertTo()) }

}
