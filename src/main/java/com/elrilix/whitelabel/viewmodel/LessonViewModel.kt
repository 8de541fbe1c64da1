/*
 * Backs a screen for creating or editing a lesson, holding its editable fields and images in
 * observable Variables. On construction it injects dependencies, loads the lesson named in the
 * bundle with blocking database reads, and starts a background subscription that keeps
 * lessonSynchStatus current. Image edits go through onImageAdded and onImageRemoved, which keep
 * images and deletedImages apart so that persisted removals can still be acted on. saveState and
 * restoreState carry unsaved edits through a JvmBundle. onActivated and onDeactivated start and
 * stop location tracking and mark the screen active for the sync manager.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.analytics.Analytics
import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.db.DbMetadataHelper
import com.elrilix.whitelabel.db.ImageTable
import com.elrilix.whitelabel.db.LessonTable
import com.elrilix.whitelabel.extensions.age
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.extensions.emailIntentMessage
import com.elrilix.whitelabel.extensions.getBlocking
import com.elrilix.whitelabel.extensions.getListBlocking
import com.elrilix.whitelabel.model.Author
import com.elrilix.whitelabel.model.ISO8601Date
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.ImageOwnerType.LESSON
import com.elrilix.whitelabel.model.Lesson
import com.elrilix.whitelabel.model.LessonCategory
import com.elrilix.whitelabel.model.LessonType
import com.elrilix.whitelabel.synchelper.SyncHelper
import com.elrilix.whitelabel.synchelper.model.SynchronizationType
import com.elrilix.whitelabel.syncmanager.ActiveScreen
import com.elrilix.whitelabel.syncmanager.SyncManager
import com.elrilix.whitelabel.util.Config
import com.elrilix.whitelabel.util.JvmBundle
import com.elrilix.whitelabel.util.LocationService
import com.elrilix.whitelabel.util.ShareManager
import com.elrilix.whitelabel.util.Variable
import com.elrilix.whitelabel.util.ViewCommand
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import com.pushtorefresh.storio.sqlite.operations.put.PutResults

import javax.inject.Inject

import rx.schedulers.Schedulers

/**
 * Lesson View Model
 */
class LessonViewModel(bundle: JvmBundle) : ViewModel(bundle) {
  companion object {
    /**
     * With a null id, init reads no lesson id, so the model starts as a new, unsaved lesson.
     */
    fun create(lessonId: Long? = null) = LessonViewModel(JvmBundle().put(KEY_LESSON_ID, lessonId))

    const val TAG = "LessonViewModel"

    /**
     * Only KEY_LESSON_ID is read in init; the other keys are written by saveState and read back by
     * restoreState.
     */
    const val KEY_LESSON_ID = "LessonViewModel.lessonId"
    const val KEY_TYPE = "LessonViewModel.type"
    const val KEY_CATEGORY = "LessonViewModel.category"
    const val KEY_PRIORITY = "LessonViewModel.priority"
    const val KEY_DESCRIPTION = "LessonViewModel.description"
    const val KEY_UNSAVED_IMAGE_FILENAMES = "LessonViewModel.unsavedImageFilenames"
    const val KEY_DELETED_IMAGE_IDS = "LessonViewModel.deletedImageIds"
  }
  
  data class VerifyModel(
      val type: LessonType,
      val category: LessonCategory,
      val priority: Int,
      val description: String
  )
  
  // Base
  @Inject lateinit var db: StorIOSQLite
  @Inject lateinit var config: Config
  @Inject lateinit var analytics: Analytics
  @Inject lateinit var syncHelper: SyncHelper
  @Inject lateinit var dbMetadata: DbMetadataHelper
  @Inject lateinit var syncManager: SyncManager
  @Inject lateinit var locationService: LocationService
  @Inject lateinit var shareManager: ShareManager

  /**
   * Each sync graph snapshot maps to true when it holds no LESSON entry for this lesson, so a
   * pending entry turns lessonSynchStatus false. lesson is read at each emission, and a null
   * lesson always yields true. The subscription ends when instanceDestroyedSubject emits.
   */
  private fun checkLessonSyncStatus() {
      syncHelper.rootSyncGraph
        .onBackpressureDrop()
        .takeUntil(instanceDestroyedSubject)
        .subscribeOn(Schedulers.io())
        .map { it.none {
          // An entry matches by local _id or by external id, and each side needs a non-null id, so
          // a lesson with neither id never matches.
          it.type == SynchronizationType.LESSON &&
          ((lesson?._id != null && it.localId == lesson?._id) || (lesson?.id != null && it.externalId == lesson?.id ))
          }
        }
        .bindTo(lessonSynchStatus)
  }

  /**
   * Set once in init: true only when a lesson was loaded from the database.
   */
  val saved: Boolean
  internal var lesson: Lesson? = null

  override val title
    get() = if (lesson != null) config.lessonsLearnedDisplay else config.createLessonsLearnedDisplay

  // Dropdowns
  val types = LessonType.values()
  val categories = LessonCategory.values()
  /**
   * Ten choices, 1 through 10 inclusive.
   */
  val priorities = (1..10).toList()

  // Variables

  val type = Variable<LessonType?>(null)
  val category = Variable<LessonCategory?>(null)
  val priority = Variable<Int?>(null)
  val description = Variable<String>("")
  val images = Variable<List<Image>>(listOf())
  val deletedImages = Variable<List<Image>>(listOf())

  /**
   * Starts true, meaning nothing is pending, until the first sync graph emission arrives.
   */
  val lessonSynchStatus = Variable<Boolean>(true)

  // Actions
  val saveCommand: ViewCommand<PutResults<Image>> = ViewCommand(LessonViewModelSaveCommandClosure(this))

  init {
    // Injection must come first: db, syncHelper and the other lateinit fields are used below and
    // would throw if read before this call.
    DaggerService.appComponent.inject(this)
    
    // Load the Lesson, if exists
    val lessonId = bundle.long(KEY_LESSON_ID)
    if (lessonId != null) {
      // The !! throws when no row matches the given id.
      lesson = db.getBlocking(Lesson::class.java, LessonTable.idQuery(lessonId))!!
      type.value = lesson!!.type
      category.value = lesson!!.category
      priority.value = lesson!!.priority
      description.value = lesson!!.description
      // Images flagged as deleted are left out, so only live images are shown for editing.
      images.value = db.getListBlocking(Image::class.java, ImageTable.ownerQueryIgnoreDeleted(LESSON, lessonId)).toMutableList()
    }
    saved = lesson != null

    // Started after lesson is loaded, because the mapping reads lesson to pick the matching sync
    // entries.
    checkLessonSyncStatus()
  }

  // Lifecycle

  override fun saveState(): JvmBundle {
    // Keep the filenames of all the unsaved images
    val unsavedImageFilenames = images.value.filter { it._id == null && it.filename != null }.map { it.filename!! }

    // Persisted images are reloaded from the database in init, so only new images (no _id) are
    // kept, by filename. deletedImages gets images only through onImageRemoved or restoreState,
    // both of which give a non-null _id.
    return super.saveState()
        .put(KEY_TYPE, type.value?.dbValue)
        .put(KEY_CATEGORY, category.value?.dbValue)
        .put(KEY_PRIORITY, priority.value)
        .put(KEY_DESCRIPTION, description.value)
        .putStringList(KEY_UNSAVED_IMAGE_FILENAMES, unsavedImageFilenames)
        .putLongList(KEY_DELETED_IMAGE_IDS, deletedImages.value.map { it._id!! })
  }

  /**
   * Expects images to already hold the database images loaded in init, and a bundle written by
   * saveState; otherwise the list reads below throw. Example: images with ids 5 and 7 and saved
   * deleted ids [7] give deletedImages [7] and images [5].
   */
  override fun restoreState(bundle: JvmBundle) {
    super.restoreState(bundle)
    
    type.value = bundle.string(KEY_TYPE)?.let { LessonType.fromDbValue(it) }
    category.value = bundle.string(KEY_CATEGORY)?.let { LessonCategory.fromDbValue(it) }
    priority.value = bundle.int(KEY_PRIORITY)
    description.value = bundle.string(KEY_DESCRIPTION, "")
    
    // Remove deleted images
    deletedImages.value = images.value.filter { bundle.longList(KEY_DELETED_IMAGE_IDS)!!.contains(it._id) }
    images.value = images.value
        .filter { !bundle.longList(KEY_DELETED_IMAGE_IDS)!!.contains(it._id) }
    
    // Add back unsaved images
    bundle.stringList(KEY_UNSAVED_IMAGE_FILENAMES)!!.forEach { filename ->
      val currentLocation = locationService.currentLocation.value
      // Re-created images take the current time and location and have no user or uploadedAt,
      // unlike those made in onImageAdded.
      images.value += Image(
          dirtyAt = System.currentTimeMillis(),
          filename = filename,
          ownerId = lesson?._id,
          ownerType = LESSON,
          lat = currentLocation?.latitude,
          lng = currentLocation?.longitude,
          locationRadius = currentLocation?.accuracy?.toDouble(),
          locationAge = currentLocation?.let { currentLocation.age() },
          _id = null, id = null, isVisible = true, user = null, externalContact = null, url = null, uploadedAt = null
      )
    }
  }

  /**
   * The location service is started here so that images added while the screen is active get
   * location data.
   */
  override fun onActivated() {
    super.onActivated()

    // Start the Location Service
    locationService.start()

    // Mark that we are active
    syncManager.setActiveScreen(ActiveScreen.LESSON)
  }

  /**
   * Teardown runs in the reverse order of onActivated.
   */
  override fun onDeactivated() {
    super.onDeactivated()

    // Clear active screen
    syncManager.clearActiveScreen()

    // Stop the Location Service
    locationService.stop()
  }

  // Methods

  fun restartLocationService() {
    // Stops before starting, so the service is never started twice.
    locationService.stop()
    locationService.start()
  }

  /**
   * An Image has been added.
   *
   * Create it, add it to images obj
   */
  fun onImageAdded(filename: String) {
    // Needs a signed-in user; each !! throws if accountManager.user is null.
    val captureAuthor = Author(
        id = syncManager.accountManager.user!!.id,
        name = syncManager.accountManager.user!!.username,
        firstName = syncManager.accountManager.user!!.firstName,
        lastName = syncManager.accountManager.user!!.lastName,
        company = syncManager.accountManager.user!!.companyName
    )
    val location = locationService.currentLocation.value
    // A null _id marks the image as unsaved, so saveState keeps it by filename. ownerId is null
    // while the lesson is new.
    val image = Image(
        dirtyAt = System.currentTimeMillis(),
        user = captureAuthor,
        ownerId = lesson?._id,
        ownerType = LESSON,
        lat = location?.latitude,
        lng = location?.longitude,
        locationRadius = location?.accuracy?.toDouble(),
        locationAge = location?.let { location.age() },
        _id = null, id = null, isVisible = true, externalContact = null, url = null,
        filename = filename,
        uploadedAt = ISO8601Date(System.currentTimeMillis())
    )
    // += builds a new list and assigns it, so observers of images see the change.
    images.value += image
  }

  /**
   * An Image has been removed.
   *
   * If it's persisted, add it to deletedImages, then remove
   */
  fun onImageRemoved(image: Image) {
    // Only persisted images are tracked for deletion; unsaved ones are simply dropped.
    if (image._id != null) {
      deletedImages.value += image
    }
    // Removes the first element equal to image.
    images.value -= image
  }

  /**
   * Send Lesson Email containing the lesson URL.
   */
  fun sendLessonEmail() {
    intents.onNext(emailIntentMessage(body = "Lesson URL: ${shareManager.shareURL(lesson)}",
        subject = "Here's a lesson."))
  }
  
  /**
   * Update a Lesson's sync field
   */
  internal fun updateSyncField() {
    // Does nothing when no lesson is loaded.
    lesson?.let { syncHelper.updateRootObject(it) }
  }

  /**
   * Verify if is not saved or one of the images is dirty
   * Get current lesson status before sending an email
   */
  val currentLessonStatusBeforeEmailing: Int get() {
    // Status codes: 10 with no lesson. -2 when the lesson is temporary and the query finds no
    // images. 11 when an image is dirty and the lesson has no external id, 12 when it is dirty and
    // has one. -1 otherwise. Example: a temporary lesson with one dirty image and no id gives 11.
    var status: Int = 10
    var isTemporary = false
    var isDirty = false

    lesson?.let { lesson ->
      val imagesList = db.getListBlocking(Image::class.java, ImageTable.idOrExternalIdQuery(lesson._id, lesson.id))
      isTemporary = lesson.temporary && imagesList.isEmpty()
      isDirty = imagesList.firstOrNull { it.dirtyAt != null } != null
      status = when {
        isTemporary -> -2
        isDirty -> {
          if (lesson.id == null) {
            11 // insert
          } else {
            12 // update
          }
        }
        else -> -1
      }
    }

    return status
  }
}
