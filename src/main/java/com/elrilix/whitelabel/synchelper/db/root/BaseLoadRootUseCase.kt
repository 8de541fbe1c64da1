/*
 * Collects Synchronization entries for a root record and the rows that depend on it, by querying
 * the local StorIO SQLite database one child table at a time. Each loader keeps only the incoming
 * entries of one parent SynchronizationType, turns them into id lists, runs a table query through
 * getOneListAsObservable, and converts the rows with convertTo. The inline steps emit the
 * converted children followed by the incoming list, so a subclass can chain loaders with flatMap
 * and grow one list level by level. A child type can only be found once its parent type is already
 * in the list passed in, which fixes the order the loaders must run in.
 */
package com.elrilix.whitelabel.synchelper.db.root

import com.elrilix.whitelabel.db.AnswerTable
import com.elrilix.whitelabel.db.CorrectiveActionTable
import com.elrilix.whitelabel.db.ExAssignee2AnswerTable
import com.elrilix.whitelabel.db.FileAttachmentTable
import com.elrilix.whitelabel.db.ImageTable
import com.elrilix.whitelabel.db.InAssignee2AnswerTable
import com.elrilix.whitelabel.db.NoteTable
import com.elrilix.whitelabel.db.ObservationNoteTable
import com.elrilix.whitelabel.db.ReportField2MultiAnswerTable
import com.elrilix.whitelabel.db.ReportFieldTable
import com.elrilix.whitelabel.db.SignatureTable
import com.elrilix.whitelabel.db.SketchTable
import com.elrilix.whitelabel.db.ToolboxNoteTable
import com.elrilix.whitelabel.extensions.getOneListAsObservable
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.CorrectiveAction
import com.elrilix.whitelabel.model.DirtyStateDbModel
import com.elrilix.whitelabel.model.ExAssignee2Answer
import com.elrilix.whitelabel.model.FileAttachment
import com.elrilix.whitelabel.model.FileAttachmentOwnerType
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.ImageOwnerType
import com.elrilix.whitelabel.model.InAssignee2Answer
import com.elrilix.whitelabel.model.Note
import com.elrilix.whitelabel.model.ObservationNote
import com.elrilix.whitelabel.model.ReportField
import com.elrilix.whitelabel.model.ReportField2MultiAnswer
import com.elrilix.whitelabel.model.Signature
import com.elrilix.whitelabel.model.SignatureOwnerType
import com.elrilix.whitelabel.model.Sketch
import com.elrilix.whitelabel.model.SketchOwnerType
import com.elrilix.whitelabel.model.ToolboxNote
import com.elrilix.whitelabel.synchelper.db.DBScanHelper
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import com.elrilix.whitelabel.synchelper.util.convertTo
import com.elrilix.whitelabel.util.UseCase
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import rx.Observable

/**
 * Subclasses supply the UseCase entry point that takes a DirtyStateDbModel; the internal loaders
 * below are the building blocks they chain together.
 */
abstract class BaseLoadRootUseCase(
    open val db: StorIOSQLite,
    private val dbScanHelper: DBScanHelper) : UseCase <DirtyStateDbModel, Observable<List<Synchronization>>>{

    // Items without an id map to -1
    private fun getLocalChildIds(items: List<Synchronization>, type: SynchronizationType): List<Long> {
        // Only entries of the requested type are kept, so an empty list or one with no such
        // entries gives an empty id list; two REPORT entries with local ids 5 and null give [5,
        // -1].
        return items.filter { it.type == type }
            .map { it.localId ?: -1L }
    }

    /**
     * Same filter as getLocalChildIds but reads externalId, so an entry with localId 7 and no
     * externalId adds 7 to the local list and -1 here.
     */
    private fun getExternalChildIds(items: List<Synchronization>, type: SynchronizationType): List<Long> {
        return items.filter { it.type == type }
            .map { it.externalId ?: -1L }
    }

    /**
     * Report fields are matched on both the local and the external ids of REPORT entries; merging
     * the result with rootList is left to the closure.
     */
    internal fun getChildReportField(rootList: List<Synchronization>): Observable<List<Synchronization>> =
        db.getOneListAsObservable(ReportField::class.java,
            ReportFieldTable.reportQuery(
                getLocalChildIds(rootList, SynchronizationType.REPORT),
                getExternalChildIds(rootList, SynchronizationType.REPORT))
            )
            .flatMap(BaseLoadRootUseCaseGetChildReportFieldClosure(rootList))

    /**
     * Signatures are matched on local ids of parentType entries only, under the given owner type,
     * and deleted signatures are excluded by the query.
     */
    internal fun getChildSignature(rootList: List<Synchronization>, parentType: SynchronizationType, signatureType: SignatureOwnerType): Observable<List<Synchronization>> =
        db.getOneListAsObservable(Signature::class.java,
            SignatureTable.ownersQueryIgnoreDeleted(signatureType, getLocalChildIds(rootList, parentType)))
            .flatMap {
                // The converted signatures become the root list for the image lookup, so images
                // are found by the signatures' own local ids; this emits images plus signatures,
                // and the closure receives the original rootList separately.
                getChildImage(it.convertTo(), SynchronizationType.SIGNATURE, ImageOwnerType.SIGNATURE)
            }
            .flatMap(
                BaseLoadRootUseCaseGetChildSignatureClosure2(rootList)
            )

    /**
     * Follows the same two-stage pattern as getChildSignature, with sketches in place of
     * signatures.
     */
    internal fun getChildSketch(rootList: List<Synchronization>, parentType: SynchronizationType, sketchType: SketchOwnerType): Observable<List<Synchronization>> =
        db.getOneListAsObservable(Sketch::class.java,
            SketchTable.ownersQueryIgnoreDeleted(sketchType, getLocalChildIds(rootList, parentType)))
            .flatMap {
                // Images here are looked up by the sketches' local ids under the SKETCH owner
                // type, and the result holds images and sketches but not rootList.
                getChildImage(it.convertTo(), SynchronizationType.SKETCH, ImageOwnerType.SKETCH)
            }
            .flatMap(
                BaseLoadRootUseCaseGetChildSketchClosure2(rootList)
            )

    /**
     * Matching uses only the local ids of parentType entries; no external ids are passed to the
     * image query.
     */
    internal fun getChildImage(rootList: List<Synchronization>, parentType: SynchronizationType, imageType: ImageOwnerType): Observable<List<Synchronization>> =
        db.getOneListAsObservable(Image::class.java,
                ImageTable.ownersQuery(imageType, getLocalChildIds(rootList, parentType))
            )
            .flatMap {
                // Children come first in the new list; two images found for a three-entry root
                // list give five entries with the images at the front.
                Observable.just(it.convertTo() + rootList)
            }

    /**
     * Unlike the image query, ownersQuery here takes the id list before the owner type.
     */
    internal fun getChildFileAttachment(rootList: List<Synchronization>, parentType: SynchronizationType, fileAttachmentOwnerType: FileAttachmentOwnerType): Observable<List<Synchronization>> =
        db.getOneListAsObservable(FileAttachment::class.java,
                FileAttachmentTable.ownersQuery(getLocalChildIds(rootList, parentType), fileAttachmentOwnerType)
            )
            .flatMap {
                Observable.just(it.convertTo() + rootList)
            }


    /**
     * Multi answers hang off REPORT_FIELD entries, so getChildReportField must already have added
     * those entries to rootList.
     */
    internal fun getChildMultiAnswer(rootList: List<Synchronization>): Observable<List<Synchronization>> =
        this.db.getOneListAsObservable(ReportField2MultiAnswer::class.java,
                ReportField2MultiAnswerTable.reportFieldQuery(
                    getLocalChildIds(rootList, SynchronizationType.REPORT_FIELD),
                    getExternalChildIds(rootList, SynchronizationType.REPORT_FIELD)
                )
            )
            .flatMap(BaseLoadRootUseCaseGetChildMultiAnswerClosure(rootList))

    /**
     * Only TOOLBOX_TALK entries are used as parents, matched on both local and external ids.
     */
    internal fun getChildToolboxNote(rootList: List<Synchronization>): Observable<List<Synchronization>> =
        this.db.getOneListAsObservable(ToolboxNote::class.java,
                ToolboxNoteTable.answerQuery(
                    getLocalChildIds(rootList, SynchronizationType.TOOLBOX_TALK),
                    getExternalChildIds(rootList, SynchronizationType.TOOLBOX_TALK)
                )
            )
            .flatMap(BaseLoadRootUseCaseGetChildToolboxNoteClosure(rootList))

    /**
     * Notes are keyed by ANSWER entries, which getChildAnswer adds; without that step both id
     * lists are empty and no notes are found.
     */
    internal fun getChildNote(rootList: List<Synchronization>): Observable<List<Synchronization>> =
        this.db.getOneListAsObservable(Note::class.java,
                NoteTable.answerQuery(
                    getLocalChildIds(rootList, SynchronizationType.ANSWER),
                    getExternalChildIds(rootList, SynchronizationType.ANSWER)
                )
            )
            .flatMap(BaseLoadRootUseCaseGetChildNoteClosure(rootList))

    /**
     * Observation notes are keyed directly by OBSERVATION entries, so they can be loaded without
     * first loading answers.
     */
    internal fun getChildObservationNote(rootList: List<Synchronization>): Observable<List<Synchronization>> =
        this.db.getOneListAsObservable(ObservationNote::class.java,
                ObservationNoteTable.answerQuery(
                    getLocalChildIds(rootList, SynchronizationType.OBSERVATION),
                    getExternalChildIds(rootList, SynchronizationType.OBSERVATION)
                )
            )
            .flatMap(
                BaseLoadRootUseCaseGetChildObservationNoteClosure(rootList)
            )

    /**
     * Corrective actions are keyed by ANSWER entries and merged inline rather than through a
     * closure.
     */
    internal fun getChildCorrectiveAction(rootList: List<Synchronization>): Observable<List<Synchronization>> =
        this.db.getOneListAsObservable(CorrectiveAction::class.java,
                CorrectiveActionTable.answerQuery(
                    getLocalChildIds(rootList, SynchronizationType.ANSWER),
                    getExternalChildIds(rootList, SynchronizationType.ANSWER)
                )
            )
            .flatMap {
                Observable.just(it.convertTo() + rootList)
            }

    /**
     * Internal assignees are keyed by ANSWER entries; the closure decides how they join rootList.
     */
    internal fun getChildInternalAssignees(rootList: List<Synchronization>): Observable<List<Synchronization>> =
        this.db.getOneListAsObservable(InAssignee2Answer::class.java,
                InAssignee2AnswerTable.answerQuery(
                    getLocalChildIds(rootList, SynchronizationType.ANSWER),
                    getExternalChildIds(rootList, SynchronizationType.ANSWER)
                )
            )
            .flatMap(BaseLoadRootUseCaseGetChildInternalAssigneesClosure(rootList))

    /**
     * External assignees use the same ANSWER keys as getChildInternalAssignees but are merged
     * inline.
     */
    internal fun getChildExternalAssignees(rootList: List<Synchronization>): Observable<List<Synchronization>> =
        this.db.getOneListAsObservable(ExAssignee2Answer::class.java,
                ExAssignee2AnswerTable.answerQuery(
                    getLocalChildIds(rootList, SynchronizationType.ANSWER),
                    getExternalChildIds(rootList, SynchronizationType.ANSWER)
                )
            )
            .flatMap {
                Observable.just(it.convertTo() + rootList)
            }

    /**
     * Answers are keyed by OBSERVATION entries; they produce the ANSWER entries that the note,
     * corrective action and assignee loaders need.
     */
    internal fun getChildAnswer(rootList: List<Synchronization>): Observable<List<Synchronization>> =
        this.db.getOneListAsObservable(Answer::class.java,
                AnswerTable.observationQuery(
                    getLocalChildIds(rootList, SynchronizationType.OBSERVATION),
                    getExternalChildIds(rootList, SynchronizationType.OBSERVATION)
                )
            )
            .flatMap {
                Observable.just(it.convertTo() + rootList)
            }
}
