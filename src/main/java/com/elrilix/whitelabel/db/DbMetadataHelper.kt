/*
 * Records per-field change metadata on database models just before they are written through
 * StorIO. Each public put method first loads the stored copy of the object, or of each list item,
 * by its _id. It compares the stored copy field by field with the incoming copy. For each field
 * that differs, it puts a MetaInfo into the incoming object's metadata map under a field key; the
 * MetaInfo carries the current userId and, for some types, a clock-adjusted timestamp. The object
 * is then written, so the metadata travels with it. Answers also get lastAnswerChanged derived
 * from their old and new values, and userId is shared state that every recorded entry reads.
 */
package com.elrilix.whitelabel.db

import android.content.SharedPreferences

import com.elrilix.whitelabel.extensions.getBlocking
import com.elrilix.whitelabel.extensions.getListBlocking
import com.elrilix.whitelabel.extensions.getOneAsObservable
import com.elrilix.whitelabel.extensions.getOneListAsObservable
import com.elrilix.whitelabel.extensions.putAsObservable
import com.elrilix.whitelabel.extensions.putBlocking
import com.elrilix.whitelabel.extensions.putListAsObservable
import com.elrilix.whitelabel.extensions.putListBlocking
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.AnswerValue
import com.elrilix.whitelabel.model.CorrectiveAction
import com.elrilix.whitelabel.model.DbModel
import com.elrilix.whitelabel.model.ExAssignee2Answer
import com.elrilix.whitelabel.model.ExternalUser
import com.elrilix.whitelabel.model.FileAttachment
import com.elrilix.whitelabel.model.ISO8601Date
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.InAssignee2Answer
import com.elrilix.whitelabel.model.Lesson
import com.elrilix.whitelabel.model.MetaInfo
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
import com.elrilix.whitelabel.util.TimeSyncManager
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import com.pushtorefresh.storio.sqlite.operations.put.PutResult
import com.pushtorefresh.storio.sqlite.operations.put.PutResults

import java.util.Date

import rx.Observable

/**
 * Wraps one StorIOSQLite instance for both the lookup of stored copies and the final write.
 * Because db is a var, replacing it redirects later lookups and writes, while calls already in
 * progress keep the instance they captured.
 */
class DbMetadataHelper(
        var db: StorIOSQLite,
        val sharedPrefs: SharedPreferences) {
    /**
     * Built from the same SharedPreferences passed in. Its current offset is added to the device
     * clock each time a timestamped entry is recorded, so the offset is read fresh on every
     * comparison pass rather than cached here.
     */
    private val timeSyncManager = TimeSyncManager(sharedPrefs)

    /**
     * Returns the same offset that the timestamping methods below add to Date().time, read at call
     * time, so callers see the correction that the next recorded entry would use.
     */
    fun getCurrentOffsetFromManager(): Long {
        return timeSyncManager.getCurrentOffset()
    }

    /**
     * When obj has an _id and is one of the dispatched types, the stored row must already exist.
     * If the lookup finds nothing, a NullPointerException is thrown and no write happens. When _id
     * is null, or the type has no branch, the object is written unchanged with no metadata,
     * because the when has no else branch.
     */
    fun <T : DbModel> putBlocking(obj: T) {
        if (obj._id != null) {
            when (obj) {
                is Observation -> updateMetadata(obj, db.getBlocking(Observation::class.java, ObservationTable.idQuery(obj._id!!)) ?: throw NullPointerException())
                is Answer -> updateMetadata(obj, db.getBlocking(Answer::class.java, AnswerTable.idQuery(obj._id!!))?.also {
                    // Runs only when a stored Answer was found, and before updateMetadata receives
                    // it. It sets lastAnswerChanged on obj, which updateAnswerMetadata does not
                    // compare, so the two steps do not affect each other.
                    processAnswer(obj, it)
                } ?: throw NullPointerException())
                is ReportField -> updateMetadata(obj, db.getBlocking(ReportField::class.java, ReportFieldTable.idQuery(obj._id!!)) ?: throw NullPointerException())
                is Lesson -> updateMetadata(obj, db.getBlocking(Lesson::class.java, LessonTable.idQuery(obj._id!!)) ?: throw NullPointerException())
                is ToolboxTalk -> updateMetadata(obj, db.getBlocking(ToolboxTalk::class.java, ToolboxTalkTable.idQuery(obj._id!!)) ?: throw NullPointerException())
                is Image -> updateMetadata(obj, db.getBlocking(Image::class.java, ImageTable.idQuery(obj._id!!)) ?: throw NullPointerException())
                is FileAttachment -> updateMetadata(obj, db.getBlocking(FileAttachment::class.java, FileAttachmentTable.idQuery(obj._id!!)) ?: throw NullPointerException())
                is Signature -> updateMetadata(obj, db.getBlocking(Signature::class.java, SignatureTable.idQuery(obj._id!!)) ?: throw NullPointerException())
                is Sketch -> updateMetadata(obj, db.getBlocking(Sketch::class.java, SketchTable.idQuery(obj._id!!)) ?: throw NullPointerException())
                is Note -> updateMetadata(obj, db.getBlocking(Note::class.java, NoteTable.idQuery(obj._id!!)) ?: throw NullPointerException())
                is CorrectiveAction -> updateMetadata(obj, db.getBlocking(CorrectiveAction::class.java, CorrectiveActionTable.idQuery(obj._id!!)) ?: throw NullPointerException())
                is InAssignee2Answer -> updateMetadata(obj, db.getBlocking(InAssignee2Answer::class.java, InAssignee2AnswerTable.idQuery(obj._id!!)) ?: throw NullPointerException())
                is ReportField2MultiAnswer -> updateMetadata(obj, db.getBlocking(ReportField2MultiAnswer::class.java, ReportField2MultiAnswerTable.idQuery(obj._id!!)) ?: throw NullPointerException())
                is ExAssignee2Answer -> updateMetadata(obj, db.getBlocking(ExAssignee2Answer::class.java, ExAssignee2AnswerTable.idQuery(obj._id!!)) ?: throw NullPointerException())
                is ExternalUser -> updateMetadata(obj, db.getBlocking(ExternalUser::class.java, ExternalUserTable.idQuery(obj._id!!)) ?: throw NullPointerException())
                is ObservationNote -> updateMetadata(obj, db.getBlocking(ObservationNote::class.java, ObservationNoteTable.idQuery(obj._id!!)) ?: throw NullPointerException())
            }
        }
        // Reached for every call that did not throw. The metadata map and lastAnswerChanged were
        // changed on obj itself above, so this single write stores both the field values and the
        // recorded changes.
        db.putBlocking(obj)
    }

    /**
     * Same dispatch as putBlocking, but the lookup and the write are chained, so nothing is read,
     * stamped or written until the returned Observable is subscribed. The metadata is computed
     * from whatever stored copy the lookup emits at that time. Types with no branch use the else
     * branch and are written with no lookup.
     */
    fun <T : DbModel> putAsObservable(obj: T): Observable<PutResult> {
        if (obj._id != null) {
            return when (obj) {
                is Observation -> db.getOneAsObservable(Observation::class.java, ObservationTable.idQuery(obj._id!!))
                        .flatMap { updateMetadata(obj, it); db.putAsObservable(obj) }
                is Answer -> db.getOneAsObservable(Answer::class.java, AnswerTable.idQuery(obj._id!!)).flatMap {
                    // As in the blocking path, lastAnswerChanged is derived before the metadata
                    // pass. Both mutate the same obj that the put in this flatMap then writes.
                    processAnswer(obj, it)
                    updateMetadata(obj, it); db.putAsObservable(obj)
                }
                is ReportField -> db.getOneAsObservable(ReportField::class.java, ReportFieldTable.idQuery(obj._id!!))
                        .flatMap { updateMetadata(obj, it); db.putAsObservable(obj) }
                is Lesson -> db.getOneAsObservable(Lesson::class.java, LessonTable.idQuery(obj._id!!))
                        .flatMap { updateMetadata(obj, it); db.putAsObservable(obj) }
                is ToolboxTalk -> db.getOneAsObservable(ToolboxTalk::class.java, ToolboxTalkTable.idQuery(obj._id!!))
                        .flatMap { updateMetadata(obj, it); db.putAsObservable(obj) }
                is Image -> db.getOneAsObservable(Image::class.java, ImageTable.idQuery(obj._id!!))
                        .flatMap { updateMetadata(obj, it); db.putAsObservable(obj) }
                is FileAttachment -> db.getOneAsObservable(FileAttachment::class.java, FileAttachmentTable.idQuery(obj._id!!))
                        .flatMap { updateMetadata(obj, it); db.putAsObservable(obj) }
                is Signature -> db.getOneAsObservable(Signature::class.java, SignatureTable.idQuery(obj._id!!))
                        .flatMap { updateMetadata(obj, it); db.putAsObservable(obj) }
                is Sketch -> db.getOneAsObservable(Sketch::class.java, SketchTable.idQuery(obj._id!!))
                        .flatMap { updateMetadata(obj, it); db.putAsObservable(obj) }
                is Note -> db.getOneAsObservable(Note::class.java, NoteTable.idQuery(obj._id!!))
                        .flatMap { updateMetadata(obj, it); db.putAsObservable(obj) }
                is CorrectiveAction -> db.getOneAsObservable(CorrectiveAction::class.java, CorrectiveActionTable.idQuery(obj._id!!))
                        .flatMap { updateMetadata(obj, it); db.putAsObservable(obj) }
                is InAssignee2Answer -> db.getOneAsObservable(InAssignee2Answer::class.java, InAssignee2AnswerTable.idQuery(obj._id!!))
                        .flatMap { updateMetadata(obj, it); db.putAsObservable(obj) }
                is ReportField2MultiAnswer -> db.getOneAsObservable(ReportField2MultiAnswer::class.java, ReportField2MultiAnswerTable.idQuery(obj._id!!))
                        .flatMap { updateMetadata(obj, it); db.putAsObservable(obj) }
                is ExAssignee2Answer -> db.getOneAsObservable(ExAssignee2Answer::class.java, ExAssignee2AnswerTable.idQuery(obj._id!!))
                        .flatMap { updateMetadata(obj, it); db.putAsObservable(obj) }
                is ExternalUser -> db.getOneAsObservable(ExternalUser::class.java, ExternalUserTable.idQuery(obj._id!!))
                        .flatMap { updateMetadata(obj, it); db.putAsObservable(obj) }
                is ObservationNote -> db.getOneAsObservable(ObservationNote::class.java, ObservationNoteTable.idQuery(obj._id!!))
                        .flatMap { updateMetadata(obj, it); db.putAsObservable(obj) }
                else -> db.putAsObservable(obj)
            }
        } else {
            // A null _id means there is no stored copy to compare with, so no metadata entries are
            // made and the object is written as given.
            return db.putAsObservable(obj)
        }
    }

    /**
     * Dispatches on the runtime type of the first element only, so the list is assumed to hold a
     * single model type. The casts to List<...> are unchecked. An empty list skips the lookup
     * entirely but still reaches the write at the end.
     */
    fun <T : DbModel> putListBlocking(list: List<T>) {
        // The emptiness guard is what makes it[0] below safe. Without it an empty list would throw
        // IndexOutOfBoundsException instead of becoming a no-op write.
        list.takeIf { it.isNotEmpty() }?.let {
            when (it[0]) {
                is Observation -> {
                    // Only items with a non-null _id contribute to the query, and the external-id
                    // list is passed empty, so stored rows are found by local id alone. Items
                    // without an _id find no stored match and keep their metadata untouched.
                    @Suppress("UNCHECKED_CAST") updateMetadata(list, db.getListBlocking(Observation::class.java, ObservationTable.idsOrExternalIdsQuery((it as List<Observation>).mapNotNull { if (it._id != null) it._id else null }, emptyList())))
                }
                is Answer -> {
                    // The Answer branch keeps the fetched rows in dbList because both
                    // processAnswers and updateMetadata need the same stored copies.
                    @Suppress("UNCHECKED_CAST")
                    val dbList = db.getListBlocking(Answer::class.java, AnswerTable.idsOrExternalIdsQuery((it as List<Answer>).mapNotNull { if (it._id != null) it._id else null }, emptyList()))
                    // A failure while deriving lastAnswerChanged is caught and only printed. This
                    // lets the metadata pass and the write still run for the whole list.
                    try {
                        processAnswers(list as List<Answer>, dbList)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Runs after processAnswers here, whereas the observable version runs it
                    // before. The two touch different fields, so the order does not change the
                    // stored result.
                    updateMetadata(list, dbList)
                }
                is ReportField -> {
                    // Same lookup-then-compare pattern as the Observation branch. Only the model
                    // class and its table's query builder change.
                    @Suppress("UNCHECKED_CAST") updateMetadata(list, db.getListBlocking(ReportField::class.java, ReportFieldTable.idsOrExternalIdsQuery((it as List<ReportField>).mapNotNull { if (it._id != null) it._id else null }, emptyList())))
                }
                is Lesson -> {
                    @Suppress("UNCHECKED_CAST") updateMetadata(list, db.getListBlocking(Lesson::class.java, LessonTable.idsOrExternalIdsQuery((it as List<Lesson>).mapNotNull { if (it._id != null) it._id else null }, emptyList())))
                }
                is ToolboxTalk -> {
                    @Suppress("UNCHECKED_CAST") updateMetadata(list, db.getListBlocking(ToolboxTalk::class.java, ToolboxTalkTable.idsOrExternalIdsQuery((it as List<ToolboxTalk>).mapNotNull { if (it._id != null) it._id else null }, emptyList())))
                }
                is Image -> {
                    // Images are matched by _id the same way. Any Image in the list without a
                    // stored row is written without metadata.
                    @Suppress("UNCHECKED_CAST")
                    updateMetadata(list, db.getListBlocking(Image::class.java, ImageTable.idsOrExternalIdsQuery((it as List<Image>).mapNotNull { if (it._id != null) it._id else null }, emptyList())))
                }
                is FileAttachment -> {
                    @Suppress("UNCHECKED_CAST")
                    updateMetadata(list, db.getListBlocking(FileAttachment::class.java, FileAttachmentTable.idsOrExternalIdsQuery((it as List<FileAttachment>).mapNotNull { if (it._id != null) it._id else null }, emptyList())))
                }
                is Signature -> {
                    @Suppress("UNCHECKED_CAST")
                    updateMetadata(list, db.getListBlocking(Signature::class.java, SignatureTable.idsOrExternalIdsQuery((it as List<Signature>).mapNotNull { if (it._id != null) it._id else null }, emptyList())))
                }
                is Sketch -> {
                    @Suppress("UNCHECKED_CAST")
                    updateMetadata(list, db.getListBlocking(Sketch::class.java, SketchTable.idsOrExternalIdsQuery((it as List<Sketch>).mapNotNull { if (it._id != null) it._id else null }, emptyList())))
                }
                is Note -> {
                    @Suppress("UNCHECKED_CAST")
                    updateMetadata(list, db.getListBlocking(Note::class.java, NoteTable.idsOrExternalIdsQuery((it as List<Note>).mapNotNull { if (it._id != null) it._id else null }, emptyList())))
                }
                is CorrectiveAction -> {
                    @Suppress("UNCHECKED_CAST")
                    updateMetadata(list, db.getListBlocking(CorrectiveAction::class.java, CorrectiveActionTable.idsOrExternalIdsQuery((it as List<CorrectiveAction>).mapNotNull { if (it._id != null) it._id else null }, emptyList())))
                }
                is InAssignee2Answer -> {
                    @Suppress("UNCHECKED_CAST")
                    updateMetadata(list, db.getListBlocking(InAssignee2Answer::class.java, InAssignee2AnswerTable.idsOrExternalIdsQuery((it as List<InAssignee2Answer>).mapNotNull { if (it._id != null) it._id else null }, emptyList())))
                }
                is ReportField2MultiAnswer -> {
                    @Suppress("UNCHECKED_CAST")
                    updateMetadata(list, db.getListBlocking(ReportField2MultiAnswer::class.java, ReportField2MultiAnswerTable.idsOrExternalIdsQuery((it as List<ReportField2MultiAnswer>).mapNotNull { if (it._id != null) it._id else null }, emptyList())))
                }
                is ExAssignee2Answer -> {
                    @Suppress("UNCHECKED_CAST")
                    updateMetadata(list, db.getListBlocking(ExAssignee2Answer::class.java, ExAssignee2AnswerTable.idsOrExternalIdsQuery((it as List<ExAssignee2Answer>).mapNotNull { if (it._id != null) it._id else null }, emptyList())))
                }
                is ExternalUser -> {
                    @Suppress("UNCHECKED_CAST")
                    updateMetadata(list, db.getListBlocking(ExternalUser::class.java, ExternalUserTable.idsOrExternalIdsQuery((it as List<ExternalUser>).mapNotNull { if (it._id != null) it._id else null }, emptyList())))
                }
                is ObservationNote -> {
                    @Suppress("UNCHECKED_CAST")
                    updateMetadata(list, db.getListBlocking(ObservationNote::class.java, ObservationNoteTable.idsOrExternalIdsQuery((it as List<ObservationNote>).mapNotNull { if (it._id != null) it._id else null }, emptyList())))
                }
            }
        }
        // Writes the whole list whether or not any lookup ran. Unmatched or new items are written
        // as given, and matched items carry the entries added above.
        db.putListBlocking(list)
    }

    /**
     * Returns the chained lookup-and-write for dispatched types. An empty list, or a first element
     * with no branch, yields null from the let, and the elvis at the end substitutes a plain
     * write.
     */
    fun <T : DbModel> putListAsObservable(list: List<T>): Observable<PutResults<T>> {
        // The metadata lookups below are returned; the plain put at the end is used when none applies.
        return list.takeIf { it.isNotEmpty() }?.let {
            // Like the blocking version, this dispatches on the first element and assumes a
            // homogeneous list. Every branch builds an Observable that mutates list in place
            // before writing it.
            when (it[0]) {
                is Observation -> {
                    // The lookup emits the stored rows for the list's _ids. flatMap then records
                    // the differences into the items of list and switches to the write, so the
                    // PutResults come from the mutated list.
                    @Suppress("UNCHECKED_CAST")
                    db.getOneListAsObservable(Observation::class.java, ObservationTable.idsOrExternalIdsQuery((it as List<Observation>).mapNotNull { if (it._id != null) it._id else null }, emptyList()))
                            .flatMap { updateMetadata(list, it); db.putListAsObservable<T>(list) }
                }
                is Answer -> {
                    // The Answer branch names the emitted rows dbList, because both the metadata
                    // pass and processAnswers read them.
                    @Suppress("UNCHECKED_CAST")
                    db.getOneListAsObservable(Answer::class.java, AnswerTable.idsOrExternalIdsQuery((it as List<Answer>).mapNotNull { if (it._id != null) it._id else null }, emptyList())).flatMap { dbList ->
                        updateMetadata(list, dbList)
                        // Here the metadata pass runs first and processAnswers second. Failures in
                        // processAnswers are swallowed after printing, so the write below still
                        // happens.
                        try {
                            processAnswers(list as List<Answer>, dbList)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // Writes the same list instance whose items were just updated in place.
                        db.putListAsObservable<T>(list)
                    }
                }
                is ReportField -> {
                    // ReportField rows follow the common pattern: look up by local ids, record
                    // differences, then write the list.
                    @Suppress("UNCHECKED_CAST")
                    db.getOneListAsObservable(ReportField::class.java, ReportFieldTable.idsOrExternalIdsQuery((it as List<ReportField>).mapNotNull { if (it._id != null) it._id else null }, emptyList()))
                            .flatMap { updateMetadata(list, it); db.putListAsObservable<T>(list) }
                }
                is Lesson -> {
                    @Suppress("UNCHECKED_CAST")
                    db.getOneListAsObservable(Lesson::class.java, LessonTable.idsOrExternalIdsQuery((it as List<Lesson>).mapNotNull { if (it._id != null) it._id else null }, emptyList()))
                            .flatMap { updateMetadata(list, it); db.putListAsObservable<T>(list) }
                }
                is ToolboxTalk -> {
                    @Suppress("UNCHECKED_CAST")
                    db.getOneListAsObservable(ToolboxTalk::class.java, ToolboxTalkTable.idsOrExternalIdsQuery((it as List<ToolboxTalk>).mapNotNull { if (it._id != null) it._id else null }, emptyList()))
                            .flatMap { updateMetadata(list, it); db.putListAsObservable<T>(list) }
                }
                is Image -> {
                    @Suppress("UNCHECKED_CAST")
                    db.getOneListAsObservable(Image::class.java, ImageTable.idsOrExternalIdsQuery((it as List<Image>).mapNotNull { if (it._id != null) it._id else null }, emptyList()))
                            .flatMap { updateMetadata(list, it); db.putListAsObservable<T>(list) }
                }
                is FileAttachment -> {
                    @Suppress("UNCHECKED_CAST")
                    db.getOneListAsObservable(FileAttachment::class.java, FileAttachmentTable.idsOrExternalIdsQuery((it as List<FileAttachment>).mapNotNull { if (it._id != null) it._id else null }, emptyList()))
                            .flatMap { updateMetadata(list, it); db.putListAsObservable<T>(list) }
                }
                is Signature -> {
                    @Suppress("UNCHECKED_CAST")
                    db.getOneListAsObservable(Signature::class.java, SignatureTable.idsOrExternalIdsQuery((it as List<Signature>).mapNotNull { if (it._id != null) it._id else null }, emptyList()))
                            .flatMap { updateMetadata(list, it); db.putListAsObservable<T>(list) }
                }
                is Sketch -> {
                    @Suppress("UNCHECKED_CAST")
                    db.getOneListAsObservable(Sketch::class.java, SketchTable.idsOrExternalIdsQuery((it as List<Sketch>).mapNotNull { if (it._id != null) it._id else null }, emptyList()))
                            .flatMap { updateMetadata(list, it); db.putListAsObservable<T>(list) }
                }
                is Note -> {
                    @Suppress("UNCHECKED_CAST")
                    db.getOneListAsObservable(Note::class.java, NoteTable.idsOrExternalIdsQuery((it as List<Note>).mapNotNull { if (it._id != null) it._id else null }, emptyList()))
                            .flatMap { updateMetadata(list, it); db.putListAsObservable<T>(list) }
                }
                is CorrectiveAction -> {
                    @Suppress("UNCHECKED_CAST")
                    db.getOneListAsObservable(CorrectiveAction::class.java, CorrectiveActionTable.idsOrExternalIdsQuery((it as List<CorrectiveAction>).mapNotNull { if (it._id != null) it._id else null }, emptyList()))
                            .flatMap { updateMetadata(list, it); db.putListAsObservable<T>(list) }
                }
                is InAssignee2Answer -> {
                    @Suppress("UNCHECKED_CAST")
                    db.getOneListAsObservable(InAssignee2Answer::class.java, InAssignee2AnswerTable.idsOrExternalIdsQuery((it as List<InAssignee2Answer>).mapNotNull { if (it._id != null) it._id else null }, emptyList()))
                            .flatMap { updateMetadata(list, it); db.putListAsObservable<T>(list) }
                }
                is ReportField2MultiAnswer -> {
                    @Suppress("UNCHECKED_CAST")
                    db.getOneListAsObservable(ReportField2MultiAnswer::class.java, ReportField2MultiAnswerTable.idsOrExternalIdsQuery((it as List<ReportField2MultiAnswer>).mapNotNull { if (it._id != null) it._id else null }, emptyList()))
                            .flatMap { updateMetadata(list, it); db.putListAsObservable<T>(list) }
                }
                is ExAssignee2Answer -> {
                    @Suppress("UNCHECKED_CAST")
                    db.getOneListAsObservable(ExAssignee2Answer::class.java, ExAssignee2AnswerTable.idsOrExternalIdsQuery((it as List<ExAssignee2Answer>).mapNotNull { if (it._id != null) it._id else null }, emptyList()))
                            .flatMap { updateMetadata(list, it); db.putListAsObservable<T>(list) }
                }
                is ExternalUser -> {
                    @Suppress("UNCHECKED_CAST")
                    db.getOneListAsObservable(ExternalUser::class.java, ExternalUserTable.idsOrExternalIdsQuery((it as List<ExternalUser>).mapNotNull { if (it._id != null) it._id else null }, emptyList()))
                            .flatMap { updateMetadata(list, it); db.putListAsObservable<T>(list) }
                }
                is ObservationNote -> {
                    @Suppress("UNCHECKED_CAST")
                    db.getOneListAsObservable(ObservationNote::class.java, ObservationNoteTable.idsOrExternalIdsQuery((it as List<ObservationNote>).mapNotNull { if (it._id != null) it._id else null }, emptyList()))
                            .flatMap { updateMetadata(list, it); db.putListAsObservable<T>(list) }
                }
                else -> null
            }
        } ?: db.putListAsObservable(list)
    }

    /**
     * Pairs each incoming item with the first stored item of equal _id using a linear scan, so a
     * list of n items against m stored rows costs up to n×m comparisons. Incoming items with no
     * match are skipped rather than treated as all-new, so they get no entries at all.
     */
    private fun <T : DbModel> updateMetadata(list: List<T>, dbList: List<T>) {
        list.forEach { dbList.firstOrNull { next -> next._id == it._id }?.let { item -> updateMetadata(it, item) } }
    }

    /**
     * Both arguments must be the same model type for a branch to apply. The branches are tested in
     * order and the first match wins. A pair of any type with no branch passes through with its
     * metadata untouched.
     */
    private fun <T : DbModel> updateMetadata(item: T, dbItem: T) {
        if (item is Answer && dbItem is Answer) {
            updateAnswerMetadata(item, dbItem)
        } else if (item is Observation && dbItem is Observation) {
            updateObservationMetadata(item, dbItem)
        } else if (item is ReportField && dbItem is ReportField) {
            updateReportFieldMetadata(item, dbItem)
        } else if (item is Lesson && dbItem is Lesson) {
            updateLessonMetadata(item, dbItem)
        } else if (item is ToolboxTalk && dbItem is ToolboxTalk) {
            updateToolboxTalkMetadata(item, dbItem)
        } else if (item is Note && dbItem is Note) {
            updateNoteMetadata(item, dbItem)
        } else if (item is ToolboxNote && dbItem is ToolboxNote) {
            updateToolboxNoteMetadata(item, dbItem)
        } else if (item is CorrectiveAction && dbItem is CorrectiveAction) {
            updateCorrectiveActionMetadata(item, dbItem)
        } else if (item is Report && dbItem is Report) {
            updateReportMetadata(item, dbItem)
        } else if (item is Image && dbItem is Image) {
            updateImageMetadata(item, dbItem)
        }  else if (item is FileAttachment && dbItem is FileAttachment) {
            updateFileAttachmentMetadata(item, dbItem)
        } else if (item is Signature && dbItem is Signature) {
            updateSignatureMetadata(item, dbItem)
        }  else if (item is Sketch && dbItem is Sketch) {
            updateSketchMetadata(item, dbItem)
        }  else if (item is InAssignee2Answer && dbItem is InAssignee2Answer) {
            updateInAssignee2AnswerMetadata(item, dbItem)
        }  else if (item is ReportField2MultiAnswer && dbItem is ReportField2MultiAnswer) {
            updateReportField2MultiAnswerMetadata(item, dbItem)
        }  else if (item is ExAssignee2Answer && dbItem is ExAssignee2Answer) {
            updateExAssignee2AnswerMetadata(item, dbItem)
        }  else if (item is ExternalUser && dbItem is ExternalUser) {
            updateExternalUserMetadata(item, dbItem)
        }  else if (item is ObservationNote && dbItem is ObservationNote) {
            updateObservationNoteMetadata(item, dbItem)
        }
    }

    /**
     * Stamped into every MetaInfo created in this class. Until a caller assigns it, each recorded
     * change carries -1 as its user.
     */
    var userId: Long = -1

    /**
     * Casts the map to MutableMap and puts into it, so the map must be mutable at runtime or put
     * fails with UnsupportedOperationException. A later change to the same key replaces the
     * earlier entry, so only the latest user is kept per field.
     */
    private fun updateMetaInfo(
            current: Map<String, MetaInfo>,
            key: String) {

        (current as MutableMap<String, MetaInfo>).put(key, MetaInfo(userId))
    }

    /**
     *  Records the current user for [key], stamped with [timestamp].
     */
    private fun updateMetaInfoWithOffset(
            current: Map<String, MetaInfo>,
            key: String,
            timestamp: Long) {

        (current as MutableMap<String, MetaInfo>).put(key, MetaInfo(userId, ISO8601Date.formatMetadata(timestamp)))
    }

    /**
     * Each of the compared Observation fields maps to one key, with lng recorded as "lon" and
     * createdAt as "date_created". All entries made in one call share the single timeNow computed
     * below, so fields changed together carry the same timestamp.
     */
    private fun updateObservationMetadata(current: Observation, db: Observation) {
        // Device time plus the sync offset, minus 500 ms. For example, a device clock of 1,000,000
        // ms and an offset of 2,000 ms give 1,001,500 ms, which formatMetadata then turns into the
        // stored string.
        val timeNow = Date().time + timeSyncManager.getCurrentOffset() - 500

        // Changed fields are detected with !=, which for Kotlin uses equals, so a null on one side
        // and a value on the other counts as a change.
        if (current.user != db.user) {
            updateMetaInfoWithOffset(current, "user", timeNow)
        }
        if (current.createdAt != db.createdAt) {
            updateMetaInfoWithOffset(current, "date_created", timeNow)
        }
        if (current.project != db.project) {
            updateMetaInfoWithOffset(current, "project", timeNow)
        }
        if (current.category != db.category) {
            updateMetaInfoWithOffset(current, "category", timeNow)
        }
        if (current.clientObjectKey != db.clientObjectKey) {
            updateMetaInfoWithOffset(current, "client_object_key", timeNow)
        }
        if (current.lat != db.lat) {
            updateMetaInfoWithOffset(current, "lat", timeNow)
        }
        if (current.lng != db.lng) {
            updateMetaInfoWithOffset(current, "lon", timeNow)
        }
        if (current.locationRadius != db.locationRadius) {
            updateMetaInfoWithOffset(current, "location_radius", timeNow)
        }
        if (current.locationAge != db.locationAge) {
            updateMetaInfoWithOffset(current, "location_age", timeNow)
        }
    }

    /**
     * Ensures the Observation has a metadata map and records the user without any timestamp. The
     * offset-based overload below is the one updateObservationMetadata calls.
     */
    @Deprecated("for offset features use " +
            "updateMetaInfoWithOffset impl")
    private fun updateMetaInfo(
            current: Observation,
            key: String) {

        if (current.metadata == null) {
            current.metadata = mutableMapOf()
        }

        // metadata is a mutable property of another object, so the compiler cannot smart-cast it
        // to non-null after the check above. The elvis supplies a non-null map, and it cannot
        // throw unless another thread clears metadata between the two lines.
        updateMetaInfo(current.metadata ?: throw NullPointerException(), key)
    }

    /**
     *  Records the current user for [key], stamped with [timestamp].
     */
    private fun updateMetaInfoWithOffset(
            current: Observation,
            key: String,
            timestamp: Long) {

        // Creates the map lazily, so an Observation that has never been stamped still gets its
        // first entry instead of the change being lost.
        if (current.metadata == null) {
            current.metadata = mutableMapOf()
        }

        updateMetaInfoWithOffset(current.metadata ?: throw NullPointerException(), key, timestamp)
    }

    /**
     * Compares the Answer fields under their keys. lng is recorded as "lon", externalQuestionId as
     * "question" and externalObservationId as "observation". As with Observation, one timeNow with
     * the 500 ms reduction covers every entry made in this call.
     */
    private fun updateAnswerMetadata(current: Answer, db: Answer) {
        val timeNow = Date().time + timeSyncManager.getCurrentOffset() - 500

        if (current.user != db.user) {
            updateMetaInfoWithOffset(current, "user", timeNow)
        }
        if (current.answer != db.answer) {
            updateMetaInfoWithOffset(current, "answer", timeNow)
        }
        if (current.severity != db.severity) {
            updateMetaInfoWithOffset(current, "severity", timeNow)
        }
        if (current.externalQuestionId != db.externalQuestionId) {
            updateMetaInfoWithOffset(current, "question", timeNow)
        }
        if (current.clientObjectKey != db.clientObjectKey) {
            updateMetaInfoWithOffset(current, "client_object_key", timeNow)
        }
        if (current.lat != db.lat) {
            updateMetaInfoWithOffset(current, "lat", timeNow)
        }
        if (current.lng != db.lng) {
            updateMetaInfoWithOffset(current, "lon", timeNow)
        }
        if (current.locationRadius != db.locationRadius) {
            updateMetaInfoWithOffset(current, "location_radius", timeNow)
        }
        if (current.locationAge != db.locationAge) {
            updateMetaInfoWithOffset(current, "location_age", timeNow)
        }
        if (current.externalObservationId != db.externalObservationId) {
            updateMetaInfoWithOffset(current, "observation", timeNow)
        }
        // Null and empty are treated as equal here. For example, a stored null and an incoming ""
        // record nothing, while "" changed to "A" records "party_observed".
        if ((current.partyObserved ?: "") != (db.partyObserved ?: "")) {
            updateMetaInfoWithOffset(current, "party_observed", timeNow)
        }
        if (current.reference != db.reference) {
            updateMetaInfoWithOffset(current, "reference", timeNow)
        }
        if (current.assignedTo != db.assignedTo) {
            updateMetaInfoWithOffset(current, "assigned_to", timeNow)
        }
    }

    @Deprecated("for offset features use " +
            "updateMetaInfoWithOffset impl")
    /**
     * Ensures the Answer has a metadata map, then records only the user with no timestamp.
     * updateAnswerMetadata uses the timestamped overload instead.
     */
    private fun updateMetaInfo(
            current: Answer,
            key: String) {

        if (current.metadata == null) {
            current.metadata = mutableMapOf()
        }

        updateMetaInfo(current.metadata ?: throw NullPointerException(), key)
    }

    /**
     *  Records the current user for [key], stamped with [timestamp].
     */
    private fun updateMetaInfoWithOffset(
            current: Answer,
            key: String,
            timestamp: Long) {

        // Lazily creates the Answer's metadata map before recording, so a fresh Answer with a null
        // map still receives the entry.
        if (current.metadata == null) {
            current.metadata = mutableMapOf()
        }

        updateMetaInfoWithOffset(current.metadata ?: throw NullPointerException(), key, timestamp)
    }

    /**
     * ReportField entries use the same timestamp rule as Observation and Answer, so timeNow is
     * reduced by 500 ms. Identifiers map to short keys: externalReportId to "report" and
     * externalFieldId to "field".
     */
    private fun updateReportFieldMetadata(current: ReportField, db: ReportField) {
        val timeNow = Date().time + timeSyncManager.getCurrentOffset() - 500

        if (current.externalReportId != db.externalReportId) {
            updateMetaInfoWithOffset(current, "report", timeNow)
        }
        if (current.externalFieldId != db.externalFieldId) {
            updateMetaInfoWithOffset(current, "field", timeNow)
        }
        if (current.setId != db.setId) {
            updateMetaInfoWithOffset(current, "set_id", timeNow)
        }
        if (current.text != db.text) {
            updateMetaInfoWithOffset(current, "text", timeNow)
        }
        if (current.date != db.date) {
            updateMetaInfoWithOffset(current, "date", timeNow)
        }
        if (current.time != db.time) {
            updateMetaInfoWithOffset(current, "time", timeNow)
        }
        if (current.mapSnapshot != db.mapSnapshot) {
            updateMetaInfoWithOffset(current, "map_snapshot", timeNow)
        }
    }

    @Deprecated("for offset features use " +
            "updateMetaInfoWithOffset impl")
    /**
     * Ensures the ReportField has a metadata map and records the user only.
     * updateReportFieldMetadata calls the timestamped overload below instead.
     */
    private fun updateMetaInfo(
            current: ReportField,
            key: String) {

        if (current.metadata == null) {
            current.metadata = mutableMapOf()
        }

        updateMetaInfo(current.metadata ?: throw NullPointerException(), key)
    }

    /**
     *  Records the current user for [key], stamped with [timestamp].
     */
    private fun updateMetaInfoWithOffset(
            current: ReportField,
            key: String,
            timestamp: Long) {

        // The same lazy map creation as for the other timestamped types, which keeps the first
        // recorded change on a fresh ReportField.
        if (current.metadata == null) {
            current.metadata = mutableMapOf()
        }

        updateMetaInfoWithOffset(current.metadata ?: throw NullPointerException(), key, timestamp)
    }

    /**
     * Lessons are recorded through the plain updateMetaInfo overload, so their entries hold only
     * userId and no timestamp. Fields map to keys such as isActive to "is_active", isDeleted to
     * "deleted" and lng to "lon".
     */
    private fun updateLessonMetadata(current: Lesson, db: Lesson) {
        if (current.isActive != db.isActive) {
            updateMetaInfo(current, "is_active")
        }
        if (current.isDeleted != db.isDeleted) {
            updateMetaInfo(current, "deleted")
        }
        if (current.type != db.type) {
            updateMetaInfo(current, "type")
        }
        if (current.category != db.category) {
            updateMetaInfo(current, "category")
        }
        if (current.priority != db.priority) {
            updateMetaInfo(current, "priority")
        }
        if (current.description != db.description) {
            updateMetaInfo(current, "description")
        }
        if (current.lat != db.lat) {
            updateMetaInfo(current, "lat")
        }
        if (current.lng != db.lng) {
            updateMetaInfo(current, "lon")
        }
        if (current.locationRadius != db.locationRadius) {
            updateMetaInfo(current, "location_radius")
        }
        if (current.locationAge != db.locationAge) {
            updateMetaInfo(current, "location_age")
        }
        if (current.clientObjectKey != db.clientObjectKey) {
            updateMetaInfo(current, "client_object_key")
        }
    }

    /**
     * The only recording path for Lesson. It creates the metadata map when it is null and
     * delegates to the map-level updateMetaInfo, which overwrites any earlier entry for the same
     * key.
     */
    private fun updateMetaInfo(
            current: Lesson,
            key: String) {

        if (current.metadata == null) {
            current.metadata = mutableMapOf()
        }

        updateMetaInfo(current.metadata ?: throw NullPointerException(), key)
    }

    /**
     * ToolboxTalk entries are timestamped, but the compared fields include external ids recorded
     * as "project", "topic" and "user".
     */
    private fun updateToolboxTalkMetadata(current: ToolboxTalk, db: ToolboxTalk) {
        // Unlike the Observation, Answer and ReportField timestamps, no 500 ms is subtracted. For
        // example, a clock of 1,000,000 ms and an offset of 2,000 ms give 1,002,000 ms.
        val timeNow = Date().time + timeSyncManager.getCurrentOffset()

        if (current.isDeleted != db.isDeleted) {
            updateMetaInfoWithOffset(current, "deleted", timeNow)
        }
        if (current.createdAt != db.createdAt) {
            updateMetaInfoWithOffset(current, "date_created", timeNow)
        }
        if (current.startDate != db.startDate) {
            updateMetaInfoWithOffset(current, "start_date", timeNow)
        }
        if (current.endDate != db.endDate) {
            updateMetaInfoWithOffset(current, "end_date", timeNow)
        }
        if (current.clientObjectKey != db.clientObjectKey) {
            updateMetaInfoWithOffset(current, "client_object_key", timeNow)
        }
        if (current.externalProjectId != db.externalProjectId) {
            updateMetaInfoWithOffset(current, "project", timeNow)
        }
        if (current.externalTopicId != db.externalTopicId) {
            updateMetaInfoWithOffset(current, "topic", timeNow)
        }
        if (current.externalUserId != db.externalUserId) {
            updateMetaInfoWithOffset(current, "user", timeNow)
        }
        if (current.lat != db.lat) {
            updateMetaInfoWithOffset(current, "lat", timeNow)
        }
        if (current.lng != db.lng) {
            updateMetaInfoWithOffset(current, "lon", timeNow)
        }
        if (current.locationRadius != db.locationRadius) {
            updateMetaInfoWithOffset(current, "location_radius", timeNow)
        }
        if (current.locationAge != db.locationAge) {
            updateMetaInfoWithOffset(current, "location_age", timeNow)
        }
    }

    @Deprecated("for offset features use " +
            "updateMetaInfoWithOffset impl")
    /**
     * Ensures the ToolboxTalk has a metadata map and records the user only.
     * updateToolboxTalkMetadata uses the timestamped overload below.
     */
    private fun updateMetaInfo(
            current: ToolboxTalk,
            key: String) {

        if (current.metadata == null) {
            current.metadata = mutableMapOf()
        }

        updateMetaInfo(current.metadata ?: throw NullPointerException(), key)
    }

    /**
     *  Records the current user for [key], stamped with [timestamp].
     */
    private fun updateMetaInfoWithOffset(
            current: ToolboxTalk,
            key: String,
            timestamp: Long) {

        // Lazily creates the ToolboxTalk metadata map so the first timestamped entry has a place
        // to go.
        if (current.metadata == null) {
            current.metadata = mutableMapOf()
        }

        updateMetaInfoWithOffset(current.metadata ?: throw NullPointerException(), key, timestamp)
    }

    /**
     * Note changes are recorded without timestamps. author is keyed as "user" and externalAnswerId
     * as "answer".
     */
    private fun updateNoteMetadata(current: Note, db: Note) {
        if (current.isVisible != db.isVisible) {
            updateMetaInfo(current, "is_visible")
        }
        if (current.externalContact != db.externalContact) {
            updateMetaInfo(current, "external_contact")
        }
        if (current.author != db.author) {
            updateMetaInfo(current, "user")
        }
        if (current.externalAnswerId != db.externalAnswerId) {
            updateMetaInfo(current, "answer")
        }
        if (current.isDeleted != db.isDeleted) {
            updateMetaInfo(current, "deleted")
        }
        if (current.createdAt != db.createdAt) {
            updateMetaInfo(current, "date_created")
        }
        if (current.text != db.text) {
            updateMetaInfo(current, "text")
        }
    }

    /**
     * Creates the Note's metadata map when it is null, then records the user under key.
     */
    private fun updateMetaInfo(
            current: Note,
            key: String) {

        if (current.metadata == null) {
            current.metadata = mutableMapOf()
        }

        updateMetaInfo(current.metadata ?: throw NullPointerException(), key)
    }

    /**
     * Compares the same fields as Note, but records externalAnswerId under "toolbox" instead of
     * "answer". Entries carry no timestamp.
     */
    private fun updateToolboxNoteMetadata(current: ToolboxNote, db: ToolboxNote) {
        if (current.isVisible != db.isVisible) {
            updateMetaInfo(current, "is_visible")
        }
        if (current.externalContact != db.externalContact) {
            updateMetaInfo(current, "external_contact")
        }
        if (current.author != db.author) {
            updateMetaInfo(current, "user")
        }
        if (current.externalAnswerId != db.externalAnswerId) {
            updateMetaInfo(current, "toolbox")
        }
        if (current.isDeleted != db.isDeleted) {
            updateMetaInfo(current, "deleted")
        }
        if (current.createdAt != db.createdAt) {
            updateMetaInfo(current, "date_created")
        }
        if (current.text != db.text) {
            updateMetaInfo(current, "text")
        }
    }

    /**
     * Creates the ToolboxNote's metadata map when it is null, then records the user under key.
     */
    private fun updateMetaInfo(
            current: ToolboxNote,
            key: String) {

        if (current.metadata == null) {
            current.metadata = mutableMapOf()
        }

        updateMetaInfo(current.metadata ?: throw NullPointerException(), key)
    }

    /**
     * Uses the same fields and keys as Note, including "answer" for externalAnswerId. Entries
     * carry only the user.
     */
    private fun updateCorrectiveActionMetadata(current: CorrectiveAction, db: CorrectiveAction) {
        if (current.isVisible != db.isVisible) {
            updateMetaInfo(current, "is_visible")
        }
        if (current.externalContact != db.externalContact) {
            updateMetaInfo(current, "external_contact")
        }
        if (current.author != db.author) {
            updateMetaInfo(current, "user")
        }
        if (current.externalAnswerId != db.externalAnswerId) {
            updateMetaInfo(current, "answer")
        }
        if (current.isDeleted != db.isDeleted) {
            updateMetaInfo(current, "deleted")
        }
        if (current.createdAt != db.createdAt) {
            updateMetaInfo(current, "date_created")
        }
        if (current.text != db.text) {
            updateMetaInfo(current, "text")
        }
    }

    /**
     * Creates the CorrectiveAction's metadata map when it is null, then records the user under
     * key.
     */
    private fun updateMetaInfo(
            current: CorrectiveAction,
            key: String) {

        if (current.metadata == null) {
            current.metadata = mutableMapOf()
        }

        updateMetaInfo(current.metadata ?: throw NullPointerException(), key)
    }


    /**
     * Report changes are recorded without timestamps. The synchronised flag is compared like any
     * other field, so a change to it alone also adds an entry.
     */
    private fun updateReportMetadata(current: Report, db: Report) {
        if (current.createdAt != db.createdAt) {
            updateMetaInfo(current, "date_created")
        }
        if (current.externalFormId != db.externalFormId) {
            updateMetaInfo(current, "form")
        }
        if (current.externalProjectId != db.externalProjectId) {
            updateMetaInfo(current, "project")
        }
        if (current.userId != db.userId) {
            updateMetaInfo(current, "user")
        }
        if (current.clientObjectKey != db.clientObjectKey) {
            updateMetaInfo(current, "client_object_key")
        }
        if (current.synchronised != db.synchronised) {
            updateMetaInfo(current, "synchronised")
        }
        if (current.lat != db.lat) {
            updateMetaInfo(current, "lat")
        }
        if (current.lng != db.lng) {
            updateMetaInfo(current, "lon")
        }
        if (current.locationRadius != db.locationRadius) {
            updateMetaInfo(current, "location_radius")
        }
        if (current.locationAge != db.locationAge) {
            updateMetaInfo(current, "location_age")
        }
        if (current.applicationId != db.applicationId) {
            updateMetaInfo(current, "application")
        }
    }

    /**
     * Creates the Report's metadata map when it is null, then records the user under key.
     */
    private fun updateMetaInfo(
            current: Report,
            key: String) {

        if (current.metadata == null) {
            current.metadata = mutableMapOf()
        }

        updateMetaInfo(current.metadata ?: throw NullPointerException(), key)
    }

    /**
     * Keys here come from the name of each FileAttachmentTable constant rather than string
     * literals, so renaming a constant changes the recorded key. locationRadius is recorded under
     * the LOCATION_ACCURACY constant.
     */
    private fun updateFileAttachmentMetadata(current: FileAttachment, db: FileAttachment) {
        if (current.name != db.name) {
            updateMetaInfo(current, FileAttachmentTable.NAME.name)
        }
        if (current.extension != db.extension) {
            updateMetaInfo(current, FileAttachmentTable.EXTENSION.name)
        }
        if (current.size != db.size) {
            updateMetaInfo(current, FileAttachmentTable.SIZE.name)
        }
        if (current.mimeType != db.mimeType) {
            updateMetaInfo(current, FileAttachmentTable.MIME_TYPE.name)
        }
        if (current.path != db.path) {
            updateMetaInfo(current, FileAttachmentTable.PATH.name)
        }
        if (current.url != db.url) {
            updateMetaInfo(current, FileAttachmentTable.URL.name)
        }
        if (current.uploadedAt != db.uploadedAt) {
            updateMetaInfo(current, FileAttachmentTable.UPLOADED_AT.name)
        }
        if (current.user != db.user) {
            updateMetaInfo(current, FileAttachmentTable.USER.name)
        }
        if (current.ownerId != db.ownerId) {
            updateMetaInfo(current, FileAttachmentTable.OWNER_ID.name)
        }
        if (current.ownerType != db.ownerType) {
            updateMetaInfo(current, FileAttachmentTable.OWNER_TYPE.name)
        }
        if (current.lng != db.lng) {
            updateMetaInfo(current, FileAttachmentTable.LNG.name)
        }
        if (current.lat != db.lat) {
            updateMetaInfo(current, FileAttachmentTable.LAT.name)
        }
        if (current.locationRadius != db.locationRadius) {
            updateMetaInfo(current, FileAttachmentTable.LOCATION_ACCURACY.name)
        }
        if (current.locationAge != db.locationAge) {
            updateMetaInfo(current, FileAttachmentTable.LOCATION_AGE.name)
        }
        if (current.isDeleted != db.isDeleted) {
            updateMetaInfo(current, FileAttachmentTable.IS_DELETED.name)
        }
        if (current.externalContact != db.externalContact) {
            updateMetaInfo(current, FileAttachmentTable.EXTERNAL_CONTACT.name)
        }
    }

    /**
     * Creates the FileAttachment's metadata map when it is null, then records the user under key.
     */
    private fun updateMetaInfo(
            current: FileAttachment,
            key: String) {

        if (current.metadata == null) {
            current.metadata = mutableMapOf()
        }

        updateMetaInfo(current.metadata ?: throw NullPointerException(), key)
    }

    /**
     * Image changes carry no timestamp. url is recorded as "image", and lng as "lon".
     */
    private fun updateImageMetadata(current: Image, db: Image) {
        if (current.isVisible != db.isVisible) {
            updateMetaInfo(current, "is_visible")
        }
        if (current.user != db.user) {
            updateMetaInfo(current, "user")
        }
        if (current.externalContact != db.externalContact) {
            updateMetaInfo(current, "external_contact")
        }
        if (current.url != db.url) {
            updateMetaInfo(current, "image")
        }
        if (current.lat != db.lat) {
            updateMetaInfo(current, "lat")
        }
        if (current.lng != db.lng) {
            updateMetaInfo(current, "lon")
        }
        if (current.locationRadius != db.locationRadius) {
            updateMetaInfo(current, "location_radius")
        }
        if (current.locationAge != db.locationAge) {
            updateMetaInfo(current, "location_age")
        }
        if (current.isDeleted != db.isDeleted) {
            updateMetaInfo(current, "deleted")
        }
    }

    /**
     * Creates the Image's metadata map when it is null, then records the user under key.
     */
    private fun updateMetaInfo(
            current: Image,
            key: String) {

        if (current.metadata == null) {
            current.metadata = mutableMapOf()
        }

        updateMetaInfo(current.metadata ?: throw NullPointerException(), key)
    }

    /**
     * Only three Signature fields are compared, and name is recorded as "printed_name". A change
     * in any other field adds no entry.
     */
    private fun updateSignatureMetadata(current: Signature, db: Signature) {
        if (current.name != db.name) {
            updateMetaInfo(current, "printed_name")
        }
        if (current.isDeleted != db.isDeleted) {
            updateMetaInfo(current, "deleted")
        }
        if (current.image != db.image) {
            updateMetaInfo(current, "image")
        }
    }

    /**
     * Creates the Signature's metadata map when it is null, then records the user under key.
     */
    private fun updateMetaInfo(
            current: Signature,
            key: String) {

        if (current.metadata == null) {
            current.metadata = mutableMapOf()
        }

        updateMetaInfo(current.metadata ?: throw NullPointerException(), key)
    }

    /**
     * Uses the same three fields and keys as Signature, so name is recorded as "printed_name".
     */
    private fun updateSketchMetadata(current: Sketch, db: Sketch) {
        if (current.name != db.name) {
            updateMetaInfo(current, "printed_name")
        }
        if (current.isDeleted != db.isDeleted) {
            updateMetaInfo(current, "deleted")
        }
        if (current.image != db.image) {
            updateMetaInfo(current, "image")
        }
    }

    /**
     * Creates the Sketch's metadata map when it is null, then records the user under key.
     */
    private fun updateMetaInfo(
            current: Sketch,
            key: String) {

        if (current.metadata == null) {
            current.metadata = mutableMapOf()
        }

        updateMetaInfo(current.metadata ?: throw NullPointerException(), key)
    }

    /**
     * Compares deletion, user and answer link. Unlike most types, the answer key is written in
     * camelCase as "answerId".
     */
    private fun updateInAssignee2AnswerMetadata(current: InAssignee2Answer, db: InAssignee2Answer) {
        if (current.isDeleted != db.isDeleted) {
            updateMetaInfo(current, "deleted")
        }
        if (current.user != db.user) {
            updateMetaInfo(current, "user")
        }
        if (current.answerId != db.answerId) {
            updateMetaInfo(current, "answerId")
        }
    }

    /**
     * Creates the InAssignee2Answer's metadata map when it is null, then records the user under
     * key.
     */
    private fun updateMetaInfo(
            current: InAssignee2Answer,
            key: String) {

        if (current.metadata == null) {
            current.metadata = mutableMapOf()
        }

        updateMetaInfo(current.metadata ?: throw NullPointerException(), key)
    }



    /**
     * Both link keys are camelCase, "multiAnswerId" and "reportFieldId". A change to either link
     * or to deletion adds an entry.
     */
    private fun updateReportField2MultiAnswerMetadata(current: ReportField2MultiAnswer, db: ReportField2MultiAnswer) {
        if (current.isDeleted != db.isDeleted) {
            updateMetaInfo(current, "deleted")
        }
        if (current.multiAnswerId != db.multiAnswerId) {
            updateMetaInfo(current, "multiAnswerId")
        }
        if (current.reportFieldId != db.reportFieldId) {
            updateMetaInfo(current, "reportFieldId")
        }
    }

    /**
     * Creates the ReportField2MultiAnswer's metadata map when it is null, then records the user
     * under key.
     */
    private fun updateMetaInfo(
            current: ReportField2MultiAnswer,
            key: String) {

        if (current.metadata == null) {
            current.metadata = mutableMapOf()
        }

        updateMetaInfo(current.metadata ?: throw NullPointerException(), key)
    }




    /**
     * userId is recorded under "external_contact" and answerId under "answer", which differs from
     * the camelCase keys used for InAssignee2Answer.
     */
    private fun updateExAssignee2AnswerMetadata(current: ExAssignee2Answer, db: ExAssignee2Answer) {
        if (current.isDeleted != db.isDeleted) {
            updateMetaInfo(current, "deleted")
        }
        if (current.userId != db.userId) {
            updateMetaInfo(current, "external_contact")
        }
        if (current.answerId != db.answerId) {
            updateMetaInfo(current, "answer")
        }
    }

    /**
     * Creates the ExAssignee2Answer's metadata map when it is null, then records the user under
     * key.
     */
    private fun updateMetaInfo(
            current: ExAssignee2Answer,
            key: String) {

        if (current.metadata == null) {
            current.metadata = mutableMapOf()
        }

        updateMetaInfo(current.metadata ?: throw NullPointerException(), key)
    }



    /**
     * The comparisons run, but every call lands in the empty ExternalUser overload below. An
     * ExternalUser's metadata is therefore left exactly as it was passed in.
     */
    private fun updateExternalUserMetadata(
            current: ExternalUser,
            db: ExternalUser) {

        if (current.telephone != db.telephone) {
            updateMetaInfo(current, "phone_number")
        }
        if (current.firstName != db.firstName) {
            updateMetaInfo(current, "first_name")
        }
        if (current.lastName != db.lastName) {
            updateMetaInfo(current, "last_name")
        }
        if (current.company != db.company) {
            updateMetaInfo(current, "company_name")
        }
        if (current.ownerId != db.ownerId) {
            updateMetaInfo(current, "owner")
        }
        if (current.isDeleted != db.isDeleted) {
            updateMetaInfo(current, "deleted")
        }
    }


    // External user changes are not recorded in metadata.
    private fun updateMetaInfo(
            current: ExternalUser,
            key: String) {
    }



    /**
     * ObservationNote mirrors Note, except the link field is externalObservationId, recorded as
     * "observation". Entries carry no timestamp.
     */
    private fun updateObservationNoteMetadata(current: ObservationNote, db: ObservationNote) {
        if (current.isVisible != db.isVisible) {
            updateMetaInfo(current, "is_visible")
        }
        if (current.externalContact != db.externalContact) {
            updateMetaInfo(current, "external_contact")
        }
        if (current.author != db.author) {
            updateMetaInfo(current, "user")
        }
        if (current.externalObservationId != db.externalObservationId) {
            updateMetaInfo(current, "observation")
        }
        if (current.isDeleted != db.isDeleted) {
            updateMetaInfo(current, "deleted")
        }
        if (current.createdAt != db.createdAt) {
            updateMetaInfo(current, "date_created")
        }
        if (current.text != db.text) {
            updateMetaInfo(current, "text")
        }
    }

    /**
     * Creates the ObservationNote's metadata map when it is null, then records the user under key.
     */
    private fun updateMetaInfo(
            current: ObservationNote,
            key: String) {

        if (current.metadata == null) {
            current.metadata = mutableMapOf()
        }

        updateMetaInfo(current.metadata ?: throw NullPointerException(), key)
    }

    /**
     * Sets lastAnswerChanged in three cases. A move from FOLLOW_UP_REQUIRED to PENDING_REVIEW
     * gives false. An unchanged value copies submitForApproval. Any other change gives true.
     */
    private fun processAnswer(answer: Answer, old: Answer) {
        answer.lastAnswerChanged = when {
            (old.answer == AnswerValue.FOLLOW_UP_REQUIRED && answer.answer == AnswerValue.PENDING_REVIEW) -> {
                // This transition is tested before the equality check, so it wins even though the
                // value changed. For example, old FOLLOW_UP_REQUIRED and new PENDING_REVIEW yield
                // false, while any other differing pair yields true.
                false
            }
            // An unchanged answer does not force a false result. For example, if both are
            // PENDING_REVIEW and submitForApproval is true, lastAnswerChanged becomes true.
            old.answer == answer.answer -> answer.submitForApproval
            else -> true
        }
    }

    /**
     * Matches old to new by id, not by the _id used for the metadata lookup. An incoming answer
     * whose id matches no stored row is compared against itself.
     */
    private fun processAnswers(newAnswers: List<Answer>, oldAnswers: List<Answer>) {
        newAnswers.forEach { new ->
            val old = oldAnswers.firstOrNull { old -> old.id == new.id } ?: new
            // When old is new itself, the values are equal and the special transition cannot
            // apply. lastAnswerChanged then simply becomes the answer's own submitForApproval.
            processAnswer(new, old)
        }
    }

    fun log(message: String) {
    }

    companion object {
        const val TAG = "DbMetadataHelper"
    }
}
