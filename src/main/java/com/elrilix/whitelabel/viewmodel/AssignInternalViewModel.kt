/*
 * Lets the user pick which internal users are assigned to one answer. The full user list comes
 * from the database, without the signed-in user. Each time it arrives, the answer is looked up and
 * its non-deleted assignees are matched against it to fill assignedUsers. The search text, full
 * list and assigned list feed dataSuggested. Toggling a user only changes assignedUsers and stages
 * the change in two pending lists. updateAnswer then runs the add and remove use cases and writes
 * the answer back with a new dirtyAt.
 */
package com.elrilix.whitelabel.viewmodel

import android.util.Log

import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.db.AnswerTable
import com.elrilix.whitelabel.db.DbMetadataHelper
import com.elrilix.whitelabel.db.InternalUserTable
import com.elrilix.whitelabel.domain.assign.LinkAssigneeToAnswerUseCase
import com.elrilix.whitelabel.domain.assign_internal.AddAssignInternalUserUseCase
import com.elrilix.whitelabel.domain.assign_internal.RemoveAssignInternalUserUseCase
import com.elrilix.whitelabel.extensions.getOneAsObservable
import com.elrilix.whitelabel.extensions.getOneListAsObservable
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.AnswerValue
import com.elrilix.whitelabel.model.InternalUser
import com.elrilix.whitelabel.model.User
import com.elrilix.whitelabel.syncmanager.ActiveScreen
import com.elrilix.whitelabel.syncmanager.SyncManager
import com.elrilix.whitelabel.util.CombineTakeFirst3
import com.elrilix.whitelabel.util.JvmBundle
import com.elrilix.whitelabel.util.Variable
import com.pushtorefresh.storio.sqlite.StorIOSQLite

import javax.inject.Inject

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.lang.kotlin.filterNotNull
import rx.lang.kotlin.onError
import rx.schedulers.Schedulers

class AssignInternalViewModel(bundle: JvmBundle) : ViewModel(bundle) {

  override val title = "Internal User Assignment"

  companion object {


    /**
     * These bundle keys are read back by findAssignedUsers and updateAnswer to build the same
     * answer query from the four ids.
     */
    const val KEY_ANSWER_ID = "AssignInternalViewModel.answerId"
    const val KEY_OBSERVATION_ID = "AssignInternalViewModel.observationId"
    const val KEY_SET_ID = "AssignInternalViewModel.setId"
    const val KEY_QUESTION_ID = "AssignInternalViewModel.questionId"
    const val KEY_TAG = "AssignInternal"


    fun create(): AssignInternalViewModel {
      return AssignInternalViewModel(JvmBundle())
    }

    /**
     * Copies the four identifying fields of the answer into the bundle; the no-argument create
     * leaves all four keys unset.
     */
    fun create(answer: Answer): AssignInternalViewModel {
      return AssignInternalViewModel(JvmBundle()
          .put(KEY_ANSWER_ID, answer._id)
          .put(KEY_OBSERVATION_ID, answer.observationId)
          .put(KEY_QUESTION_ID, answer.externalQuestionId)
          .put(KEY_SET_ID, answer.setId)
      )
    }


  }

  init {
    DaggerService.appComponent.inject(this)
  }

  @Inject
  lateinit var db: StorIOSQLite
  @Inject
  lateinit var dbMetadata: DbMetadataHelper
  @Inject
  lateinit var syncManager: SyncManager
  /**
   * Set whenever an answer query emits; finalAddUsers, finalDeleteUsers and validateAnswer read
   * it, so updateAnswer runs them only once it is initialized.
   */
  lateinit var answer: Answer


  private val allInternalUsers = Variable<List<InternalUser>>(listOf())
  val assignedUsers = Variable<List<InternalUser>>(listOf())
  val dataSuggested = Variable<List<InternalUser>>(listOf())
  val usersSearch = Variable("")

  /**
   * Pending changes that are applied only when updateAnswer runs; a user is kept in at most one of
   * the two lists by addAssignedUser and deleteAssignedUser.
   */
  private var addExternalUsers = listOf<InternalUser>()
  private var deleteExternalUsers = listOf<InternalUser>()


  init {
    // A change to the search text, the full list or the assigned list re-runs the filter. The
    // combined value is used as the search text and matched without case against first, last and
    // company name, so an empty query keeps every user.
    Observable.combineLatest(
        usersSearch.asObservable(),
        allInternalUsers.asObservable(),
        assignedUsers.asObservable(),
        CombineTakeFirst3())
        .onBackpressureDrop()
        .onError { it.printStackTrace() }
        .takeUntil(instanceDestroyedSubject)
        .map { query -> allInternalUsers.value.filter { user -> user.firstName.contains(query, true) || user.lastName.contains(query, true) || user.companyName.contains(query, true) } }
        .map(AssignInternalViewModelClosure3)
        .bindTo(dataSuggested)




    // Each emission of the user list also calls findAssignedUsers, so the assigned list is rebuilt
    // from the current users.
    val internalAssigneesObservable = db.getOneListAsObservable(InternalUser::class.java, InternalUserTable.ALL_USERS)
        .onBackpressureDrop()
    internalAssigneesObservable
        .onError(AssignInternalViewModelClosure4)
        .map { list ->
          // the signed-in user is left out of the selectable users
          list.filter { internalUser: InternalUser ->
            val user: User = syncManager.accountManager.user!!

            // With a signed-in user id of 7, a user with id 7 is dropped and a user whose id is
            // null is kept; the !! throws if no user is signed in.
            internalUser.id == null || internalUser.id != user.id
          }


        }
        .map(AssignInternalViewModelClosure6)
        .doOnNext { findAssignedUsers(it) }
        .bindTo(allInternalUsers)
  }

  private fun findAssignedUsers(internalUsers: List<InternalUser>) {

    val answerId = bundle.long(KEY_ANSWER_ID)
    val questionId = bundle.long(KEY_QUESTION_ID)
    val observationId = bundle.long(KEY_OBSERVATION_ID)
    val setId = bundle.long(KEY_SET_ID)
    // Every lookup of the answer builds the query from the four bundle ids; updateAnswer builds
    // the same query.
    val findAnswerQuery = AnswerTable.query(answerId, questionId, observationId, setId)

    db.getOneAsObservable(Answer::class.java, findAnswerQuery)
        .onBackpressureDrop()
        .onError(AssignInternalViewModelFindAssignedUsersClosure)
        .filterNotNull()
        .map {
          answer = it
          Log.d(KEY_TAG, "received answer: $answer")
          // Runs on every answer emission, before the assignees are read from the answer.
          LinkAssigneeToAnswerUseCase(db, answer).run()

          val activeAssignes = answer.internalAssignes
          .filter { !it.isDeleted }

          // Each active assignee is matched by id to a loaded user; an assignee with no matching
          // user yields null here.
          activeAssignes
              .map { internalAssignee ->

                val user =internalUsers.firstOrNull { user ->
                   return@firstOrNull user.id == internalAssignee.user
                }

                // we assign user createdAt as internal assignee createdAt
                user
                    ?.copy(createdAt = internalAssignee.createdAt)



              }
        }
        .map(AssignInternalViewModelFindAssignedUsersClosure3)
        .map(AssignInternalViewModelFindAssignedUsersClosure4)
        .bindTo(assignedUsers)
  }


  private fun addAssignedUser(user: InternalUser) {

    Log.d(KEY_TAG, "addAssignedUser user: $user")


    // Sorting uses firstName!!, so a user with a null first name throws here; deleteAssignedUser
    // and finalAddUsers sort the same way.
    assignedUsers.value = (assignedUsers.value + user)
        .sortedBy { it.firstName!!.toLowerCase() }

    // Adding a user that was staged for removal cancels that removal; for example, delete A then
    // add A leaves A only in the add list.
    addExternalUsers+= user

    if (deleteExternalUsers.contains(user)) {
      deleteExternalUsers =deleteExternalUsers - user
    }


  }

  private fun finalAddUsers() {
    Log.d("TEST_ANSWER", "finalAddUsers: ")
    // Add use cases run for every staged user in order; a user that the use case reports as added
    // is appended to assignedUsers.
    for (user in addExternalUsers) {
      val added = AddAssignInternalUserUseCase(user, answer, db, dbMetadata).run()
      Log.d(KEY_TAG, "addAssignedUser: $added")
      if (added) {
        assignedUsers.value = (assignedUsers.value + user)
            .sortedBy { it.firstName!!.toLowerCase() }
      }
    }
    validateAnswer()
  }


  fun deleteAssignedUser(user: InternalUser) {



    // Removes by id, not by equality, so a copy with a different createdAt is still removed.
    assignedUsers.value =
        assignedUsers.value.filter { it.id != user.id }
            .sortedBy { it.firstName!!.toLowerCase() }
    Log.d(KEY_TAG, "deleteAssignedUser: ${assignedUsers.value.size}")

    // The user is staged for removal and any staged add for the same user is dropped.
    deleteExternalUsers =deleteExternalUsers + user

    if (addExternalUsers.contains(user)) {
      addExternalUsers =    addExternalUsers - user
    }
  }

  private fun finalDeleteUsers() {
    Log.d("TEST_ANSWER", "finalDeleteUsers:")
    for (user in deleteExternalUsers) {
      RemoveAssignInternalUserUseCase(user, answer, db, dbMetadata).run()
    }
    validateAnswer()
  }

  private fun validateAnswer() {
    // With two assigned users the answer becomes PENDING_REVIEW with dirtyAt set to now; with
    // none, only dirtyAt changes and the current answer value is kept.
    val answerUpdate = if (assignedUsers.value.isNotEmpty()) {
      answer.copy(dirtyAt = System.currentTimeMillis(), answer = AnswerValue.PENDING_REVIEW)
    } else {
      answer.copy(dirtyAt = System.currentTimeMillis())
    }
    Log.d(KEY_TAG, "updateAnswer: $answerUpdate")
    dbMetadata.putBlocking(answerUpdate)
  }

  fun updateAnswer(): Observable<Answer?> {
    Log.d("TEST_ANSWER", "updateAnswer: ")


    val answerId = bundle.long(KEY_ANSWER_ID)
    val questionId = bundle.long(KEY_QUESTION_ID)
    val observationId = bundle.long(KEY_OBSERVATION_ID)
    val setId = bundle.long(KEY_SET_ID)
    val findAnswerQuery = AnswerTable.query(answerId, questionId, observationId, setId)

    // The query runs on the io scheduler, but the map and putBlocking run on the main thread
    // because of observeOn. The write happens only when the caller subscribes.
    val rxObservable = db.getOneAsObservable(Answer::class.java, findAnswerQuery)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .filterNotNull()
        .map { returnedAnswer: Answer ->
          answer = returnedAnswer
          if (assignedUsers.value.isNotEmpty()) {
            answer.copy(dirtyAt = System.currentTimeMillis(), answer = AnswerValue.PENDING_REVIEW)
          } else {
            answer.copy(dirtyAt = System.currentTimeMillis())
          }
        }
        .doOnNext { (dbMetadata.putBlocking(it))  }

    // Staged adds run before staged removals, and both run right away, before the returned
    // observable is subscribed.
    if (::answer.isInitialized) {
      finalAddUsers()
      finalDeleteUsers()
    }
    return rxObservable
  }

  fun onToggleAssignedUser(user: InternalUser) {



    // Matching is by id, so whether a user is added or removed depends only on the current
    // assigned list.
    if (assignedUsers.value.any { it.id == user.id }) {
      deleteAssignedUser(user)
    } else {
      addAssignedUser(user)
    }
  }

  /**
   * Marks the observation screen as active with the sync manager while this view model is active;
   * onDeactivated clears it.
   */
  override fun onActivated() {
    super.onActivated()
    syncManager.setActiveScreen(ActiveScreen.OBSERVATION)
  }

  override fun onDeactivated() {
    super.onDeactivated()
    syncManager.clearActiveScreen()
  }
}
