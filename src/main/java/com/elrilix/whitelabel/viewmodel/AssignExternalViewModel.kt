/*
 * Keeps the set of external users assigned to one answer. Stored external users and device email
 * contacts are merged into one list, and that list is filtered by the search text into
 * suggestions. Loading the stored users also loads the answer and its current assignees. Toggling
 * a user changes only the local assigned list and two pending lists. updateAnswer later writes
 * those pending changes through the use cases and stores the answer with a new dirtyAt. The
 * pending writes need the answer property, which is only set once an answer query has emitted.
 */
package com.elrilix.whitelabel.viewmodel

import android.content.ContentResolver
import android.provider.ContactsContract
import android.text.TextUtils
import android.util.Log

import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.db.AnswerTable
import com.elrilix.whitelabel.db.DbMetadataHelper
import com.elrilix.whitelabel.db.ExternalUserTable
import com.elrilix.whitelabel.domain.assign.LinkAssigneeToAnswerUseCase
import com.elrilix.whitelabel.domain.assign_external.AddAssignExternalUserUseCase
import com.elrilix.whitelabel.domain.assign_external.RemoveAssignExternalUserUseCase
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.extensions.getOneAsObservable
import com.elrilix.whitelabel.extensions.getOneListAsObservable
import com.elrilix.whitelabel.extensions.observableFromBlock
import com.elrilix.whitelabel.extensions.stringOrNull
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.AnswerValue
import com.elrilix.whitelabel.model.ExternalUser
import com.elrilix.whitelabel.syncmanager.ActiveScreen
import com.elrilix.whitelabel.syncmanager.SyncManager
import com.elrilix.whitelabel.util.CombineTakeFirst
import com.elrilix.whitelabel.util.JvmBundle
import com.elrilix.whitelabel.util.Variable
import com.pushtorefresh.storio.sqlite.StorIOSQLite

import javax.inject.Inject

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.lang.kotlin.filterNotNull
import rx.lang.kotlin.onError
import rx.schedulers.Schedulers

class AssignExternalViewModel(bundle: JvmBundle) : ViewModel(bundle) {
    companion object {
        /**
         * These four keys carry the answer's identifiers. findAssignedUsers and updateAnswer read
         * them back with bundle.long to build the same AnswerTable query.
         */
        const val KEY_ANSWER_ID = "AssignExternalViewModel.answerId"
        const val KEY_OBSERVATION_ID = "AssignExternalViewModel.observationId"
        const val KEY_QUESTION_ID = "AssignExternalViewModel.questionId"
        const val KEY_SET_ID = "AssignExternalViewModel.setId"
        const val KEY_TAG = "AssignExternalVM"
        
        /**
         * Puts none of the four answer keys into the bundle, unlike the overload below that copies
         * them from the given answer.
         */
        fun create() = AssignExternalViewModel(JvmBundle())
        fun create(answer: Answer) = AssignExternalViewModel(JvmBundle()
                .put(KEY_ANSWER_ID, answer._id)
                .put(KEY_OBSERVATION_ID, answer.observationId)
                .put(KEY_QUESTION_ID, answer.externalQuestionId)
                .put(KEY_SET_ID, answer.setId))
    }

    @Inject lateinit var db: StorIOSQLite
    @Inject lateinit var contentResolver: ContentResolver
    @Inject lateinit var dbMetadata: DbMetadataHelper
    @Inject lateinit var syncManager: SyncManager

    override val title = "External User Assignment"
    /**
     * Merged suggestion source built by mergeContactData from localExternalUsers and
     * localContacts. It is only read by the search filter.
     */
    private val allExternalUsers = Variable<List<ExternalUser>>(listOf())
    /**
     * Stored external users without the signed-in user's own record.
     */
    private val localExternalUsers = Variable<List<ExternalUser>>(listOf())
    /**
     * Filled from device email contacts when permission is granted. addNewContact also appends to
     * it.
     */
    private val localContacts = Variable<List<ExternalUser>>(listOf())

    /**
     * Edited directly by toggles and re-sorted after each change. It is also replaced whenever the
     * answer query in findAssignedUsers emits.
     */
    val assignedUsers = Variable<List<ExternalUser>>(listOf())
    val dataSuggested = Variable<List<ExternalUser>>(listOf())

    val usersSearch = Variable<String>("")
    /**
     * When no suggestion matches, hasUniqueEmail is true if the search text is a valid email, and
     * hasErrorEmail is true otherwise. Both are false when there is at least one match.
     */
    val hasUniqueEmail = Variable<Boolean>(false)
    val hasErrorEmail = Variable<Boolean>(false)

    /**
     * Adding a user removes it from the pending deletions and deleting removes it from the pending
     * additions, both by equality. Toggling a user twice therefore leaves only the last action
     * pending.
     */
    private var addExternalUsers = listOf<ExternalUser>()
    private var deleteExternalUsers = listOf<ExternalUser>()

    /**
     * Assigned when an answer query emits in findAssignedUsers or updateAnswer. finalAddUsers,
     * finalDeleteUsers and validateAnswer read it.
     */
    lateinit var answer: Answer

    init {
        // Injection must come first because getLocalExternalContacts uses db and syncManager
        // straight away.
        DaggerService.appComponent.inject(this)
        initSearchFilter()
        mergeContactData()
        getLocalExternalContacts()
    }

    private fun mergeContactData() {
        // A change in either source rebuilds the whole list. The combined value is ignored and the
        // current values of both variables are read instead.
        Observable.combineLatest(localContacts.asObservable(), localExternalUsers.asObservable(),
                CombineTakeFirst())
                .onBackpressureDrop()
                .onError(AssignExternalViewModelMergeContactDataClosure)
                .takeUntil(instanceDestroyedSubject)
                .map { _ ->
                    mutableListOf<ExternalUser>().apply {
                        // Stored users come first, so they win on email clashes. For example,
                        // stored a@x plus contacts a@x and b@y gives stored a@x and contact b@y.
                        // find searches the list built so far, so two contacts with the same email
                        // also collapse to the first one.
                        for (user in localExternalUsers.value)
                            add(user)
                        // device contacts are only added when no stored user has the same email
                        for (user in localContacts.value) {
                            if (user.email == null) continue
                            val o = find { it.email == user.email }
                            if (o == null) add(user)
                        }
                    }
                }
                .map(AssignExternalViewModelMergeContactDataClosure3)
                .bindTo(allExternalUsers)
    }

    private fun initSearchFilter() {
        // The value reaching the map is used as the search string, and the full user list is read
        // from allExternalUsers.value.
        Observable.combineLatest(usersSearch.asObservable(), allExternalUsers.asObservable(),
                CombineTakeFirst())
                .onBackpressureDrop()
                .onError(AssignExternalViewModelInitSearchFilterClosure)
                .takeUntil(instanceDestroyedSubject)
                .map { query -> allExternalUsers.value.filter {
                    // Each field is tested case-insensitively in order: first name, last name,
                    // company, then email. Query "ann" matches first name "Joanne". An empty query
                    // matches every user, because contains("") is true.
                    val s = it.firstName
                    if (s != null && s.contains(query, true)) true else {
                        if (it.lastName != null && it.lastName!!.contains(query, true)) true else {
                            if (it.company != null && it.company!!.contains(query, true)) true
                            else it.email.contains(query, true)
                        }
                    }
                } }
                .map(AssignExternalViewModelInitSearchFilterClosure3)
                .doOnNext {
                    // with no matches, the search text is either a new email or an invalid one
                    if (it.isNullOrEmpty()) {
                        if (isValidEmail(usersSearch.value)) {
                            hasUniqueEmail.value = true
                            hasErrorEmail.value = false
                        } else {
                            hasErrorEmail.value = true
                            hasUniqueEmail.value = false
                        }
                    } else {
                        hasUniqueEmail.value = false
                        hasErrorEmail.value = false
                    }
                }
                .bindTo(dataSuggested)
    }

    private fun getLocalExternalContacts() {
        // The !! throws if there is no signed-in user. The id is read once here for the later
        // closure, while the filter below re-reads it for each user.
        val userId = syncManager.accountManager.user!!.id
        db.getOneListAsObservable(ExternalUser::class.java, ExternalUserTable.ALL_USERS)
                .onBackpressureDrop()
                .onError(AssignExternalViewModelGetLocalExternalContactsClosure)
                .map { it -> it.filter { if (it.id == null) true else it.id != syncManager.accountManager.user!!.id } }
                .map(AssignExternalViewModelGetLocalExternalContactsClosure3)
                .doOnNext { findAssignedUsers(it) }
                .map(AssignExternalViewModelGetLocalExternalContactsClosure5)
                .map(AssignExternalViewModelGetLocalExternalContactsClosure6(userId))
                .bindTo(localExternalUsers)
    }

    private fun findAssignedUsers(externalUsers: List<ExternalUser>) {
        val answerId = bundle.long(KEY_ANSWER_ID)
        val questionId = bundle.long(KEY_QUESTION_ID)
        val observationId = bundle.long(KEY_OBSERVATION_ID)
        val setId = bundle.long(KEY_SET_ID)
        db.getOneAsObservable(Answer::class.java, AnswerTable.query(answerId, questionId, observationId, setId))
                .onBackpressureDrop()
                .onError(AssignExternalViewModelFindAssignedUsersClosure)
                .filterNotNull()
                .map {
                    // LinkAssigneeToAnswerUseCase runs on the loaded answer before its
                    // externalAssignes are read.
                    answer = it
                    LinkAssigneeToAnswerUseCase(db, answer).run()
                    // Assignees marked deleted are skipped. Each remaining assignee matches a user
                    // by server id against userId, or by local _id against localUserId. A matched
                    // user is copied with the assignment's createdAt, and no match yields null.
                    answer.externalAssignes
                            .filter { !it.isDeleted }
                            .map { itUser -> externalUsers.find { (it.id != null && it.id == itUser.userId) ||
                                    (it._id != null && it._id == itUser.localUserId) }
                                    ?.copy(createdAt = itUser.createdAt) }
                }
                .map(AssignExternalViewModelFindAssignedUsersClosure3)
                .map(AssignExternalViewModelFindAssignedUsersClosure4)
                .bindTo(assignedUsers)
    }

    private fun addAssignedUser(user: ExternalUser) {
        Log.d(KEY_TAG, "addAssignedUser user: $user")
        // The new user is appended and the whole list is re-sorted, so position does not follow
        // insertion order.
        assignedUsers.value = (assignedUsers.value + user).sortedWith(AssignExternalViewModelAddAssignedUserInlinedSortedByClosure())
        addExternalUsers += user
        if (deleteExternalUsers.contains(user)) deleteExternalUsers -= user
    }

    private fun finalAddUsers() {
        Log.d("TEST_ANSWER", "finalAddUsers: ")
        addExternalUsers.forEach {
            // A user is stored only when the use case returns true and the user has no server id.
            // It is then marked dirty with the current time and the stored users are reloaded so
            // the new record appears.
            if (AddAssignExternalUserUseCase(it, answer, db, dbMetadata).run()) {
                if (it.id == null) {
                    it.dirtyAt = System.currentTimeMillis()
                    dbMetadata.putBlocking(it)
                    getLocalExternalContacts()
                }
            }
        }
        validateAnswer()
    }

    fun deleteAssignedUser(user: ExternalUser) {
        Log.d(KEY_TAG, "deleteAssignedUser user: $user")
        // A null id or _id on the argument acts as a wildcard for that field. An argument with id
        // null and _id 5 removes every entry whose _id is 5, whatever its id.
        assignedUsers.value = assignedUsers.value.filterNot { (user.id == null || it.id == user.id) && (user._id == null || it._id == user._id) }
                .sortedWith(AssignExternalViewModelDeleteAssignedUserInlinedSortedByClosure())
        deleteExternalUsers += user
        if (addExternalUsers.contains(user)) addExternalUsers -= user
    }

    private fun finalDeleteUsers() {
        Log.d("TEST_ANSWER", "finalDeleteUsers:")
        deleteExternalUsers.forEach { RemoveAssignExternalUserUseCase(it, answer, db,dbMetadata).run()  }
        validateAnswer()
    }

    fun onToggleAssignedUser(user: ExternalUser) {
        // The lookup matches by server id when the argument has one, or by local _id when it has
        // one. A match deletes the user, and no match adds it.
        if (assignedUsers.value.find { (user.id != null && it.id == user.id) || (user._id != null && it._id == user._id) } != null) deleteAssignedUser(user)
        else addAssignedUser(user)
    }

    private fun validateAnswer() {
        // The answer becomes PENDING_REVIEW while any user is assigned. Otherwise only dirtyAt
        // changes and the answer value is kept.
        val answerTemp = if (assignedUsers.value.isNotEmpty())
            answer.copy(dirtyAt = System.currentTimeMillis(), answer = AnswerValue.PENDING_REVIEW)
        else answer.copy(dirtyAt = System.currentTimeMillis())
        dbMetadata.putBlocking(answerTemp)
    }

    fun updateAnswer(): Observable<Answer> {
        Log.d("TEST_ANSWER", "updateAnswer: ")
        val answerId = bundle.long(KEY_ANSWER_ID)
        val questionId = bundle.long(KEY_QUESTION_ID)
        val observationId = bundle.long(KEY_OBSERVATION_ID)
        val setId = bundle.long(KEY_SET_ID)
        // The query, the map and the putBlocking in this chain run only when the caller
        // subscribes. The pending additions and deletions below are written during this call,
        // before that.
        val observable = db.getOneAsObservable(Answer::class.java, AnswerTable.query(answerId, questionId, observationId, setId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .filterNotNull()
                .map {
                    answer = it
                    if (assignedUsers.value.isNotEmpty())
                        answer.copy(dirtyAt = System.currentTimeMillis(), answer = AnswerValue.PENDING_REVIEW)
                    else answer.copy(dirtyAt = System.currentTimeMillis())
                }
                .doOnNext { dbMetadata.putBlocking(it) }
        // pending additions and removals are only written once the answer has been loaded
        if (this::answer.isInitialized) {
            finalAddUsers()
            finalDeleteUsers()
        }
        return observable
    }

    fun onContactsPermissionGranted() {
        Log.d(KEY_TAG, "onContactsPermissionGranted")
        observableFromBlock<List<ContactItem>> {
            Log.d(KEY_TAG, "contentResolver.query")
            // Reads email data rows with the display name and the email address column.
            contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, arrayOf("display_name", "data1"), null, null, null).use { cursor ->
                val list = mutableListOf<ContactItem>()
                Log.d(KEY_TAG, "cursor.count: ${cursor!!.count}")
                while (cursor.moveToNext()) {
                    val name = cursor.stringOrNull("display_name")
                    val email = cursor.stringOrNull("data1")
                    // A row is skipped when its name or email is missing or the email fails
                    // isValidEmail.
                    if (name != null && email != null) if (isValidEmail(email)) {
                        val contact = ContactItem(name, email)
                        Log.d(KEY_TAG, "received contact: $contact")
                        list += contact
                    }
                }
                // One list holding all accepted contacts is emitted after the cursor is fully
                // read, and then the stream completes.
                it.onNext(list)
            }
            it.onCompleted()
        }
                .onBackpressureDrop()
                .subscribeOn(Schedulers.io())
                .map { list ->
                    val userId = syncManager.accountManager.user!!.id
                    // Only each contact's email is kept, together with the signed-in user's id.
                    // The contact name is dropped.
                    list.map { ExternalUser(it.email.toDefaultString(), userId) }
                }
                .bindTo(localContacts)
    }

    private fun isValidEmail(target: String?): Boolean {
        // Null or empty input is false. Otherwise the whole string must match Android's
        // EMAIL_ADDRESS pattern.
        return if (TextUtils.isEmpty(target)) false else android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches()
    }

    private fun isValidPhone(number: String?): Boolean {
        return if (TextUtils.isEmpty(number)) false else android.util.Patterns.PHONE.matcher(number).matches()
    }

    private fun validateEmail(email: String?): String {
        // Returns an empty string in place of an invalid or null email.
        return if (email != null && isValidEmail(email)) email else ""
    }

    private fun validatePhone(phone: String?): String? {
        return if (phone != null && isValidPhone(phone)) phone else null
    }

    fun addNewContact() {
        Log.d(KEY_TAG, "addNewContact user search: ${usersSearch.value}")
        if (isValidEmail(usersSearch.value)) {
            val userId = syncManager.accountManager.user!!.id
            // The search text becomes a new user with no server id. Adding it to localContacts
            // makes it appear in suggestions through the merge, and it is also assigned at once.
            val user = ExternalUser("", "", validateEmail(usersSearch.value), "", null, userId)
            localContacts.value += user
            addAssignedUser(user)
        }
    }

    override fun onActivated() {
        super.onActivated()
        // Marks the observation screen active while this view model is active. onDeactivated
        // clears it.
        syncManager.setActiveScreen(ActiveScreen.OBSERVATION)
    }

    override fun onDeactivated() {
        super.onDeactivated()
        syncManager.clearActiveScreen()
    }

    /**
     * Turns null into an empty string so ExternalUser always gets a non-null email.
     */
    private fun String?.toDefaultString() = if (this == null) "" else this
}
