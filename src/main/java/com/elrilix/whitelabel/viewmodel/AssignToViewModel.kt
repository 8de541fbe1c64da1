/*
 * Supplies the pick list for an "Assign To" screen: contacts made from active employees in the
 * database merged with email contacts read from the device. The init block combines both sources
 * into one name-sorted list and binds it to unfilteredListData until the instance is destroyed.
 * The device half stays empty until onContactsPermissionGranted runs its query. onActivated asks
 * the sync manager to fetch employees, and the search filter matches name or email ignoring case.
 */
package com.elrilix.whitelabel.viewmodel

import android.content.ContentResolver
import android.provider.ContactsContract.CommonDataKinds.Email
import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.db.EmployeeTable
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.extensions.getListAsObservable
import com.elrilix.whitelabel.extensions.observableFromBlock
import com.elrilix.whitelabel.extensions.stringOrNull
import com.elrilix.whitelabel.model.Employee
import com.elrilix.whitelabel.syncmanager.SyncManager
import com.elrilix.whitelabel.util.JvmBundle
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import javax.inject.Inject
import rx.Emitter
import rx.functions.Func2
import rx.lang.kotlin.PublishSubject
import rx.schedulers.Schedulers

class AssignToViewModel(
        bundle: JvmBundle
) : SearchableListViewModel<Contact>("Assign To", bundle) {
    companion object {
        fun create(): AssignToViewModel = AssignToViewModel(JvmBundle())
    }

    @Inject lateinit var contentResolver: ContentResolver
    @Inject lateinit var db: StorIOSQLite
    @Inject lateinit var syncManager: SyncManager

    private val localContactsObservable = PublishSubject<List<Contact>>()

    init {
        // Injection has to run first because db is read just below.
        DaggerService.appComponent.inject(this)

        // combineLatest needs a value from each source, so the empty startWith lets employee
        // contacts appear before or without contacts permission; every new value from either side
        // re-merges and re-sorts both lists, keeping duplicates.
        rx.Observable.combineLatest(
                db.getListAsObservable(Employee::class.java, EmployeeTable.ACTIVE_QUERY)
                        .subscribeOn(Schedulers.io())
                        .map { it.map { Contact(it.name, it.email) } },
                localContactsObservable.startWith(emptyList<Contact>()),
                Func2<List<Contact>, List<Contact>, List<Contact>> { globalContacts, localContacts ->
                    (globalContacts + localContacts).sortedBy { it.name }
                }
        ).takeUntil(instanceDestroyedSubject)
                .bindTo(unfilteredListData)
    }

    fun onContactsPermissionGranted() {
        // Reads every email row from the device contacts on the io scheduler and pushes the list
        // into localContactsObservable, replacing any earlier device list in the merge.
        observableFromBlock { emitter: Emitter<List<Contact>> ->
            contentResolver.query(
                    Email.CONTENT_URI,
                    arrayOf(
                            Email.DISPLAY_NAME,
                            Email.DATA
                    ),
                    null,
                    null,
                    null
            ).use { cursor ->
                val contacts = mutableListOf<Contact>()

                while (cursor!!.moveToNext()) {
                    val displayName = cursor.stringOrNull(Email.DISPLAY_NAME)
                    val email = cursor.stringOrNull(Email.DATA)

                    // Rows lacking either a display name or an address are left out.
                    if (displayName != null && email != null) {
                        contacts += Contact(displayName, email)
                    }
                }

                emitter.onNext(contacts)
            }
            emitter.onCompleted()
        }.subscribeOn(Schedulers.io())
                .subscribe(localContactsObservable::onNext)
    }

    /**
     * Renders a contact as its name followed by its email in parentheses.
     */
    override fun dataToString(data: Contact): String = "${data.name} (${data.email})"

    override fun onActivated() {
        super.onActivated()

        syncManager.fetchEmployees()
    }

    /**
     * Case-insensitive substring match on either field, so the search "sm" matches the name
     * "Smith".
     */
    override val searchFilter: (Contact, String) -> Boolean
        get() = { value, search ->
            value.name.contains(search, true)
                    || value.email.contains(search, true)
        }

    override val searchPlaceholder: String
        get() = "Search Usernames"
}
