/*
 * Turns dirty database models into Synchronization entries for the sync process. Root models
 * (Report, ToolboxTalk, Observation, Answer, Lesson) become entries with a display name, a
 * timestamp and a synced flag. Child models become entries that carry their owner's type plus
 * local and external owner ids. getItemType gives each entry its own type; a null from it makes
 * the single-model converters return null. The list versions run the single-model converters and
 * drop the nulls, and the helper-based convertRootTo falls back to convertTo for non-root models.
 */
package com.elrilix.whitelabel.synchelper.util

import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.CorrectiveAction
import com.elrilix.whitelabel.model.DirtyStateDbModel
import com.elrilix.whitelabel.model.ExAssignee2Answer
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.InAssignee2Answer
import com.elrilix.whitelabel.model.Lesson
import com.elrilix.whitelabel.model.Note
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.model.ObservationNote
import com.elrilix.whitelabel.model.Report
import com.elrilix.whitelabel.model.ReportField
import com.elrilix.whitelabel.model.ReportField2MultiAnswer
import com.elrilix.whitelabel.model.Signature
import com.elrilix.whitelabel.model.Sketch
import com.elrilix.whitelabel.model.ToolboxNote
import com.elrilix.whitelabel.model.ToolboxTalk
import com.elrilix.whitelabel.synchelper.SyncHelper
import com.elrilix.whitelabel.synchelper.db.IDBScanHelper
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.model.SynchronizationType

const val KEY_TAG = "Converter"

/**
 * Keeps input order and skips any model that converts to null, so an empty input or one with only
 * unknown classes gives an empty list.
 */
fun List<DirtyStateDbModel>.convertRootTo(dbScanHelper: IDBScanHelper): List<Synchronization> {
    val list = mutableListOf<Synchronization>()
    forEach {
        it.convertRootTo(dbScanHelper)?.let { sync -> list.add(sync) }
    }
    return list
}

/**
 * Same as the helper-based list version, but with no database lookup, so root models get the
 * placeholder names from convertTo.
 */
fun List<DirtyStateDbModel>.convertTo(): List<Synchronization> {
    val list = mutableListOf<Synchronization>()
    forEach {
        it.convertTo()?.let { sync -> list.add(sync) }
    }
    return list
}

/**
 * For root models, the helper's lookup result is returned as is, and that result may be null.
 * Every other model goes to convertTo, so children still get their owner links.
 */
fun DirtyStateDbModel.convertRootTo(dbScanHelper: IDBScanHelper): Synchronization? {
    return when (val obj = this) {
        is Report -> dbScanHelper.getReportWithTitle(obj)
        is ToolboxTalk -> dbScanHelper.getToolboxTalkWithTitle(obj)
        is Observation -> dbScanHelper.getObservationWithTitle(obj)
        is Answer -> dbScanHelper.getAnswerWithTitle(obj)
        is Lesson -> dbScanHelper.getLessonWithTitle(obj)
        else -> obj.convertTo()
    }
}

/**
 * Names root entries from caller-supplied strings. Unlike convertTo, it returns null for child
 * models.
 */
fun DirtyStateDbModel.convertRootTo(additionalInfo1: String? = null, additionalInfo2: String? = null, additionalInfo3: String? = null): Synchronization? {
    val type = getItemType(this) ?: return null
    return when (val obj = this) {
        is Report -> {
            // Example: with info1 "A", info2 null and info3 "C", the name is "A - C". If info2 is
            // "B", it becomes "B - A". A null value in a template is printed as "null".
            var name = "$additionalInfo1 - $additionalInfo3"
            if (!additionalInfo2.isNullOrEmpty()) {
                name = "$additionalInfo2 - $additionalInfo1"
            }
            // Root entries have no owner type or owner id, and their time comes from createdAt.
            Synchronization(obj, type, null, null, name = name, time = obj.createdAt.time).apply {
                // The flag is set only when the model reports itself synchronised and also has an
                // id. Otherwise it keeps the value the constructor gave it.
                if (obj.synchronised && obj?.id != null) {
                    isDataSynchronizedWithServer = true
                }
            }
        }
        is ToolboxTalk -> {
            // A null additionalInfo1 gives the name "null" here, not an empty string.
            Synchronization(obj, type, null, null, name = additionalInfo1.toString(), time = obj.createdAt.time).apply {
                if (obj.synchronised && obj?.id != null) {
                    isDataSynchronizedWithServer = true
                }
            }
        }
        is Observation -> {
            Synchronization(obj, type, null, null, name = additionalInfo1.toString(), time = obj.createdAt.time).apply {
                if (obj.synchronised && obj?.id != null) {
                    isDataSynchronizedWithServer = true
                }
            }
        }
        is Answer -> {
            // Answers use updatedAt, or the current time if it is null. Their synced check is made
            // per user against SyncHelper.currentUserId rather than a single flag.
            Synchronization(obj, type, null, null, name = additionalInfo1.toString(), time = obj.updatedAt?.time ?: System.currentTimeMillis()).apply {
                if (obj.isMyChangesSynchronized(SyncHelper.currentUserId) && obj?.id != null) {
                    isDataSynchronizedWithServer = true
                }
            }
        }
        is Lesson -> {
            // Lessons also take updatedAt with a current-time fallback, unlike Report, ToolboxTalk
            // and Observation, which use createdAt.
            Synchronization(obj, type, null, null, name = additionalInfo1.toString(), time = obj.updatedAt?.time ?: System.currentTimeMillis()).apply {
                if (obj.synchronised && obj?.id != null) {
                    isDataSynchronizedWithServer = true
                }
            }
        }
        else -> null
    }
}

/**
 * Child entries record the parent's SynchronizationType with ownerId as the local parent id and
 * exOwnerId as the external one.
 */
fun DirtyStateDbModel.convertTo(): Synchronization? {
    val type = getItemType(this) ?: return null
    return when (val obj = this) {
        is Report -> {
            Synchronization(obj, type, null, null, name = "REPORT WITHOUT NAME", time = obj.createdAt.time).apply {
                if (obj.synchronised && obj?.id != null) {
                    isDataSynchronizedWithServer = true
                }
            }
        }
        is ReportField -> {
            // A report field points at its report by both its local and its external report id.
            Synchronization(obj, type, SynchronizationType.REPORT, ownerId = obj.reportId, exOwnerId = obj.externalReportId)
        }
        is ReportField2MultiAnswer -> {
            // A multi-answer is owned by a report field, not directly by a report.
            Synchronization(obj, type, SynchronizationType.REPORT_FIELD, ownerId = obj.localReportFieldId, exOwnerId = obj.reportFieldId)
        }
        is Signature -> {
            // For signatures, sketches and images, the owner type is decoded from the model's
            // ownerType, and only a local owner id is passed.
            Synchronization(obj, type, SynchronizationType.fromSignatureOwner(obj.ownerType), ownerId = obj.ownerId)
        }
        is Sketch -> {
            Synchronization(obj, type, SynchronizationType.fromSketchOwner(obj.ownerType), ownerId = obj.ownerId)
        }
        is Image -> {
            Synchronization(obj, type, SynchronizationType.fromImageOwner(obj.ownerType), ownerId = obj.ownerId)
        }
        is ToolboxTalk -> {
            Synchronization(obj, type, null, null, name = "TOOLBOX TALK WITHOUT NAME", time = obj.createdAt.time).apply {
                if (obj.synchronised && obj?.id != null) {
                    isDataSynchronizedWithServer = true
                }
            }
        }
        is ToolboxNote -> {
            // The owner type is TOOLBOX_TALK, but the ids are read from the answer id fields.
            Synchronization(obj, type, SynchronizationType.TOOLBOX_TALK, ownerId = obj.answerId, exOwnerId = obj.externalAnswerId)
        }
        is Note -> {
            // Notes, corrective actions and both assignee links are all owned by an answer.
            Synchronization(obj, type, SynchronizationType.ANSWER, ownerId = obj.answerId, exOwnerId = obj.externalAnswerId)
        }
        is CorrectiveAction -> {
            Synchronization(obj, type, SynchronizationType.ANSWER, ownerId = obj.answerId, exOwnerId = obj.externalAnswerId)
        }
        is InAssignee2Answer -> {
            // Here the local id is localAnswerId and the external id is answerId. These are
            // different fields from those read for Note and CorrectiveAction.
            Synchronization(obj, type, SynchronizationType.ANSWER, ownerId = obj.localAnswerId, exOwnerId = obj.answerId)
        }
        is ExAssignee2Answer -> {
            Synchronization(obj, type, SynchronizationType.ANSWER, ownerId = obj.localAnswerId, exOwnerId = obj.answerId)
        }
        is Answer -> {
            // Uses the same time fallback and per-user synced check as the Answer branch in
            // convertRootTo.
            Synchronization(obj, type, null, null, name = "ANSWER WITHOUT NAME", time = obj.updatedAt?.time ?: System.currentTimeMillis()).apply {
                if (obj.isMyChangesSynchronized(SyncHelper.currentUserId) && obj?.id != null) {
                    isDataSynchronizedWithServer = true
                }
            }
        }
        is Observation -> {
            Synchronization(obj, type, null, null, name = "OBSERVATION WITHOUT NAME", time = obj.createdAt.time).apply {
                if (obj.synchronised && obj?.id != null) {
                    isDataSynchronizedWithServer = true
                }
            }
        }
        is ObservationNote -> {
            // The local owner id is read from answerId, while the external one comes from
            // externalObservationId.
            Synchronization(obj, type, SynchronizationType.OBSERVATION, ownerId = obj.answerId, exOwnerId = obj.externalObservationId)
        }
        is Lesson -> {
            Synchronization(obj, type, null, null, name = "LESSON WITHOUT NAME", time = obj.updatedAt?.time ?: System.currentTimeMillis()).apply {
                if (obj.synchronised && obj?.id != null) {
                    isDataSynchronizedWithServer = true
                }
            }
        }
        else -> null
    }
}

/**
 * The is-checks run top to bottom and the first match wins. Any class not listed gives null.
 */
fun getItemType(obj: DirtyStateDbModel): SynchronizationType? {
    return when (obj) {
        is Report -> SynchronizationType.REPORT
        is ReportField -> SynchronizationType.REPORT_FIELD
        is ReportField2MultiAnswer -> SynchronizationType.MULTI_ANSWER
        is Signature -> SynchronizationType.SIGNATURE
        is Sketch -> SynchronizationType.SKETCH
        is Image -> SynchronizationType.IMAGE
        is ToolboxTalk -> SynchronizationType.TOOLBOX_TALK
        is ToolboxNote -> SynchronizationType.TOOLBOX_NOTE
        is Note -> SynchronizationType.NOTE
        is CorrectiveAction -> SynchronizationType.CORRECTIVE_ACTION
        is InAssignee2Answer -> SynchronizationType.INTERNAL_ASSIGNEE
        is ExAssignee2Answer -> SynchronizationType.EXTERNAL_ASSIGNEE
        is Answer -> SynchronizationType.ANSWER
        is Observation -> SynchronizationType.OBSERVATION
        is ObservationNote -> SynchronizationType.OBSERVATION_NOTE
        is Lesson -> SynchronizationType.LESSON
        else -> null
    }
}
