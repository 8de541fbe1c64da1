/*
 * Fetches all pages of toolbox talks, starting at page 1, and stores each page in steps. For each
 * page, it marks the page loaded and tags owner types. Then it writes the page, its notes, its
 * photos, its signatures and the signature images, in that order. Each step puts a list and then
 * maps back to the same page object, so every later step reads the talks and ids the earlier steps
 * left.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.extensions.putListAsObservable
import com.elrilix.whitelabel.model.ImageOwnerType
import com.elrilix.whitelabel.model.SignatureOwnerType
import com.elrilix.whitelabel.model.ToolboxTalk
import kotlin.reflect.KClass
import rx.Observable
import rx.functions.Func1

internal class FetchDataManagerFetchToolboxTopicsAndTalksClosure3(
    val manager: FetchDataManager,
    val cls: KClass<*>) : Func1<ToolboxTalk?, Observable<Unit>> {
    /**
     * Page numbering here is fixed at 1 rather than taken from getPageNumber. A null cursor sends
     * a null updatedAt; otherwise the cursor's updatedAt goes to the service as the filter.
     */
    override fun call(cursor: ToolboxTalk?): Observable<Unit> =
        manager.service.getAllPages(1) { pageNumber ->
            manager.service.getToolboxTalks(pageNumber, cursor?.updatedAt)
                .flatMap {
                    // This runs as soon as the page arrives, before any database write for that
                    // page.
                    manager.onPageLoaded(cls, pageNumber)
                    // the owner types are the client's own (not in the JSON): a talk's put hashes its photos and signatures
                    it.results.forEach { talk -> talk.photos.forEach { it.ownerType = ImageOwnerType.TOOLBOX_TALK }
                        talk.signatures.forEach { it.ownerType = SignatureOwnerType.TOOLBOX_TALK; it.image?.ownerType = ImageOwnerType.SIGNATURE } }
                    // The value this emits becomes retval for every following step, which reads
                    // talk._id from it.
                    manager.dbWritePage(it)
                }
                .flatMap { retval ->
                    // Write ToolboxNotes
                    manager.db.putListAsObservable(
                            retval.results.flatMap { talk -> talk.notes.map {
                                // Each note is tied to its talk twice: answerId gets the talk's
                                // local _id and externalAnswerId gets the server id.
                                it.apply {
                                    answerId = talk._id
                                    externalAnswerId = talk.id
                                }
                            } })
                        .map { retval }
                }
                .flatMap { retval ->
                    // Write ToolboxPhotos
                    manager.db.putListAsObservable(
                            retval.results
                                .flatMap { talk -> talk.photos.map {
                                    // The owner type was already set before the page write. What
                                    // this step adds is ownerId from the talk's _id, after the
                                    // filename lookup.
                                    manager.setImageFilenameIfExist(it)
                                    it.apply() {
                                        ownerType = ImageOwnerType.TOOLBOX_TALK
                                        ownerId = talk._id
                                    }
                                } })
                        .map { retval }
                }
                .flatMap { retval ->
                    // Write ToolboxSignature
                    manager.db.putListAsObservable(
                            retval.results
                                .flatMap { talk -> talk.signatures.map {
                                    // Signatures get the same owner type again plus the talk's _id
                                    // as owner.
                                    it.ownerType = SignatureOwnerType.TOOLBOX_TALK
                                    it.ownerId = talk._id

                                    it
                                }
                                })
                            .map { retval }
                }
                .flatMap { retval ->
                    // Write ToolboxSignatureImages
                    manager.db.putListAsObservable(
                        retval.results
                            .flatMap { it.signatures.mapNotNull { it.image?.apply {
                                // Inside apply, this is the image and it is the signature, so the
                                // owner is the signature's _id. mapNotNull drops signatures
                                // without an image, so a talk with three signatures, one of them
                                // with an image, adds one image to the put.
                                manager.setImageFilenameIfExist(this)
                                ownerType = ImageOwnerType.SIGNATURE
                                ownerId = it._id } }
                            })
                        .map { retval }
                }
        }
}
