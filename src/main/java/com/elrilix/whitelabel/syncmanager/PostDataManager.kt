/*
 * Sends locally changed records to the server and writes the results back into the local StorIO
 * database. Each post method registers its list with postingTracker and fills in the server ids of
 * parent records through blocking lookups. Items whose parent still has no server id are dropped
 * and untracked, and each remaining item gets its own Rx chain on a three-thread pool; file
 * uploads use a second pool. Chains that call the service directly release their tracker entry in
 * doOnTerminate, many then set dirtyAt on the owning record through markObjectDirty, and errors
 * reach syncManager.handleNetworkError. update() is the shared write-back step: it stores the
 * server id and clears dirtyAt unless the row changed again while the request ran.
 */
package com.elrilix.whitelabel.syncmanager

import android.util.Log
import com.elrilix.whitelabel.db.AnswerTable
import com.elrilix.whitelabel.db.CommonColumns
import com.elrilix.whitelabel.db.CorrectiveActionTable
import com.elrilix.whitelabel.db.ExAssignee2AnswerTable
import com.elrilix.whitelabel.db.ExternalUserTable
import com.elrilix.whitelabel.db.FileAttachmentTable
import com.elrilix.whitelabel.db.ImageTable
import com.elrilix.whitelabel.db.InAssignee2AnswerTable
import com.elrilix.whitelabel.db.LessonTable
import com.elrilix.whitelabel.db.NoteTable
import com.elrilix.whitelabel.db.ObjectMapping
import com.elrilix.whitelabel.db.ObservationNoteTable
import com.elrilix.whitelabel.db.ObservationTable
import com.elrilix.whitelabel.db.ReportField2MultiAnswerTable
import com.elrilix.whitelabel.db.ReportFieldTable
import com.elrilix.whitelabel.db.ReportTable
import com.elrilix.whitelabel.db.SignatureTable
import com.elrilix.whitelabel.db.SketchTable
import com.elrilix.whitelabel.db.SynchronizationTable
import com.elrilix.whitelabel.db.TableCompanion
import com.elrilix.whitelabel.db.ToolboxNoteTable
import com.elrilix.whitelabel.db.ToolboxTalkTable
import com.elrilix.whitelabel.extensions.deleteBlocking
import com.elrilix.whitelabel.extensions.getBlocking
import com.elrilix.whitelabel.extensions.getListBlocking
import com.elrilix.whitelabel.extensions.getOneAsObservable
import com.elrilix.whitelabel.extensions.getOneListAsObservable
import com.elrilix.whitelabel.extensions.putAsObservable
import com.elrilix.whitelabel.extensions.putBlocking
import com.elrilix.whitelabel.extensions.log
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.CorrectiveAction
import com.elrilix.whitelabel.model.DbModel
import com.elrilix.whitelabel.model.DirtyStateDbModel
import com.elrilix.whitelabel.model.ExAssignee2Answer
import com.elrilix.whitelabel.model.ExternalUser
import com.elrilix.whitelabel.model.FileAttachment
import com.elrilix.whitelabel.model.FileAttachmentOwnerType
import com.elrilix.whitelabel.model.ISO8601Date
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.ImageOwnerType
import com.elrilix.whitelabel.model.InAssignee2Answer
import com.elrilix.whitelabel.model.Lesson
import com.elrilix.whitelabel.model.Note
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.model.ObservationNote
import com.elrilix.whitelabel.model.Report
import com.elrilix.whitelabel.model.ReportField
import com.elrilix.whitelabel.model.ReportField2MultiAnswer
import com.elrilix.whitelabel.model.Signature
import com.elrilix.whitelabel.model.SignatureOwnerType
import com.elrilix.whitelabel.model.Sketch
import com.elrilix.whitelabel.model.SketchOwnerType
import com.elrilix.whitelabel.model.ToolboxNote
import com.elrilix.whitelabel.model.ToolboxTalk
import com.elrilix.whitelabel.model.UpdatedAtModel
import com.elrilix.whitelabel.network.PUTStatus
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import com.elrilix.whitelabel.syncmanager.postingtracker.PostTrack
import com.elrilix.whitelabel.util.CombineSix
import com.elrilix.whitelabel.util.CombineTriple
import com.elrilix.whitelabel.util.QuestionSwipePrefsUtil
import com.elrilix.whitelabel.util.SubmittedAnswersUtil
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import com.pushtorefresh.storio.sqlite.operations.put.PutResult
import com.pushtorefresh.storio.sqlite.queries.Query
import java.io.File
import java.util.concurrent.Executors
import rx.Observable
import rx.Subscription
import rx.functions.Action1
import rx.lang.kotlin.onError
import rx.lang.kotlin.filterNotNull
import rx.schedulers.Schedulers

/**
 * Built from a SyncManager and borrows its database, service, tracker and settings. Besides two
 * thread pools and two helper utils it keeps no state between calls; the id caches used by the
 * post methods are local to each call.
 */
class PostDataManager( val syncManager: SyncManager ) {
    companion object{
        const val LOG_TAG = "PostManager"
    }
    /**
     * These properties are read once from syncManager when this object is built, so a later
     * reassignment on syncManager is not seen here. syncHelper is the only var and can be replaced
     * on this object.
     */
    val postingTracker = syncManager.postingTracker
    val context = syncManager.context
    val db = syncManager.db
    val service = syncManager.service
    val gson = syncManager.gson
    val sharedPrefs = syncManager.sharedPrefs
    val accountManager = syncManager.accountManager
    val config = syncManager.config
    var syncHelper = syncManager.syncHelper
    val swipePrefsUtil = QuestionSwipePrefsUtil()
    /**
     * Service calls and the database work that follows them run on this fixed pool, so at most
     * three tasks scheduled here run in parallel.
     */
    private val postScheduler = Schedulers.from(Executors.newFixedThreadPool(3))
    /**
     * Image and file attachment uploads get their own three threads, so slow uploads cannot take
     * the threads that postScheduler gives to other posts.
     */
    private val uploadFileScheduler = Schedulers.from(Executors.newFixedThreadPool(3))
    val submittedAnswersUtil = SubmittedAnswersUtil()
    /**
     * For each lesson, its images are loaded and passed through PostDataManagerPostLessonsLambda1.
     * The entries of the emitted list that have dirtyAt set are then handed to postImages.
     */
    internal fun postLessons(list: List<Lesson>){
        val filteredList = postingTracker.addPosting( list, LessonTable )
        for (d in filteredList ){
            // d._id!! throws for a lesson without a local key. The query selects images whose
            // owner type is LESSON and whose owner id is that key.
            db.getOneListAsObservable(Image::class.java, query = ImageTable.ownerQuery(type = ImageOwnerType.LESSON,ownerId = d._id!!) ).subscribeOn(postScheduler)
                    .flatMap(PostDataManagerPostLessonsLambda1(d, this)).doOnNext ({
                        val filteredList = it.filter {
                            it.dirtyAt!=null
                        }
                            postImages(filteredList)
                    }).subscribeIgnoringErrors()
        }
    }
    /**
     * For each toolbox talk, its images, notes and signatures are loaded, combined into one value
     * and handed to the two lambdas.
     */
    internal fun postToolboxTalks(list: List<ToolboxTalk>){
        val filteredList = postingTracker.addPosting( list, ToolboxTalkTable )

        for (d in filteredList ){
            val images = db.getOneListAsObservable(Image::class.java, query = ImageTable.ownerQuery(type = ImageOwnerType.TOOLBOX_TALK,ownerId = d._id!!) )
            val notes = db.getOneListAsObservable(ToolboxNote::class.java, query = ToolboxNoteTable.answerQuery(d._id, d.id) )

            // combineLatest waits until each of the three queries has emitted at least once, then
            // packs the latest three lists through CombineTriple. Any later emission from one
            // query produces a new combined value with the latest lists of the other two.
            Observable.combineLatest(images,notes,db.getOneListAsObservable(Signature::class.java,query = SignatureTable.ownerQuery(type = SignatureOwnerType.TOOLBOX_TALK, ownerId = d._id!!)), CombineTriple()).subscribeOn(postScheduler)
                    .flatMap(PostDataManagerPostToolboxTalksInlinedForEachLambda1(d, this))
                    .subscribeIgnoringErrors(PostDataManagerPostToolboxTalksInlinedForEachLambda2(d, this))
        }
    }
    /**
     * Observations flagged temporary are not posted. For each remaining one, its signatures are
     * loaded and passed through Lambda1. The second component of the emitted value is then
     * narrowed to dirty signatures before postSignatures.
     */
    internal fun postObservations( list: List<Observation> ){
        val filteredList = postingTracker.addPosting( list, ObservationTable )
                .filter {
                    !it.temporary
                }
        filteredList.forEach( { d ->
            db.getOneListAsObservable(Signature::class.java, query = SignatureTable.ownerQuery(type = SignatureOwnerType.OBSERVATION,ownerId = d._id!!) ).subscribeOn(postScheduler)
                    .flatMap(PostDataManagerPostObservationsInlinedForEachLambda1(d, this))
                    .doOnNext {
                        it.second
                            .filter {
                                it.dirtyAt != null
                            }
                            .filter {
                                // Signatures already listed in the tracker are skipped, so one
                                // that is still being uploaded is not handed to postSignatures a
                                // second time.
                                !postingTracker.isPosting(it, SignatureTable)
                            }.let {
                                postSignatures(it)
                            }
                    }
                    .let {
                        it.subscribeIgnoringErrors()
                    }
        } )
    }
    /**
     * Each note needs the server id of its observation before it can be posted. When
     * externalObservationId is missing, the observation row whose local key equals the note's
     * answerId is read, and its server id is cached in commonAnswerIdList under that local key.
     */
    internal fun postObservationNotes( list: List<ObservationNote> ){
        val filteredList = postingTracker.addPosting( list, ObservationNoteTable)
        val commonAnswerIdList = HashMap<Long?, Long?>()

        // Worked case: three notes have answerId 7, and observation 7 holds server id 42. That
        // costs one query, and all three notes get 42. If observation 7 has no server id yet, 7
        // maps to null and all three are filtered out below. If no row 7 exists, nothing is
        // cached, so each note queries again.
        for(i in filteredList){
            if(i.externalObservationId == null) {
                if(!commonAnswerIdList.containsKey(i.answerId)) {
                    // A note without externalObservationId must have answerId set, or the !!
                    // throws.
                    val queryString = ObservationTable.idQuery(i.answerId!!)
                    val observation = db.getBlocking(Observation::class.java,queryString)
                    if(observation != null){
                        commonAnswerIdList.put(i.answerId!!,observation.id) // we are storing answerId as a key in commonAnswerIdList Map for clarity
                    }
                }
                i.externalObservationId = commonAnswerIdList[i.answerId]
            }
        }

        // filterOrRemove drops notes that still lack externalObservationId and deletes their
        // tracker entries, so the tracker no longer lists them as posting.
        filteredList.filterOrRemove( postingTracker[ObservationNoteTable], { it.externalObservationId != null } ).forEach { d ->
            service.postObservationNote(d)
                    .subscribeOn(postScheduler)
                    .observeOn(postScheduler)
                    .flatMap(PostDataManagerPostObservationNotesInlinedForEachLambda1(d, this))
                    .doOnTerminate {
                        postingTracker.removePosting( d, ObservationNoteTable)
                    }
                    .flatMap {
                        // After a successful post, the owning observation gets a fresh dirtyAt so
                        // it counts as changed again. This step is skipped when the chain above
                        // fails, because flatMap only runs on an emitted item.
                        markObjectDirty(d.answerId!!, Observation::class.java, ObservationTable)
                    }
                    .let {
                        it.subscribeIgnoringErrors()
                    }
        }
    }
    /**
     * Answers resolve the server id of their observation the same way observation notes do. Each
     * resolved answer's images, notes and corrective actions are then combined and handed to the
     * two lambdas.
     */
    internal fun postAnswers( list: List<Answer> ){
        val filteredList = postingTracker.addPosting( list, AnswerTable)
        val commonObservationIdList = HashMap<Long?, Long?>()
        for(i in filteredList){
            if(i.externalObservationId == null) {
                if(!commonObservationIdList.containsKey(i.observationId)) {
                    // The where clause is built from observationId as text. A null observationId
                    // gives "_id = null", which matches no row in SQL, so such an answer stays
                    // unresolved and is filtered out.
                    var queryString = Query.builder()
                            .table(ObservationTable.TABLE_NAME)
                            .where(CommonColumns._ID.name+" = ${i.observationId}")
                            .build()

                    val observation = db.getBlocking(Observation::class.java,queryString)
                    if(observation != null){
                        commonObservationIdList.put(i.observationId!!,observation.id) // we are storing observationId as a key in commonObservationIdList Map for clarity
                    }
                }
                i.externalObservationId = commonObservationIdList[i.observationId]
            }
        }
        filteredList.filterOrRemove( postingTracker[AnswerTable], { it.externalObservationId != null } ).forEach { d ->
            Observable.combineLatest(
                    db.getOneListAsObservable(Image::class.java, query = ImageTable.ownerQuery(type = ImageOwnerType.ANSWER,ownerId = d._id!!) ),
                    db.getOneListAsObservable(Note::class.java, query = NoteTable.answerQuery(d._id, d.id) ),
                    db.getOneListAsObservable(CorrectiveAction::class.java, query = CorrectiveActionTable.answerQuery(d._id, d.id) ),
                    CombineTriple()
            ).subscribeOn(postScheduler)
                    .flatMap(PostDataManagerPostAnswersInlinedForEachLambda1(d, this))
                    .subscribeIgnoringErrors(PostDataManagerPostAnswersInlinedForEachLambda2(d, this))
        }
    }
    /**
     * Notes resolve externalAnswerId from the answer row whose local key is answerId, are posted
     * through service.postNote, are released from the tracker, and then mark that answer dirty.
     */
    internal fun postNotes( list: List<Note> ) {
        val filteredList = postingTracker.addPosting(list, NoteTable )
        val commonAnswerIdList = HashMap<Long?, Long?>()

        for(i in filteredList){
            if(i.externalAnswerId == null) {
                if(!commonAnswerIdList.containsKey(i.answerId)) {
                    val queryString = AnswerTable.idQuery(i.answerId!!)

                    val answer = db.getBlocking(Answer::class.java,queryString)
                    if(answer != null){
                        commonAnswerIdList.put(i.answerId!!,answer.id) // we are storing answerId as a key in commonAnswerIdList Map for clarity
                    }
                }
                i.externalAnswerId = commonAnswerIdList[i.answerId]
            }
        }
        filteredList.filterOrRemove( postingTracker[NoteTable], { it.externalAnswerId != null } ).forEach { d ->
            service.postNote(d)
            .subscribeOn(postScheduler)
            .observeOn(postScheduler)
            .flatMap(PostDataManagerPostNotesInlinedForEachLambda1(d, this))
            .doOnTerminate({
                postingTracker.removePosting(d,NoteTable)
            })
            .flatMap {
                // Uses the local answerId, not externalAnswerId, because idQuery looks rows up by
                // local key, as update() does with model._id.
                markObjectDirty(d.answerId!!, Answer::class.java, AnswerTable)
            }
            .subscribeIgnoringErrors()
        }
    }
    /**
     * Same flow as postNotes, except the parent is a toolbox talk. answerId here is the local key
     * of a ToolboxTalk row, and that talk is the record marked dirty afterwards.
     */
    internal fun postToolboxNotes( list: List<ToolboxNote> ) {
        val filteredList = postingTracker.addPosting(list, ToolboxNoteTable )
        val commonAnswerIdList = HashMap<Long?, Long?>()

        for(i in filteredList){
            if(i.externalAnswerId == null) {
                if(!commonAnswerIdList.containsKey(i.answerId)) {
                    val queryString = ToolboxTalkTable.idQuery(i.answerId!!)
                    val answer = db.getBlocking(ToolboxTalk::class.java,queryString)
                    if(answer != null){
                        commonAnswerIdList.put(i.answerId!!,answer.id) // we are storing answerId as a key in commonAnswerIdList Map for clarity
                    }
                }
                i.externalAnswerId = commonAnswerIdList[i.answerId]
            }
        }
        filteredList.filterOrRemove( postingTracker[ToolboxNoteTable], { it.externalAnswerId != null } ).forEach { d ->
            service.postToolboxNote(d)
            .subscribeOn(postScheduler)
            .observeOn(postScheduler)
            .flatMap(PostDataManagerPostToolboxNotesInlinedForEachLambda1(d, this))
            .doOnTerminate({
                postingTracker.removePosting(d,ToolboxNoteTable)
            })
            .flatMap {
                markObjectDirty(d.answerId!!, ToolboxTalk::class.java, ToolboxTalkTable)
            }
            .subscribeIgnoringErrors()
        }
    }
    /**
     * Non-temporary reports without a server id go to createReport, and the dirty fields of the
     * created report are then queried and posted. Reports that already have an id make no service
     * call in this method: they go through update() locally, and their dirty fields are posted
     * afterwards.
     */
    fun postReports( list: List<Report> ){
        // Every log call in this class goes to the no-op log at the end, but its string argument
        // is still built, including each report's toString.
        log("postReports")
        for( i in list ){
            log("report: _id: ${i._id} id: ${i.id} #report: ${i}")
        }

        val filteredList = postingTracker.addPosting( list, ReportTable ).filter {
            !it.temporary
        }
        for( i in filteredList ){
            log("filtered report: _id: ${i._id} id: ${i.id}")
        }
        filteredList.forEach { i->
            log("try to upload report:" +i)
            if( i.id == null ){
                log("create new report: " +i)
                service.createReport(i)
                        .subscribeOn(postScheduler)
                        .observeOn(postScheduler)
                        .flatMap(PostDataManagerPostReportsInlinedForEachLambda1(i, this))
                        .doOnTerminate {
                            postingTracker.removePosting( i, ReportTable )
                        }
                        .flatMap {
                            // The field query uses the _id and id of the report that Lambda1
                            // emits, not those of i, whose id was null when this branch was
                            // chosen.
                            db.getOneListAsObservable(ReportField::class.java, ReportFieldTable.dirtyReportQuery(it._id, it.id) )
                        }.doOnNext {
                            postReportFields(it)
                        }.subscribeIgnoringErrors()
            }else{
                log("try to update report:" +i)
                // update() reads the row on the calling thread at once, because only its put is
                // returned as an Observable. That is why this branch has no subscribeOn.
                update( i, Report::class.java, i.id, updatedAt = i.updatedAt )
                        .doOnNext {
                            // A separate subscription is opened for each report that update emits,
                            // and each list the field query emits is passed to postReportFields.
                            db.getOneListAsObservable(ReportField::class.java, ReportFieldTable.dirtyReportQuery(i._id, i.id) ).subscribeIgnoringErrors { postReportFields(it) }
                        }
                        .let { it.subscribeIgnoringErrors() }
            }

        }
    }
    /**
     * Fields resolve externalReportId from their report row. Each resolved field's six kinds of
     * child rows are then loaded and combined before the two lambdas run.
     */
    internal fun postReportFields( list: List<ReportField> ){
        log("postReportFields: ${list}")
        val filteredList = postingTracker.addPosting( list, ReportFieldTable )
        log("filteredList: ${filteredList}")

        val commonReportIdList = HashMap<Long?, Long?>()

        for (i in filteredList) {
            if (i.externalReportId == null) {
                if (!commonReportIdList.containsKey(i.reportId)) {
                    // As in postAnswers, a null reportId gives "_id = null". That matches nothing,
                    // so the field is filtered out.
                    val queryString = Query.builder()
                            .table(ReportTable.TABLE_NAME)
                            .where(CommonColumns._ID.name + " = ${i.reportId}")
                            .build()

                    val report = db.getBlocking(Report::class.java, queryString)
                    if (report != null) {
                        commonReportIdList.put(i.reportId!!, report.id) // we are storing reportId as a key in commonReportIdList Map for clarity
                    }
                }
                i.externalReportId = commonReportIdList[i.reportId]
            }
        }
        filteredList.filterOrRemove( postingTracker[ReportFieldTable], { it.externalReportId != null } ).forEach { d ->
            val images = db.getOneListAsObservable(Image::class.java, query = ImageTable.ownerQuery(type = ImageOwnerType.REPORT_FIELD, ownerId = d._id!!))
            // Attachments are read with ownerQueryIgnoreDeleted, while the other children use
            // plain owner queries.
            val attachments = db.getOneListAsObservable(FileAttachment::class.java, query = FileAttachmentTable.ownerQueryIgnoreDeleted(ownerId = d._id!!, type = FileAttachmentOwnerType.REPORT_FIELD))
            val signatures = db.getOneListAsObservable(Signature::class.java, query = SignatureTable.ownerQuery(type = SignatureOwnerType.REPORT_FIELD, ownerId = d._id!!))
            val sketches = db.getOneListAsObservable(Sketch::class.java, query = SketchTable.ownerQuery(type = SketchOwnerType.REPORT_FIELD,ownerId = d._id!!))
            // Map snapshots are images stored under the MAP_SNAPSHOT owner type for the same
            // field, so they come through a second image query.
            val mapSnapshots = db.getOneListAsObservable(Image::class.java, query = ImageTable.ownerQuery(type = ImageOwnerType.MAP_SNAPSHOT,ownerId = d._id!!))
            val multiAnswers = db.getOneListAsObservable(ReportField2MultiAnswer::class.java, query = ReportField2MultiAnswerTable.reportFieldQuery(d._id, d.id))

            log("post report field: ${d}")

            // combineLatest emits only after each of the six queries has emitted at least once.
            // After that, any of them emitting again produces a new combined value.
            Observable.combineLatest(images, signatures, sketches, mapSnapshots, multiAnswers, attachments,
                    CombineSix()).subscribeOn(postScheduler)
                    .flatMap(PostDataManagerPostReportFieldsInlinedForEachLambda1(d, this))
                    .subscribeIgnoringErrors(PostDataManagerPostReportFieldsInlinedForEachLambda2(d, this))
        }
    }
    /**
     * Compares timestamps to decide whether a server response may be written back. Worked case:
     * request dirtyAt 1000 and row dirtyAt 1500, so the request is returned unchanged and the row
     * stays dirty. With row dirtyAt 1000 or null, update() stores responseField.id and updatedAt
     * and clears dirtyAt. requestField.dirtyAt must be non-null whenever the row is dirty, or !!
     * throws.
     */
    internal fun updateReportFields( requestField: ReportField, responseField: ReportField ): Observable<ReportField> {
        var dbField = db.getBlocking(ReportField::class.java, query = ReportFieldTable.idQuery(requestField._id!!))
        if(dbField?.dirtyAt != null && requestField.dirtyAt!! < dbField.dirtyAt!! ){
            // the local copy changed again while this request was running
            return Observable.just(requestField)
        }else{
            return update(requestField, ReportField::class.java, responseField.id, updatedAt = responseField.updatedAt)

        }
    }

    /**
     * Collects the local _ids of a field's child rows that have dirtyAt set, in this order:
     * attachments, images, signatures, sketches, map snapshots. Ids from different tables share
     * one list, so equal numbers can name different rows. Multi answers are not checked. The
     * result is an empty list when nothing is dirty.
     */
    internal fun reportFieldDirtyChildIds( field: ReportField ):List<Long>{
        val list = mutableListOf<Long>()
        var filterData =  emptyList<DirtyStateDbModel>()
        val dirtyFileAttachments = db.getListBlocking(
                FileAttachment::class.java, FileAttachmentTable.ownerQuery(field._id!!,type = FileAttachmentOwnerType.REPORT_FIELD) )
        val dirtyImages = db.getListBlocking(
                Image::class.java, ImageTable.ownerQuery(type = ImageOwnerType.REPORT_FIELD, ownerId = field._id!!) )
        val dirtySignatures = db.getListBlocking(
                Signature::class.java, SignatureTable.ownerQuery(type = SignatureOwnerType.REPORT_FIELD, ownerId = field._id!!) )
        val dirtySketches = db.getListBlocking(
                Sketch::class.java, SketchTable.ownerQuery(type = SketchOwnerType.REPORT_FIELD, ownerId = field._id!!) )
        val dirtyMapSnapshots = db.getListBlocking(
                Image::class.java, ImageTable.ownerQuery(type = ImageOwnerType.MAP_SNAPSHOT, ownerId = field._id!!) )

        // The size checks only save work, since filtering an empty list adds nothing anyway. Rows
        // with a null _id are dropped before the !! below.
        if( dirtyFileAttachments.size > 0 ){
            filterData = dirtyFileAttachments
                    .filter{ it.dirtyAt != null  }
                    .filter { it._id != null }
            for (i in filterData){
                list.add(i._id!!)
            }
        }
        if( dirtyImages.size > 0 ) {
            filterData = dirtyImages
                    .filter { it.dirtyAt != null }
                    .filter { it._id != null }
            for (i in filterData){
                list.add(i._id!!)
            }
        }
        if( dirtySignatures.size > 0 ) {
            filterData = dirtySignatures
                    .filter { it.dirtyAt != null }
                    .filter { it._id != null }
            for (i in filterData){
                list.add(i._id!!)
            }
        }
        if( dirtySketches.size > 0 ) {
            filterData = dirtySketches
                    .filter { it.dirtyAt != null }
                    .filter { it._id != null }
            for (i in filterData){
                list.add(i._id!!)
            }
        }
        if( dirtyMapSnapshots.size > 0 ) {
            filterData = dirtyMapSnapshots
                    .filter { it.dirtyAt != null }
                    .filter { it._id != null }
            for (i in filterData){
                list.add(i._id!!)
            }
        }
        return list
    }
    internal fun postCorrectiveActions( list: List<CorrectiveAction> ){
        val filteredList = postingTracker.addPosting( list, CorrectiveActionTable )
        val commonAnswerIdList = HashMap<Long?, Long?>()
        for(i in filteredList){
            if(i.externalAnswerId == null){
                if(!commonAnswerIdList.containsKey(i.answerId)){
                    val queryString = AnswerTable.idQuery(i.answerId!!)
                    val answer = db.getBlocking(Answer::class.java,queryString)
                    if(answer != null){
                        commonAnswerIdList.put(i.answerId!!,answer.id) // we are storing answerId as a key in commonAnswerIdList Map for clarity
                    }
                }
                i.externalAnswerId = commonAnswerIdList[i.answerId]
            }
        }
        filteredList.filterOrRemove( postingTracker[CorrectiveActionTable], { it.externalAnswerId != null } ).forEach { d ->
            service.postCorrectiveAction(d).subscribeOn(postScheduler)
                    .observeOn(postScheduler)
                    .flatMap(PostDataManagerPostCorrectiveActionsInlinedForEachLambda1(d, this))
                    .doOnTerminate {
                        postingTracker.removePosting(d,CorrectiveActionTable)
                    }
                    .flatMap {
                        markObjectDirty(d.answerId!!, Answer::class.java, AnswerTable)
                    }
                    .let {
                        it.subscribeIgnoringErrors()
                    }
        }
    }
    /**
     * Maps an attachment's owner type to the table mapping of its owner. The when is an exhaustive
     * expression, so a new FileAttachmentOwnerType constant will not compile until a branch is
     * added here.
     */
    internal fun fileAttachmentTableData(ownerType : FileAttachmentOwnerType) : ObjectMapping.ObjectMappingSet<*>{
        return when(ownerType){
            FileAttachmentOwnerType.REPORT_FIELD -> ObjectMapping.ObjectMappingSet.mappingFor(ReportFieldTable)
        }
    }
    /**
     * Gives the owner table for an image, used to mark that owner dirty after upload. MAP_SNAPSHOT
     * images belong to report fields, so they resolve to ReportFieldTable, as REPORT_FIELD does.
     */
    private fun imageTableData(ownerType : ImageOwnerType) : ObjectMapping.ObjectMappingSet<*>{
        return when(ownerType){
            ImageOwnerType.ANSWER -> ObjectMapping.ObjectMappingSet.mappingFor(AnswerTable)
            ImageOwnerType.TOOLBOX_TALK -> ObjectMapping.ObjectMappingSet.mappingFor(ToolboxTalkTable)
            ImageOwnerType.LESSON -> ObjectMapping.ObjectMappingSet.mappingFor(LessonTable)
            ImageOwnerType.REPORT_FIELD -> ObjectMapping.ObjectMappingSet.mappingFor(ReportFieldTable)
            ImageOwnerType.SKETCH -> ObjectMapping.ObjectMappingSet.mappingFor(SketchTable)
            ImageOwnerType.SIGNATURE -> ObjectMapping.ObjectMappingSet.mappingFor(SignatureTable)
            ImageOwnerType.MAP_SNAPSHOT -> ObjectMapping.ObjectMappingSet.mappingFor(ReportFieldTable)
        }
    }
    /**
     * Gives the owner table for a signature. Like the other owner maps, adding an enum constant
     * requires a branch here.
     */
    internal fun signatureTableData(ownerType : SignatureOwnerType) : ObjectMapping.ObjectMappingSet<*>{
        return when(ownerType){
            SignatureOwnerType.ANSWER -> ObjectMapping.ObjectMappingSet.mappingFor(AnswerTable)
            SignatureOwnerType.TOOLBOX_TALK -> ObjectMapping.ObjectMappingSet.mappingFor(ToolboxTalkTable)
            SignatureOwnerType.OBSERVATION -> ObjectMapping.ObjectMappingSet.mappingFor(ObservationTable)
            SignatureOwnerType.REPORT_FIELD -> ObjectMapping.ObjectMappingSet.mappingFor(ReportFieldTable)
        }
    }
    /**
     * Gives the owner table for a sketch, with one branch per SketchOwnerType constant.
     */
    private fun sketchTableData(ownerType : SketchOwnerType) : ObjectMapping.ObjectMappingSet<*>{
        return when(ownerType){
            SketchOwnerType.ANSWER -> ObjectMapping.ObjectMappingSet.mappingFor(AnswerTable)
            SketchOwnerType.TOOLBOX_TALK -> ObjectMapping.ObjectMappingSet.mappingFor(ToolboxTalkTable)
            SketchOwnerType.OBSERVATION -> ObjectMapping.ObjectMappingSet.mappingFor(ObservationTable)
            SketchOwnerType.REPORT_FIELD -> ObjectMapping.ObjectMappingSet.mappingFor(ReportFieldTable)
        }
    }
    /**
     * Attachments are skipped when they already have a url and no pending change. Example: url set
     * and dirtyAt null is skipped, url set and dirtyAt set is uploaded, and no url is uploaded.
     * Each uploaded attachment goes to Lambda1, is released from the tracker, and then marks its
     * owner dirty.
     */
    internal fun postFileAttachments( list: List<FileAttachment> ){
        val filteredList = postingTracker.addPosting(list, FileAttachmentTable)
                .filterNot { it.url != null && it.dirtyAt == null }
        filteredList.forEach {
            if(it.id == null && it.isDeleted_2()){
                db.deleteBlocking(it) // if FileAttachment is locally deleted and was not still uploaded, we don't need to upload it
            }else{
                service.uploadFileAttachment( it )
                        .subscribeOn(uploadFileScheduler)
                        .observeOn(uploadFileScheduler)
                        .flatMap(PostDataManagerPostFileAttachmentsLambda1(it, this))
                        .onError {
                            // handleError only logs the failure and prints its stack trace.
                            handleError(error = it)
                        }
                        .doOnTerminate{
                            // it here is the attachment from forEach, because doOnTerminate's
                            // block takes no argument.
                            postingTracker.removePosting(it, FileAttachmentTable )
                        }
                        .flatMap { i ->
                            markObjectDirty(objectId = i.ownerId!!, cls = fileAttachmentTableData(ownerType = i.ownerType).cls as Class<DirtyStateDbModel>, table = fileAttachmentTableData(ownerType = i.ownerType).table) // the owner object should be marked dirty again
                        }

                        .let {
                            it.subscribeIgnoringErrors()
                        }
            }
        }

    }
    /**
     * Keeps images that have no url yet or that have a pending change. It then drops any whose
     * filename is five characters or shorter; an image with no filename passes. Example: "ab.jpg"
     * (6) is kept and "a.jpg" (5) is dropped.
     */
    internal fun postImages( list: List<Image> ){
        log("postImages initial list: ${list}")

        var filteredList = postingTracker.addPosting( list, ImageTable )
                .filter { it.url==null || it.dirtyAt != null }
                .filter { if(it.filename != null){it.filename!!.length > 5 }else {
                true
            } }

        log("postImages filteredList: ${filteredList}")
        filteredList.forEach {
            if(it.id == null && it.isDeleted_2()){
                log("delete image: ${it}")
                db.deleteBlocking(it) // if image is locally deleted and was not still uploaded, we don't need to upload it
            }else{
                log("start upload of: ${it}")
                service.uploadImage(it)
                        .subscribeOn( uploadFileScheduler )
                        .observeOn( uploadFileScheduler )
                        .flatMap(PostDataManagerPostImagesLambda1(it, this))
                        .doOnTerminate {
                            // Releases the image taken from forEach when the upload and Lambda1
                            // complete or fail, before the owner is marked dirty below.
                            postingTracker.removePosting(it, ImageTable)
                        }
                        .flatMap({ i ->
                            markObjectDirty(objectId = i.ownerId!!, cls = imageTableData(ownerType = i.ownerType).cls as Class<DirtyStateDbModel>, table = imageTableData(ownerType = i.ownerType).table) // the owner object should be marked dirty again
                        })
                        .subscribeIgnoringErrors()
            }
        }
    }
    /**
     * Deletes the image file from disk only when no other image row refers to the same filename,
     * so a shared file survives until its last row goes. It uses the db passed in rather than the
     * field, and returns at once for a null filename. The boolean result of File.delete is
     * ignored.
     */
    internal fun deleteNoImagesLinkedTo(db: StorIOSQLite,image: Image){
        if(image.filename == null){
            return
        }
        var images = db.getListBlocking(Image::class.java, ImageTable.filenameQuery( image.filename!! ) )
        // If the query returns only this image or nothing, the filter leaves an empty list and the
        // file is deleted.
        if(images.filter {
                    it._id != image._id
                }.isEmpty()){
            File( image.filename ).let {
                it.log("delete image file: ${it.path}")
                it.delete()
            }
        }
    }
    /**
     * For each signature that is not deleted locally before upload, its SIGNATURE image is loaded.
     * A null result ends the chain; otherwise the image passes through two lambdas, and the owner
     * record is then marked dirty.
     */
    internal fun postSignatures( list: List<Signature> ){
        log("postSignatures")
        for( i in list ){
            log("signature: $i")
        }
        val filteredList = postingTracker.addPosting(list, SignatureTable)
        log("filtered signature")
        for( i in list ){
            log("signature: $i")
        }
        filteredList.forEach {
            if(it.id==null && it.isDeleted_2() ){
                log("delete signature: ${it}")
                db.deleteBlocking(it) // no need to upload the images, if signature was created on the go and then deleted later. And the signature was not uploaded
            }else{
                db.getOneAsObservable(Image::class.java, ImageTable.ownerOrExternalQuery(
                        type = ImageOwnerType.SIGNATURE,externalId = null,ownerId = it._id!!) ).subscribeOn(postScheduler)
                        .filterNotNull()
                        .filterOrRemove(postingTracker[SignatureTable], PostDataManagerPostSignaturesClosure1x1)
                        .flatMap(PostDataManagerPostSignaturesInlinedForEachLambda1(it, this))
                        .flatMap(PostDataManagerPostSignaturesInlinedForEachLambda2(it, this))
                        .doOnTerminate {
                            postingTracker.removePosting(it, SignatureTable)
                        }
                        .flatMap {
                            markObjectDirty(objectId = it.ownerId!!, cls = signatureTableData(ownerType = it.ownerType).cls as Class<DirtyStateDbModel>, table = signatureTableData(ownerType = it.ownerType).table) // the owner object should be marked dirty again
                        }
                        .let {
                            it.subscribeIgnoringErrors()
                        }
            }
        }

    }
    /**
     * Same flow as postSignatures, for sketches. The sketch's SKETCH image is loaded and filtered,
     * passed through two lambdas, the sketch is released from the tracker, and its owner is marked
     * dirty.
     */
    internal fun postSketches( list: List<Sketch> ){
        log("postSketches")
        for( i in list ){
            log("sketch: $i")
        }
        val filteredList = postingTracker.addPosting(list, SketchTable)
        log("filtered sketches")
        for( i in list ){
            log("sketch: $i")
        }
        filteredList.forEach {
            if(it.id==null && it.isDeleted_2() ){ // if sketch is deleted on the go and does not have an id , then there is no need to upload this
                log("delete sketch: ${it}")
                db.deleteBlocking(it)
            }else{
                db.getOneAsObservable(Image::class.java, ImageTable.ownerOrExternalQuery(type = ImageOwnerType.SKETCH,externalId = null,ownerId = it._id!!))
                        .subscribeOn(postScheduler)
                        .filterNotNull()
                        .filterOrRemove(postingTracker[SketchTable], PostDataManagerPostSketchesClosure1x1)
                        .flatMap(PostDataManagerPostSketchesInlinedForEachLambda1(it, this))
                        .flatMap(PostDataManagerPostSketchesInlinedForEachLambda2(it, this))
                        .doOnTerminate {
                            postingTracker.removePosting(it, SketchTable)
                        }
                        .flatMap {
                            markObjectDirty<DirtyStateDbModel>(objectId = it.ownerId!!, cls = sketchTableData(ownerType = it.ownerType).cls as Class<DirtyStateDbModel>, table = sketchTableData(ownerType = it.ownerType).table) // the owner object should be marked dirty again
                        }
                        .subscribeIgnoringErrors()
            }
        }
    }
    /**
     * answerId is the answer's server id and localAnswerId its local key. When answerId is
     * missing, it is copied from the id of the answer row found by localAnswerId. Links whose
     * answer still has no server id are dropped and untracked; the rest are posted, and the
     * answer, found by localAnswerId, is marked dirty.
     */
    internal fun postInAssignee2Answer( list: List<InAssignee2Answer> ){
        val filteredList = postingTracker.addPosting(list, InAssignee2AnswerTable)
        val commonAnswerLocalIdList = HashMap<Long?, Long?>()
        for(i in filteredList) {
            if(i.answerId == null) {
                if(!commonAnswerLocalIdList.containsKey(i.answerId)){
                    // localAnswerId!! throws when a link has neither id.
                    val queryString = AnswerTable.idQuery(i.localAnswerId!!)
                    val answer = db.getBlocking(Answer::class.java,queryString)
                    if(answer != null){
                        commonAnswerLocalIdList.put(i.localAnswerId!!,answer.id)
                    }
                }
                i.answerId = commonAnswerLocalIdList[i.localAnswerId]
            }
        }

        filteredList.filterOrRemove( postingTracker[InAssignee2AnswerTable], { it.answerId != null } ).forEach { d ->
            service.postInAssignee2Answer(d)
                    .subscribeOn(postScheduler)
                    .observeOn(postScheduler)
                    .flatMap(PostDataManagerPostInAssignee2AnswerLambda1(d, this))
                    .doOnTerminate{
                        postingTracker.removePosting( d, InAssignee2AnswerTable )
                    }
                    .flatMap {
                        markObjectDirty(d.localAnswerId!!, Answer::class.java, AnswerTable)
                    }
                    .let {
                        it.subscribeIgnoringErrors()
                    }
        }
    }
    /**
     * Resolves two server ids before posting: answerId from the local answer and userId from the
     * local external user. Only links with both ids go on; the others are dropped and untracked.
     */
    internal fun postExAssignee2Answer( list: List<ExAssignee2Answer> ){
        val filteredList = postingTracker.addPosting(list, ExAssignee2AnswerTable)
        val commonAnswerLocalIdList = HashMap<Long?, Long?>()

        for(i in filteredList) {
            if(i.answerId == null ) {
                if(!commonAnswerLocalIdList.containsKey(i.answerId)){
                    val queryString = AnswerTable.idQuery(i.localAnswerId!!)
                    val answer = db.getBlocking(Answer::class.java,queryString)
                    if(answer != null){
                        commonAnswerLocalIdList.put(i.localAnswerId!!,answer.id)
                    }
                }
                i.answerId = commonAnswerLocalIdList[i.localAnswerId]
            }
        }
        val commonExtUserLocalIdList = HashMap<Long?, Long?>()

        // Example: a link whose answer has server id 42 but whose external user has no server id
        // yet keeps userId null and is filtered out below.
        for(i in filteredList) {
            if(i.userId == null) {
                if(!commonExtUserLocalIdList.containsKey(i.userId)){
                    val queryString = ExternalUserTable.idQuery(i.localUserId!!)
                    val extUser = db.getBlocking(ExternalUser::class.java,queryString)
                    if(extUser != null){
                        commonExtUserLocalIdList.put(i.localUserId!!,extUser.id)
                    }
                }
                i.userId = commonExtUserLocalIdList[i.localUserId]
            }
        }

        filteredList.filterOrRemove( postingTracker[ExAssignee2AnswerTable], { it.answerId != null && it.userId != null } ).forEach { d ->
            service.postExAssignee2Answer(d)
                    .subscribeOn(postScheduler)
                    .observeOn(postScheduler)
                    .flatMap(PostDataManagerPostExAssignee2AnswerInlinedForEachLambda1(d, this))
                    .doOnTerminate{
                        postingTracker.removePosting( d, ExAssignee2AnswerTable )
                    }
                    .flatMap {
                        markObjectDirty(d.localAnswerId!!, Answer::class.java, AnswerTable)
                    }
                    .let {
                        it.subscribeIgnoringErrors()
                    }
        }
    }
    /**
     * Resolves reportFieldId from the local field row, caching it by localReportFieldId so that
     * several multi answers of one field share a single query. Links without a field server id are
     * dropped and untracked. Unlike most posts here, the owning field is not marked dirty
     * afterwards.
     */
    internal fun postReportField2MultiAnswer( list: List<ReportField2MultiAnswer> ){
        log("postReportField2MultiAnswer initial list: ${list}")
        val filteredList = postingTracker.addPosting(list, ReportField2MultiAnswerTable )

        log("postReportField2MultiAnswer filtered list: ${filteredList}")

        val commonReportFieldIdList = HashMap<Long?, Long?>()

        for(i in filteredList) {
            if(i.reportFieldId == null) {
                if(!commonReportFieldIdList.containsKey(i.localReportFieldId)) {
                    val queryString = ReportFieldTable.idQuery(i.localReportFieldId!!)
                    val reportField = db.getBlocking(ReportField::class.java,queryString)
                    if(reportField != null){
                        commonReportFieldIdList.put(i.localReportFieldId!!,reportField.id)
                    }
                }
                i.reportFieldId = commonReportFieldIdList[i.localReportFieldId]
            }
        }
        filteredList.filterOrRemove( postingTracker[ReportField2MultiAnswerTable], { it.reportFieldId != null } ).forEach { d ->
            service.postReportField2MultiAnswer(d)
                    .subscribeOn(postScheduler)
                    .observeOn(postScheduler)
                    .flatMap(PostDataManagerPostReportField2MultiAnswerInlinedForEachLambda1(d, this))
                    .doOnTerminate{
                        postingTracker.removePosting( d, ReportField2MultiAnswerTable )
                    }
                    .subscribeIgnoringErrors()
        }
    }

    /**
     * Records without localId are dropped and untracked. Each remaining record is either settled
     * locally or sent through updateRootStatus, as chosen below.
     */
    fun postSynchronizations( list: List<Synchronization> ){
        Log.d(LOG_TAG,"postSynchronizations for list:${list.size}")

        val filteredList = postingTracker.addPosting(list, SynchronizationTable)

        Log.d(LOG_TAG,"postSynchronizations for filteredList:${filteredList.size}")

        filteredList.filterOrRemove( postingTracker[SynchronizationTable], { it.localId != null } ).forEach {
            Log.d(LOG_TAG,"postSynchronizations is Answer:${  it.type == SynchronizationType.ANSWER}" +
                    " isSynched: ${it.isDataSynchronizedWithServer}" +
                    " is Not new: ${it.id != null}")
            // Example: a REPORT record with isDataSynchronizedWithServer false and externalId null
            // is saved with dirtyAt cleared and released, and no request is sent. The same record
            // with an externalId, or any ANSWER record, goes to updateRootStatus.
            if( it.type != SynchronizationType.ANSWER && !it.isDataSynchronizedWithServer && it.externalId == null) {
                it.dirtyAt = null
                db.putBlocking(it) // put synch object with dirty at null
                postingTracker.removePosting(it, SynchronizationTable)
            }else{
                Log.d(LOG_TAG,"postSynchronizations for root: ${it.type} _id: ${it.localId} id: ${it.externalId} isDataSynchronizedWithServer: ${it.isDataSynchronizedWithServer}")
                updateRootStatus(it)
            }
        }
    }

    /**
     * Sends a root status update and writes the Synchronization back through update() once the
     * response arrives. For ANSWER records, the local answer is read, and
     * submittedAnswersUtil.setHasAnswerLocalId receives its _id, or -1 when the answer or its _id
     * is missing. The result goes with the answer to updateAnswerRootStatus.
     */
    private fun updateRootStatus(root: Synchronization){
        var observable: Observable<PUTStatus>? = null
        if(root.type == SynchronizationType.ANSWER){
            val answer = getAnswerById(root)
            val submittedAnswer = submittedAnswersUtil.setHasAnswerLocalId(sharedPrefs,answer?.let { it._id ?: -1 }?: -1)
            observable = service.updateAnswerRootStatus(root, answer, submittedAnswer)
        }else{
            observable = service.updateRootStatus(root)
        }

            // The row is written back only after a response. doOnTerminate then releases the
            // tracker entry whether the call or the write succeeded or failed.
            observable?.let {
            it.subscribeOn(postScheduler)
                    .observeOn(postScheduler)
                    .flatMap {
                        Log.d(LOG_TAG,"postSynchronizations response received put status:${it}")
                        update(root,Synchronization::class.java, root._id)
                    }
                    .doOnTerminate({
                        postingTracker.removePosting(root,SynchronizationTable)
                    })
                    .subscribeIgnoringErrors()
        }
    }

    /**
     * Returns null without querying when localId is null. Otherwise it reads the answer whose
     * local key is localId.
     */
    private fun getAnswerById(root: Synchronization): Answer? {
        if(root.localId != null){
           return db.getBlocking(Answer::class.java, AnswerTable.idQuery(root.localId!!))
        }else {
            return null
        }
    }

    /**
     * Only contacts without a server id are posted, so this method creates contacts and never
     * updates them. Contacts that already have an id are dropped and untracked.
     */
    internal fun postExternalContact( list: List<ExternalUser> ){
        log("postExternalContact")
        for( i in list ){
            log("externalUser: $i")
        }
        val filteredList = postingTracker.addPosting(list, ExternalUserTable )
        log("filtered externalUser")
        for( i in list ){
            log("externalUser: $i")
        }
        filteredList.filterOrRemove( postingTracker[ExternalUserTable], { it.id == null } ).forEach { d ->
            service.postExternalContact(d)
                    .subscribeOn(postScheduler)
                    .observeOn(postScheduler)
                    .flatMap(PostDataManagerPostExternalContactLambda1(d, this))
                    .doOnTerminate{
                        postingTracker.removePosting(d,ExternalUserTable)
                    }
                    .let {
                        it.subscribeIgnoringErrors()
                    }
        }
    }
    /**
     * A null clientObjectKey leaves the model's existing key in place. Otherwise the key is set
     * before update() writes the model back.
     */
    internal fun updateObservation( model: Observation, cls: Class<Observation>, id: Long?, clientObjectKey: String?, updatedAt: ISO8601Date? = null): Observable<Observation>{
        if(clientObjectKey != null){
            model.clientObjectKey = clientObjectKey
        }
        return update(model, cls, id, updatedAt)
    }

    /**
     * Stamps the row's dirtyAt with the current time and saves it. update() and the post methods
     * read a non-null dirtyAt as a pending local change. The first blocking read is only logged;
     * the returned Observable reads the row again when subscribed and puts it after the map.
     */
    internal fun <T:DirtyStateDbModel> markObjectDirty( objectId: Long, cls: Class<T>, table: TableCompanion ): Observable<PutResult> {
        var data = db.getBlocking(cls, table.idQuery(objectId) ) as T
        Log.d("CUSTOM-TRACE","dbValue: ${data}")
        return db.getOneAsObservable(cls, table.idQuery(objectId) )
                .map {
                    it.dirtyAt = System.currentTimeMillis()
                    it
                }
                .flatMap {
                    log("markObjectDirty: " + it)
                    db.putAsObservable(it)
                }
    }
    /**
     * Counterpart of markObjectDirty: it reads the row and saves it with dirtyAt cleared, so the
     * row no longer counts as changed.
     */
    private fun <T : DirtyStateDbModel> doNotMarkObjectDirty( objectId: Long, cls: Class<T>, table: TableCompanion ): Observable<PutResult> {
        return db.getOneAsObservable(cls, table.idQuery(objectId) )
                .map {
                    it.dirtyAt = null
                    it
                }
                .flatMap {
                    log("doNotMarkObjectDirty: " + it)
                    db.putAsObservable(it)
                }
    }
    /**
     * Sets setId on the answer before the common write-back.
     */
    internal fun <T:Answer> updateAnswer( model: T, cls: Class<T>, id: Long?, setId: Long, updatedAt: ISO8601Date? = null): Observable<T>{
        model.setId = setId
        return update(model, cls, id, updatedAt)
    }
    /**
     * Writes a server response back: id becomes the server id, dirtyAt is cleared, and updatedAt
     * is applied when the model supports it and a value is given. If the current row's dirtyAt is
     * later than the model's, the row changed while the request ran, so its dirtyAt is kept.
     * Example: model 1000 and row 1500 save 1500; row 1000 or null saves null.
     */
    internal fun <T:DirtyStateDbModel> update(model: T, cls: Class<T>, id: Long?, updatedAt: ISO8601Date? = null): Observable<T>{
        model.id = id
        // The !! throws when model._id is null or no row exists, so update() needs a saved model.
        // This read happens at call time on the caller's thread, not on subscription.
        val dbValue = db.getBlocking(cls, ObjectMapping.ObjectMappingSet.mappingFor(cls).table.idQuery(model._id!!))!!
        val originalDirtyAt = model.dirtyAt
        model.dirtyAt = null
        if(model is UpdatedAtModel && updatedAt != null){
            model.updatedAt = updatedAt
        }
        // originalDirtyAt!! throws if the model had no dirtyAt while the row is dirty.
        if(dbValue?.dirtyAt != null && dbValue?.dirtyAt!! > originalDirtyAt!!){
            model.dirtyAt = dbValue?.dirtyAt!!
        }
        log("putting " + model)
        // Emits the same model instance after the put, so callers receive it with id and dirtyAt
        // already changed.
        return db.putAsObservable(model).map {
            model
        }
    }
    /**
     * In RxJava 1, a subscription without an error handler throws OnErrorNotImplementedException
     * when an error arrives. Each chain in this class ends through these helpers, which pass
     * errors to syncManager.handleNetworkError; onNext may be null.
     */
    private fun <T> Observable<T>.subscribeIgnoringErrors(): Subscription = subscribeIgnoringErrors { }
    private fun <T> Observable<T>.subscribeIgnoringErrors(onNext: ((item: T) -> Unit)? ): Subscription =
            subscribe(PostDataManagerSamRxFunctionsAction1Closure0<T> { onNext?.invoke(it) }, Action1 { error -> syncManager.handleNetworkError(error) })

    /**
     * Keeps the items that match predicate. For each rejected item, the first tracker entry whose
     * local id equals the item's _id is removed from the set, so that item is no longer counted as
     * posting. Items that pass keep their entries.
     */
    private fun <T: DbModel> List<T>.filterOrRemove(from: MutableSet<PostTrack>, predicate: (T) -> Boolean): List<T>{
        return filter { model ->
            val condition = predicate(model)
            if(!condition) {
                val temp = from.find { (_, localId, _) ->
                    localId == model._id
                }
                if(temp != null){
                    from.remove(temp)
                }
            }
            condition
        }
    }
    /**
     * Same rule as the list version, applied to each emission as it passes through the chain.
     */
    private fun <T: DbModel> Observable<T>.filterOrRemove(from: MutableSet<PostTrack>, predicate: (T) -> Boolean): Observable<T>{
        return filter({ model ->
            val condition = predicate(model)
            if(!condition) {
                val temp = from.find { (_, localId, _) ->
                    localId == model._id
                }
                if(temp != null){
                    from.remove(temp)
                }
            }
            condition
        })
    }

    // An upload error is reported here; the subscriber hands it on to SyncManager.handleNetworkError
    private fun handleError(error: Throwable) {
        log("upload failed: $error")
        error.printStackTrace()
    }

    /**
     * Discards every message, so log calls in this class produce no output, although their
     * messages are still built first.
     */
    fun log(message: String){
        // logging is disabled
    }
}
