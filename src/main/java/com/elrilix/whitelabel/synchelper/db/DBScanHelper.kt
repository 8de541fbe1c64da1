/*
 * Gives the sync helpers blocking and Observable access to the StorIOSQLite database. Loading
 * dirty data, parents, a single parent and a root with its children is delegated to use-case
 * objects, and each of them receives this helper back so it can call the lookup methods here. Each
 * remaining method reads or writes one record type: get methods match either the local or the
 * external id, and put methods write the model back. The *WithTitle methods build a
 * Synchronization whose title comes from a related form, topic, question or category.
 * Synchronization rows are stored and queried by type and local id.
 */
package com.elrilix.whitelabel.synchelper.db

import android.util.Log
import com.elrilix.whitelabel.db.AnswerTable
import com.elrilix.whitelabel.db.FormTable
import com.elrilix.whitelabel.db.LessonTable
import com.elrilix.whitelabel.db.ObservationTable
import com.elrilix.whitelabel.db.QuestionTable
import com.elrilix.whitelabel.db.ReportFieldTable
import com.elrilix.whitelabel.db.ReportTable
import com.elrilix.whitelabel.db.SynchronizationTable
import com.elrilix.whitelabel.db.ToolboxTalkTable
import com.elrilix.whitelabel.db.ToolboxTopicTable
import com.elrilix.whitelabel.extensions.getBlocking
import com.elrilix.whitelabel.extensions.getListBlocking
import com.elrilix.whitelabel.extensions.getOneListAsObservable
import com.elrilix.whitelabel.extensions.putBlocking
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.DirtyStateDbModel
import com.elrilix.whitelabel.model.Form
import com.elrilix.whitelabel.model.FormFieldType
import com.elrilix.whitelabel.model.Lesson
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.model.Question
import com.elrilix.whitelabel.model.Report
import com.elrilix.whitelabel.model.ReportField
import com.elrilix.whitelabel.model.ToolboxTalk
import com.elrilix.whitelabel.model.ToolboxTopic
import com.elrilix.whitelabel.synchelper.db.dirty.LoadDirtyDataUseCase
import com.elrilix.whitelabel.synchelper.db.parent.LoadParentsUseCase
import com.elrilix.whitelabel.synchelper.db.root.LoadRootWithChildsUseCase
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import com.elrilix.whitelabel.synchelper.util.convertRootTo
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import rx.Observable

class DBScanHelper(val db: StorIOSQLite) : IDBScanHelper {

    companion object {
        const val KEY_TAG = "DBScanHelper"
    }

    /**
     * Each use case gets the same database, plus this helper as a callback for its own lookups.
     */
    private var loadDirtyDataUseCase: LoadDirtyDataUseCase = LoadDirtyDataUseCase(db, this)
    private var loadParentUseCase: LoadParentUseCase = LoadParentUseCase(db, this)
    private var loadParentsUseCase: LoadParentsUseCase = LoadParentsUseCase(db, this)
    private var loadRootWithChildsUseCase: LoadRootWithChildsUseCase = LoadRootWithChildsUseCase(db, this)

    /**
     * Read data from DB with all dependencies, that not synchronized yet
     */
    override fun loadDirtyDataWithParents(): Observable<List<Synchronization>> {
        // Passes null as the input so the first use case fetches every dirty record. That list is
        // then flatMapped into the parents use case, so each emitted list comes from the parents
        // use case rather than from the raw dirty query.
        return loadDirtyDataUseCase.execute(null)
                .flatMap { loadParentsUseCase.execute(it) }
    }

    override fun getReportWithTitle(report: Report): Synchronization? {
        // Finds the form by the report's external form id, then picks the first report field whose
        // externalFieldId equals the id of the form's first REPORT_TITLE field. If the form or
        // that field is missing, the comparison is against null, so any field with a null
        // externalFieldId matches; otherwise the title is null.
        val form = db.getBlocking(Form::class.java, FormTable.externalIdOptionalQuery(report.externalFormId))

        val title = db.getListBlocking(ReportField::class.java,
                ReportFieldTable.reportQuery(report._id, report.id))
                .firstOrNull { it?.externalFieldId == form?.fields?.firstOrNull { it.type == FormFieldType.REPORT_TITLE }?.id }
                ?.text

        return report.convertRootTo(form?.name, title, report.createdAt.toSimpleString())
    }

    override fun getToolboxTalkWithTitle(toolboxTalk: ToolboxTalk): Synchronization? {
        val topic = db.getBlocking(ToolboxTopic::class.java, ToolboxTopicTable.externalIdOptionalQuery(toolboxTalk.externalTopicId))
        // The topic name becomes the title; a missing topic gives a null name.
        return toolboxTalk.convertRootTo(topic?.name, null)
    }

    override fun getObservationWithTitle(observation: Observation): Synchronization? {
        return observation.convertRootTo(observation.category.name, null)
    }

    override fun getAnswerWithTitle(answer: Answer): Synchronization? {
        val question = db.getBlocking(Question::class.java, QuestionTable.externalIdOptionalQuery(answer.externalQuestionId))
        return answer.convertRootTo(question?.name, null)
    }

    override fun getLessonWithTitle(lesson: Lesson): Synchronization? {
        // An empty description falls back to the category name, e.g. description "" with category
        // name "Safety" gives "Safety".
        val title = if (lesson.description.length > 0) lesson.description else lesson.category.name
        return lesson.convertRootTo(title, null)
    }

    override fun loadParentItem(obj: DirtyStateDbModel): DirtyStateDbModel? {
        // The parent lookup is synchronous, unlike loadRootWithChildItems, which returns an
        // Observable.
        return loadParentUseCase.execute(obj)
    }

    override fun loadRootWithChildItems(obj: DirtyStateDbModel): Observable<List<Synchronization>> {
        return loadRootWithChildsUseCase.execute(obj)
    }

    override fun getReport(item: Synchronization): Report? {
        // idOrExternalIdQuery matches on either id; the Synchronization overload just unpacks
        // localId and externalId from the entry.
        return db.getBlocking(Report::class.java, ReportTable.idOrExternalIdQuery(item.localId, item.externalId))
    }

    override fun getReport(localId: Long?, externalId: Long?): Report? {
        return db.getBlocking(Report::class.java, ReportTable.idOrExternalIdQuery(localId, externalId))
    }

    override fun putReport(report: Report) {
        db.putBlocking(report)
    }

    override fun getToolboxTalk(item: Synchronization): ToolboxTalk? {
        return db.getBlocking(ToolboxTalk::class.java, ToolboxTalkTable.idOrExternalIdQuery(item.localId, item.externalId))
    }

    override fun getToolboxTalk(localId: Long?, externalId: Long?): ToolboxTalk? {
        return db.getBlocking(ToolboxTalk::class.java, ToolboxTalkTable.idOrExternalIdQuery(localId, externalId))
    }

    override fun putToolboxTalk(toolboxTalk: ToolboxTalk) {
        db.putBlocking(toolboxTalk)
    }

    override fun getObservation(item: Synchronization): Observation? {
        return db.getBlocking(Observation::class.java, ObservationTable.idOrExternalIdQuery(item.localId, item.externalId))
    }

    override fun getObservation(localId: Long?, externalId: Long?): Observation? {
        return db.getBlocking(Observation::class.java, ObservationTable.idOrExternalIdQuery(localId, externalId))
    }

    override fun putObservation(observation: Observation) {
        db.putBlocking(observation)
    }

    override fun getAnswer(item: Synchronization): Answer? {
        return db.getBlocking(Answer::class.java, AnswerTable.idOrExternalIdQuery(item.localId, item.externalId))
    }

    override fun getAnswer(localId: Long?, externalId: Long?): Answer? {
        return db.getBlocking(Answer::class.java, AnswerTable.idOrExternalIdQuery(localId, externalId))
    }

    override fun putAnswer(answer: Answer) {
        db.putBlocking(answer)
    }

    override fun getLesson(item: Synchronization): Lesson? {
        return db.getBlocking(Lesson::class.java, LessonTable.idOrExternalIdQuery(item.localId, item.externalId))
    }

    override fun getLesson(localId: Long?, externalId: Long?): Lesson? {
        return db.getBlocking(Lesson::class.java, LessonTable.idOrExternalIdQuery(localId, externalId))
    }

    override fun putLesson(lesson: Lesson) {
        db.putBlocking(lesson)
    }

    override fun fetchAllDirtyRoots(): Observable<List<Synchronization>> {
        // Returns the stored Synchronization rows matched by the isDirty query as an Observable
        // list.
        return db.getOneListAsObservable(Synchronization::class.java, SynchronizationTable.isDirty())
    }

    override fun saveToRoots(item: Synchronization) {
        // Entries without a local id are skipped, because the lookup below is keyed on type and
        // localId.
        if(item.localId == null) return

        // Upserts by type and local id. With no match, the item is inserted as it is. Otherwise it
        // takes the existing row's _id, so the put overwrites that row instead of adding a second
        // one. Both writes happen inside the subscriber.
        db.getOneListAsObservable(Synchronization::class.java,
                SynchronizationTable.typeIdQuery(item.type, item.localId!!))
                .subscribe {

                    if(it.isEmpty()) {
                        db.putBlocking(item)
                    } else {
                        item._id = it.first()._id

                        Log.d(KEY_TAG, "put to db item: $item")
                        db.putBlocking(item)
                    }

                }
    }

    override fun getFromRoots(id: Long, externalId: Long?, type: SynchronizationType): Synchronization? {
        // Looks up by type and local id, the same key that saveToRoots upserts on.
        return db.getBlocking(Synchronization::class.java, SynchronizationTable.typeIdQuery(type, id))
    }

}
