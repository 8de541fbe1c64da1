/*
 * Resolves the parent record of a dirty model with a direct database read. execute converts the
 * request into a Synchronization, and loadParentItem uses its ownerType to choose a table-specific
 * helper. Each helper reads one row by the owner's local id or external id. The result is null
 * when the owner ids are missing, the owner type is not handled, or the read returns nothing.
 */
package com.elrilix.whitelabel.synchelper.db

import android.util.Log
import com.elrilix.whitelabel.db.AnswerTable
import com.elrilix.whitelabel.db.LessonTable
import com.elrilix.whitelabel.db.ObservationTable
import com.elrilix.whitelabel.db.ReportFieldTable
import com.elrilix.whitelabel.db.ReportTable
import com.elrilix.whitelabel.db.SignatureTable
import com.elrilix.whitelabel.db.SketchTable
import com.elrilix.whitelabel.db.ToolboxTalkTable
import com.elrilix.whitelabel.extensions.getBlocking
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.DirtyStateDbModel
import com.elrilix.whitelabel.model.Lesson
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.model.Report
import com.elrilix.whitelabel.model.ReportField
import com.elrilix.whitelabel.model.Signature
import com.elrilix.whitelabel.model.Sketch
import com.elrilix.whitelabel.model.ToolboxTalk
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import com.elrilix.whitelabel.synchelper.util.convertRootTo
import com.elrilix.whitelabel.util.UseCase
import com.pushtorefresh.storio.sqlite.StorIOSQLite

class LoadParentUseCase(val db: StorIOSQLite, private val dbScanHelper: DBScanHelper) :
    UseCase<DirtyStateDbModel, DirtyStateDbModel?> {
    companion object {
        /**
         * Log tag for the debug line written by execute.
         */
        const val KEY_TAG = "LoadParent"
    }

    override fun execute(request: DirtyStateDbModel): DirtyStateDbModel? {
        // convertRootTo uses dbScanHelper to map the request to a Synchronization; the result is
        // passed on even when null, because loadParentItem checks for that.
        val root = request.convertRootTo(dbScanHelper)
        Log.d(KEY_TAG, "loadParentItem for $root")
        return loadParentItem(root)
    }

    /**
     * Takes the ownerId, exOwnerId and ownerType of the item and returns the matching parent row
     * typed as DirtyStateDbModel.
     */
    private fun loadParentItem(value: Synchronization?): DirtyStateDbModel? {
        var obj: DirtyStateDbModel? = null

        // The safe calls make a null value fail this check as well, so a missing item and an item
        // with neither owner id both return null before any query runs.
        if (value?.ownerId == null && value?.exOwnerId == null) {
            return null
        }

        // For example, ownerType REPORT with ownerId 12 and exOwnerId null calls
        // getParentReport(12, null), which reads ReportTable by local id 12.
        when (value.ownerType) {
            SynchronizationType.SIGNATURE   -> obj = this.getParentSignature(value.ownerId, value.exOwnerId)
            SynchronizationType.TOOLBOX_TALK -> obj = this.getParentToolboxTalk(value.ownerId, value.exOwnerId)
            SynchronizationType.REPORT_FIELD -> obj = this.getParentReportField(value.ownerId, value.exOwnerId)
            SynchronizationType.SKETCH  -> obj = this.getParentSketch(value.ownerId, value.exOwnerId)
            SynchronizationType.REPORT      -> obj = this.getParentReport(value.ownerId, value.exOwnerId)
            SynchronizationType.ANSWER      -> obj = this.getParentAnswer(value.ownerId, value.exOwnerId)
            SynchronizationType.OBSERVATION -> obj = this.getParentObservation(value.ownerId, value.exOwnerId)
            SynchronizationType.LESSON -> obj = this.getParentLesson(value.ownerId, value.exOwnerId)
            else -> {}
        }

        // obj is still null here when the ownerType fell to the else branch or the helper's read
        // returned null.
        return obj
    }

    /**
     * Each getParent helper reads one row synchronously through getBlocking, filtered by that
     * table's idOrExternalIdQuery, and returns the nullable result unchanged.
     */
    private fun getParentSignature(id: Long?, exId: Long?): Signature? {
        return db.getBlocking<Signature>(
            Signature::class.java,
            SignatureTable.idOrExternalIdQuery(id, exId)
        )
    }

    private fun getParentSketch(id: Long?, exId: Long?): Sketch? {
        return db.getBlocking<Sketch>(
            Sketch::class.java,
            SketchTable.idOrExternalIdQuery(id, exId)
        )
    }

    private fun getParentReportField(id: Long?, exId: Long?): ReportField? {
        return db.getBlocking<ReportField>(
            ReportField::class.java,
            ReportFieldTable.idOrExternalIdQuery(id, exId)
        )
    }

    private fun getParentReport(id: Long?, exId: Long?): Report? {
        return db.getBlocking<Report>(
            Report::class.java,
            ReportTable.idOrExternalIdQuery(id, exId)
        )
    }

    private fun getParentToolboxTalk(id: Long?, exId: Long?): ToolboxTalk? {
        return db.getBlocking<ToolboxTalk>(
            ToolboxTalk::class.java,
            ToolboxTalkTable.idOrExternalIdQuery(id, exId)
        )
    }

    private fun getParentAnswer(id: Long?, exId: Long?): Answer? {
        return db.getBlocking<Answer>(
            Answer::class.java,
            AnswerTable.idOrExternalIdQuery(id, exId)
        )
    }

    private fun getParentObservation(id: Long?, exId: Long?): Observation? {
        return db.getBlocking<Observation>(
            Observation::class.java,
            ObservationTable.idOrExternalIdQuery(id, exId)
        )
    }

    /**
     * A new parent type needs a helper like this one and a matching branch in loadParentItem;
     * without the branch its ownerType reaches else and yields null.
     */
    private fun getParentLesson(id: Long?, exId: Long?): Lesson? {
        return db.getBlocking<Lesson>(
                Lesson::class.java,
                LessonTable.idOrExternalIdQuery(id, exId)
        )
    }
}
