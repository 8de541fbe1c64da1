/*
 * Backs the toolbox talk screen. The constructor reads the topic, talk and project ids from the
 * bundle, loads those rows, and binds live database queries for images, signatures (each joined to
 * its images) and notes into Variables. It also binds a flag saying whether the talk still has a
 * pending sync entry. Each user action first persists the talk through ensureTalk, then runs a use
 * case, then calls updateSyncField. updateSyncField marks the view model as modified and queues
 * the talk for sync, unless the talk is temporary. Saving and submitting both go through
 * updateToolboxTalk, which reconciles notes with the database before marking and uploading them.
 * The companion object can create a new talk row first and then build the view model for it.
 */
package com.elrilix.whitelabel.viewmodel

import android.util.Log

import com.elrilix.whitelabel.analytics.Analytics
import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.db.DbMetadataHelper
import com.elrilix.whitelabel.db.ImageTable
import com.elrilix.whitelabel.db.ProjectTable
import com.elrilix.whitelabel.db.SignatureTable
import com.elrilix.whitelabel.db.ToolboxNoteTable
import com.elrilix.whitelabel.db.ToolboxTalkTable
import com.elrilix.whitelabel.db.ToolboxTopicTable
import com.elrilix.whitelabel.domain.db.ImageAddUseCase
import com.elrilix.whitelabel.domain.db.ImageRemoveUseCase
import com.elrilix.whitelabel.domain.db.SignatureAddUseCase
import com.elrilix.whitelabel.domain.db.SignatureRemoveUseCase
import com.elrilix.whitelabel.domain.toolbox_talk.EnsureToolboxTalkUseCase
import com.elrilix.whitelabel.domain.toolbox_talk.MarkCreatedDeletedToolboxNoteUseCase
import com.elrilix.whitelabel.domain.toolbox_talk.SyncToolboxNotesWithDBUseCase
import com.elrilix.whitelabel.domain.toolbox_talk.UpdateToolboxTalkUseCase
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.extensions.getBlocking
import com.elrilix.whitelabel.extensions.getListAsObservable
import com.elrilix.whitelabel.extensions.getListBlocking
import com.elrilix.whitelabel.extensions.getOneListAsObservable
import com.elrilix.whitelabel.extensions.emailIntentMessage
import com.elrilix.whitelabel.model.Author
import com.elrilix.whitelabel.model.ISO8601Date
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.ImageOwnerType
import com.elrilix.whitelabel.model.Project
import com.elrilix.whitelabel.model.Signature
import com.elrilix.whitelabel.model.SignatureImage
import com.elrilix.whitelabel.model.SignatureOwnerType
import com.elrilix.whitelabel.model.ToolboxNote
import com.elrilix.whitelabel.model.ToolboxTalk
import com.elrilix.whitelabel.model.ToolboxTopic
import com.elrilix.whitelabel.synchelper.SyncHelper
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import com.elrilix.whitelabel.syncmanager.ActiveScreen
import com.elrilix.whitelabel.syncmanager.SyncManager
import com.elrilix.whitelabel.util.AccountManager
import com.elrilix.whitelabel.util.Config
import com.elrilix.whitelabel.util.JvmBundle
import com.elrilix.whitelabel.util.LocationService
import com.elrilix.whitelabel.util.ShareManager
import com.elrilix.whitelabel.util.uniqueClientKey
import com.elrilix.whitelabel.util.Variable
import com.pushtorefresh.storio.sqlite.StorIOSQLite

import javax.inject.Inject

import rx.android.schedulers.AndroidSchedulers
import rx.lang.kotlin.onError
import rx.schedulers.Schedulers

/**
 * Construction fails with an exception if any of the three bundle ids is missing or if any lookup
 * finds no row, because every read ends in !!.
 */
class ToolboxTalkViewModel(bundle: JvmBundle) : ViewModel(bundle) {
    override val title get() = Config.TOOLBOX_TALKS_DISPLAY
    /**
     * Kept as an external (server) id, while the talk is looked up by its local id.
     */
    val externalProjectId: Long
    val topic: ToolboxTopic
    val talk: ToolboxTalk
    val project: Project
    @Inject lateinit var db: StorIOSQLite
    @Inject lateinit var accountManager: AccountManager
    @Inject lateinit var analytics: Analytics
    @Inject lateinit var config: Config
    @Inject lateinit var locationService: LocationService
    @Inject lateinit var dbMetadata: DbMetadataHelper
    @Inject lateinit var syncHelper: SyncHelper
    @Inject lateinit var syncManager: SyncManager
    @Inject lateinit var shareManager: ShareManager
    /**
     * Start empty and are filled by the bindings set up in init.
     */
    val notes: Variable<List<ToolboxNote>>
    val images: Variable<List<Image>>
    val signatures: Variable<List<SignatureImage>>
    /**
     * True when the sync graph holds no toolbox talk entry for this talk, meaning nothing is
     * pending.
     */
    val talkSynchStatus: Variable<Boolean>

    /**
     * Set to true by submitForApproval and to false by saveAndFinishLater.
     */
    var updatedToolboxTalk = false

    val summary: String
    val importance: String
    val consider: String
    val discussion: String


    /**
     * Set to true only inside updateSyncField. The updateToolboxTalk subscriber reads it to decide
     * whether to queue the talk for sync again.
     */
    internal var modified: Boolean = false


    init {
        notes = Variable(listOf())
        images = Variable(listOf())
        signatures = Variable(listOf())
        talkSynchStatus = Variable(true)

        // Must run before any database access, because db is lateinit and would throw if read
        // before injection.
        DaggerService.appComponent.inject(this)

        val topicId = bundle.long(KEY_TOPIC_ID)!!
        val talkId = bundle.long(KEY_TALK_ID)!!
        externalProjectId = bundle.long(KEY_PROJECT_ID)!!
        // The topic and project are matched on external ids; the talk is matched on its local _id.
        topic = db.getBlocking(ToolboxTopic::class.java, ToolboxTopicTable.externalIdQuery(topicId))!!
        talk = db.getBlocking(ToolboxTalk::class.java, ToolboxTalkTable.idQuery(talkId))!!
        project = db.getBlocking(Project::class.java, ProjectTable.externalIdQuery(externalProjectId))!!

        // Copied once at construction, so later changes to the topic row are not shown.
        summary = topic.summary
        importance = topic.importance
        consider = topic.consider
        discussion = topic.discussion

        // Deleted images are ignored. The query runs on the io scheduler, delivers on the main
        // thread, and stops when the instance is destroyed.
        db.getListAsObservable(Image::class.java, ImageTable.ownerQueryIgnoreDeleted(ImageOwnerType.TOOLBOX_TALK, talkId))
                .subscribeOn(Schedulers.io())
                .takeUntil(instanceDestroyedSubject)
                .observeOn(AndroidSchedulers.mainThread())
                .bindTo(images)

        // On every change to the signature list, switchMap drops the previous image query and
        // starts a new one for all signature ids. It needs every signature to have a local _id, or
        // !! throws.
        db.getListAsObservable(Signature::class.java, SignatureTable.ownerQueryIgnoreDeleted(SignatureOwnerType.TOOLBOX_TALK, talkId))
                .subscribeOn(Schedulers.io())
                .takeUntil(instanceDestroyedSubject)
                .observeOn(AndroidSchedulers.mainThread())
                .switchMap { signatures ->
                    db.getListAsObservable(Image::class.java, ImageTable.ownersQueryIgnoreDeleted(ImageOwnerType.SIGNATURE, signatures.map { it._id!! }))
                            .map(ToolboxTalkViewModelClosure1x2(signatures))
                }
                .observeOn(AndroidSchedulers.mainThread())
                .bindTo(signatures)


        loadNotes()
        modified = false
    }

    private fun loadNotes() {
        // Matches notes by both the talk's local and external id. Results reach notes on the main
        // thread and stop when the instance is destroyed.
        db.getOneListAsObservable(ToolboxNote::class.java, ToolboxNoteTable.answerQuery(talk._id, talk.id))
                .takeUntil(instanceDestroyedSubject)
                .onError(ToolboxTalkViewModelLoadNotesClosure)
                .observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindTo(notes)
        checkObservationSyncStatus()
    }

    private fun checkObservationSyncStatus() {
        // onBackpressureDrop discards sync graph updates that arrive faster than they are handled.
        // For example, if talk._id is 5 and an entry with localId 5 exists, the status becomes
        // false.
        syncHelper.rootSyncGraph.onBackpressureDrop().takeUntil(instanceDestroyedSubject)
                .subscribeOn(Schedulers.io())
                .map {
                    val synchField = it.find { it.type == SynchronizationType.TOOLBOX_TALK &&
                            ((talk._id != null && it.localId == talk._id) ||
                                    (talk.id != null && it.externalId == talk.id)) }
                    synchField == null
                }.bindTo(talkSynchStatus)
    }

    fun submitForApproval() {
        updatedToolboxTalk = true
        updateToolboxTalk(true)
    }

    fun saveAndFinishLater() {
        updatedToolboxTalk = false
        updateToolboxTalk(false)
    }

    /**
     * The current notes are saved and the talk is persisted before the new note is built, so the
     * note can carry the talk's ids.
     */
    fun addToolboxNote() {
        Log.d(TAG, "addToolboxNote")
        saveAndFinishLater()
        ensureTalk()

        // Throws if no user is signed in.
        val user = accountManager.user!!
        val author = Author(user.id, user.username, user.firstName, user.lastName, user.companyName)
        val date = ISO8601Date(System.currentTimeMillis())
        val todayStr = ISO8601Date(System.currentTimeMillis())
        // The new note starts with empty text, so updateToolboxTalk leaves it out of nonEmptyNotes
        // until text is entered.
        val note = ToolboxNote(null, null, null, true, null, author, talk._id, talk.id, false, date, todayStr, "")
        // Builds a new list and assigns it, rather than changing the existing list.
        notes.value += note
        updateSyncField()
    }


    /**
     * The note is only flagged here; it leaves the in-memory list in the map step of
     * updateToolboxTalk. An out-of-range position throws.
     */
    fun removeToolboxNote(position: Int) {
        Log.d(TAG, "removeToolboxNote at $position")
        notes.value[position].isDeleted = true
        saveAndFinishLater()
        updateSyncField()
    }

    private fun updateToolboxTalk(isSubmitForApproval: Boolean) {
        Log.d(TAG, "updateToolboxTalk")
        // The reconciled list returned by the use case replaces the in-memory notes before
        // anything is filtered.
        notes.value = SyncToolboxNotesWithDBUseCase(talk, notes.value, db).run()

        // Notes with empty text are left out of marking and upload.
        val nonEmptyNotes = notes.value.filter { it.text.isNotEmpty() }

        nonEmptyNotes.forEach { Log.d(TAG, "notes value with: ${it._id} ${it.id} ${it.text}") }

        // makeAllContentVisible changes the same note objects in place, so nonEmptyNotes, built
        // just above, already holds the updated visibility.
        if (isSubmitForApproval) makeAllContentVisible()

        // Subscribes on the main thread and passes only emissions that
        // ToolboxTalkViewModelUpdateToolboxTalkClosure2 accepts.
        db.getOneListAsObservable(ToolboxNote::class.java, ToolboxNoteTable.answerQuery(talk._id, talk.id))
                .onError(ToolboxTalkViewModelUpdateToolboxTalkClosure)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .takeUntil(instanceDestroyedSubject)
                .filter(ToolboxTalkViewModelUpdateToolboxTalkClosure2)
                .map { dbNotes ->
                    MarkCreatedDeletedToolboxNoteUseCase(talk, nonEmptyNotes, dbNotes, isSubmitForApproval, dbMetadata).run()
                    // Removes notes flagged by removeToolboxNote after the use case has seen them.
                    notes.value = notes.value.filter { !it.isDeleted }
                    nonEmptyNotes
                }
                .subscribe { latestNotes ->
                    if (modified) updateSyncField()

                    // Only a submission uploads, sending the non-empty notes, each signature's
                    // Signature, and the current images.
                    if (isSubmitForApproval) UpdateToolboxTalkUseCase(talk, latestNotes, signatures.value.map { it.signature }, images.value, locationService, dbMetadata).run()
                }
    }

    private fun updateSyncField() {
        // Temporary talks are never queued, and modified stays false for them.
        if (!talk.temporary) {
            modified = true
            syncHelper.updateRootObject(talk)
        }
    }


    // Marks the current user's own images and notes as visible
    private fun makeAllContentVisible() {
        val user = accountManager.user
        images.value = images.value.map {
            // A null current user id matches nothing. The check isVisible != true covers both null
            // and false.
            if (user?.id != null && it.user?.id == user?.id && it.isVisible != true) {
                it.isVisible = true
                it.dirtyAt = System.currentTimeMillis()
            }
            it
        }
        // Only images are written here; the updated notes stay in memory for the updateToolboxTalk
        // flow.
        dbMetadata.putListAsObservable(images.value)
                .subscribe(ToolboxTalkViewModelMakeAllContentVisibleClosure2)

        notes.value = notes.value.map {
            if (user?.id != null && it.author?.id == user?.id && it.isVisible != true) {
                it.isVisible = true
                it.dirtyAt = System.currentTimeMillis()
            }
            it
        }
    }

    fun onImageAdded(filename: String) {
        // Persists the talk first so talk._id is set; the !! below throws if it is still null.
        ensureTalk()

        val loc = locationService.currentLocation.value
        ImageAddUseCase(dbMetadata, accountManager, loc, filename, talk._id!!, ImageOwnerType.TOOLBOX_TALK, true).run()
        updateSyncField()
    }

    fun onImageRemoved(image: Image) {
        // Also stamps and saves the parent talk, so its change time moves with the removal.
        ImageRemoveUseCase(image, dbMetadata).run()
        talk.dirtyAt = System.currentTimeMillis()
        dbMetadata.putBlocking(talk)
        updateSyncField()
    }

    fun onSignatureAdded(filename: String, name: String) {
        ensureTalk()

        // The signature belongs to this talk through its local _id and the TOOLBOX_TALK owner
        // type.
        val signature = Signature(null, null, System.currentTimeMillis(), name, talk._id, SignatureOwnerType.TOOLBOX_TALK, null)
        val loc = locationService.currentLocation.value
        SignatureAddUseCase(signature, dbMetadata, accountManager, loc, filename).run()
        updateSyncField()
    }

    fun onSignatureRemoved(signature: SignatureImage) {
        SignatureRemoveUseCase(signature, dbMetadata).run()

        talk.dirtyAt = System.currentTimeMillis()
        dbMetadata.putBlocking(talk)
        updateSyncField()
    }

    fun sendEmail() {
        ensureTalk()
        val user = accountManager.user!!
        val name = user.emailUserName
        val topicName = config.toolboxTalksSingle
        val projectName = project.name
        // For example, a single name of "Talk", a topic "Ladders", a user name "u1" and a project
        // "Site" give the subject "Talk: Ladders by u1 from Site".
        val title = "$topicName: ${topic.name} by $name from $projectName"

        val message = "Here's the link to the $topicName: ${shareManager.shareURL(talk)}\n\n$name"

        // The email intent is sent out through the intents stream instead of being started here.
        intents.onNext(emailIntentMessage(title, message))
    }

    private fun ensureTalk() {
        EnsureToolboxTalkUseCase(talk, locationService, dbMetadata).run()
    }

    /**
     * Starts location updates and registers this screen with the sync manager. onDeactivated
     * undoes both steps in reverse order.
     */
    override fun onActivated() {
        super.onActivated()
        locationService.start()
        syncManager.setActiveScreen(ActiveScreen.TOOLBOX_TALK)
    }

    override fun onDeactivated() {
        super.onDeactivated()
        syncManager.clearActiveScreen()
        locationService.stop()
    }

    fun restartLocationService() {
        locationService.stop()
        locationService.start()
    }

    // -2: temporary talk without notes, 11/12: notes still dirty (talk not yet / already on server), -1: nothing pending
    val currentToolboxTalksStatusBeforeEmailing: Int get() {
        // Reads a copy of the talk, so the checks below work on one snapshot of its ids and
        // temporary flag. For example, a non-temporary talk with no notes returns -1, and a dirty
        // note on a talk with a null id returns 11.
        val curTalk = talk.copy()
        val allNotes = db.getListBlocking(ToolboxNote::class.java, ToolboxNoteTable.answerQuery(curTalk._id, curTalk.id))
        if(curTalk.temporary && allNotes.isEmpty())
            return -2
        else if(allNotes.any { it.dirtyAt != null }) {
            return if(curTalk.id == null) 11
            else 12
        } else return -1
    }

    fun onSignatureRemoved(position: Int) {
        // Guards only the upper bound; a negative position still throws.
        if (position >= signatures.value.size) return
        onSignatureRemoved(signatures.value[position])
    }

    companion object {
        const val TAG = "ToolboxTalkViewModel"
        const val KEY_TOPIC_ID = TAG + ".topicId"
        const val KEY_TALK_ID = TAG + ".talkId"
        const val KEY_PROJECT_ID = TAG + ".projectId"

        /**
         * Builds the view model for an existing talk. The arguments are in project, topic, talk
         * order.
         */
        fun create(externalProjectId: Long, externalTopicId: Long, talkId: Long): ToolboxTalkViewModel {
            return ToolboxTalkViewModel(JvmBundle()
                    .put(KEY_PROJECT_ID, externalProjectId)
                    .put(KEY_TOPIC_ID, externalTopicId)
                    .put(KEY_TALK_ID, talkId))
        }

        /**
         * Creates and stores a new talk row, then opens it. This overload takes the topic id
         * before the project id.
         */
        fun create(dbMetadata: DbMetadataHelper, accountManager: AccountManager, externalTopicId: Long, externalProjectId: Long): ToolboxTalkViewModel {
            // Depends on putBlocking having set the local _id on the returned talk; otherwise !!
            // throws.
            val talkId = createToolboxTalk(dbMetadata, accountManager, externalTopicId, externalProjectId)._id!!
            return create(externalProjectId, externalTopicId, talkId)
        }

        private fun createToolboxTalk(dbMetadata: DbMetadataHelper, accountManager: AccountManager, topicId: Long, externalProjectId: Long): ToolboxTalk {
            val user = accountManager.user!!
            val authorId = user.id

            // Adds the offset supplied by dbMetadata to the device clock, and uses the result for
            // all three dates.
            val todayTimestamp = System.currentTimeMillis() + dbMetadata.getCurrentOffsetFromManager()

            val talk = ToolboxTalk(null, null, null, false,
                    ISO8601Date(todayTimestamp),
                    ISO8601Date(todayTimestamp),
                    ISO8601Date(todayTimestamp),
                    null,
                    uniqueClientKey(),
                    externalProjectId,
                    topicId,
                    authorId,
                    false,
                    null, null, null, null,
                    true)

            // Written synchronously, so the row exists before the view model's constructor looks
            // it up.
            dbMetadata.putBlocking(talk)
            return talk
        }
    }
}
