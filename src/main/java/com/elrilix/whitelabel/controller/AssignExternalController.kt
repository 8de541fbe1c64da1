/*
 * Runs a screen for picking external users: text typed in the search field flows into the view
 * model, which feeds a suggestion list and an assigned-users list, each drawn by a diffing adapter
 * that re-renders when its source observable emits. onBindView must run first because it wires
 * every view field, adapter and subscription, and each subscription is tied to the controller
 * lifecycle. The view model's email-error and unique-email flags decide whether the add-contact
 * panel shows an error, an add button or nothing. Contacts are only queried once READ_CONTACTS is
 * granted, and assigning calls updateAnswer before navigating back.
 */
package com.elrilix.whitelabel.controller

import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Bundle
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager

import butterknife.bindView

import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.base.BaseController
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.extensions.getColor
import com.elrilix.whitelabel.extensions.showDialog
import com.elrilix.whitelabel.model.ExternalUser
import com.elrilix.whitelabel.util.CombinePair
import com.elrilix.whitelabel.util.RxDiffRecyclerViewAdapter
import com.elrilix.whitelabel.util.RxViewHolder
import com.elrilix.whitelabel.viewmodel.AssignExternalViewModel
import com.jakewharton.rxbinding.internal.VoidToUnit
import com.jakewharton.rxbinding.view.RxView
import com.jakewharton.rxbinding.widget.RxTextView
import com.trello.rxlifecycle.kotlin.bindToLifecycle

import kotlinx.android.synthetic.main.controller_assign_external.view.*

import rx.Observable

class AssignExternalController : BaseController<AssignExternalViewModel> {

    override val layoutResId: Int = R.layout.controller_assign_external
    override val menuResId: Int = R.menu.support_home

    constructor(bundle: Bundle) : super(bundle)

    constructor(viewModel: AssignExternalViewModel) : super(viewModel)

    /**
     * Set only in onBindView; any access before that throws UninitializedPropertyAccessException,
     * and the same holds for the other lateinit view fields below.
     */
    private lateinit var usersChooseRecycleView: View

    private var dataAdapter: RxDiffRecyclerViewAdapter1? = null

    private var dataSuggestAdapter: RxDiffRecyclerViewAdapter2? = null

    // new contact
    private lateinit var addContactBtn: android.widget.Button
    private lateinit var newContactView: View
    private lateinit var emailFormatErrorTv: TextView
    private lateinit var newEmailDescriptionTv: TextView

    override fun onBindView(view: View) {
        super.onBindView(view)
        // With pan mode the window shifts up rather than resizing when the keyboard opens;
        // activity!! throws if the controller is not attached.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        addContactBtn = view.findViewById(R.id.btnAddNewContact) as android.widget.Button
        newContactView = view.findViewById(R.id.newContactView)
        emailFormatErrorTv = view.findViewById(R.id.textErrorContactDescription) as TextView
        newEmailDescriptionTv = view.findViewById(R.id.textNewContactDescription) as TextView


        usersChooseRecycleView = view.findViewById(R.id.usersChooseRecycleView)

        val usersSearchEditText = view.usersChooseEditText
        val textChangeObservable = RxTextView.textChanges(usersSearchEditText)
        val toStringObservable = textChangeObservable.map { it.toString() }
        // Every text change is turned into a String and pushed into usersSearch, and
        // onBackpressureDrop discards changes the downstream cannot take yet.
        toStringObservable.bindToLifecycle(this).onBackpressureDrop().bindTo(viewModel.usersSearch)
        // Drops whitespace from typed input
        view.usersChooseEditText.filters = arrayOf(InputFilter { source, start, end, _, _, _ ->
            val typed = source.subSequence(start, end)
            if (typed.any { it.isWhitespace() }) typed.filterNot { it.isWhitespace() } else null
        })

        // A tap anywhere on the container moves focus to the search field.
        val containerClickObservable = RxView.clicks(view.usersChooseContainer).map(VoidToUnit)
        containerClickObservable.bindToLifecycle(this).onBackpressureDrop().subscribe {
            view.usersChooseEditText.requestFocus()
        }


        dataSuggestAdapter = RxDiffRecyclerViewAdapter2(
                data = viewModel.dataSuggested.asObservable(),
                lifecycleTransformer = bindToLifecycle<List<ExternalUser>>(),
                viewHolderFactory = { parent: ViewGroup ->
                    UserSuggestViewHolder(LayoutInflater.from(parent.context)
                            .inflate(R.layout.item_user_suggest, parent, false))
                }
        )
        val suggestAdapterObservable = dataSuggestAdapter!!.viewBindingSubject.asObservable()
        // Each bind event arrives as a destructured triple; only the holder and user are used, and
        // the row shows the formatted email.
        suggestAdapterObservable.bindToLifecycle(this).onBackpressureDrop().subscribe { (holder, _, user) ->
            holder.userName.text = formUserString(user)
        }
        view.usersChooseRecycleView.layoutManager = LinearLayoutManager(activity!!)
        // Fixed size tells RecyclerView that item changes do not alter the list's own size, so it
        // can skip a full relayout.
        view.usersChooseRecycleView.setHasFixedSize(true)
        view.usersChooseRecycleView.adapter = dataSuggestAdapter


        dataAdapter = RxDiffRecyclerViewAdapter1(
                data = viewModel.assignedUsers.asObservable(),
                lifecycleTransformer = bindToLifecycle<List<ExternalUser>>(),
                viewHolderFactory = { parent: ViewGroup ->
                    UsersViewHolder(LayoutInflater.from(parent.context)
                            .inflate(R.layout.item_assigned_user, parent, false))
                }
        )
        val adapterObservable = dataAdapter!!.viewBindingSubject.asObservable()
        adapterObservable.bindToLifecycle(this).onBackpressureDrop().subscribe { (holder, _, user) ->
            holder.userName.text = formUserString(user)
        }
        view.selectedRecyclerView.layoutManager = LinearLayoutManager(activity!!)
        view.selectedRecyclerView.setHasFixedSize(true)
        view.selectedRecyclerView.adapter = dataAdapter

        view.btnAssignIssue.setOnClickListener { assignUsers() }
        view.btnAssignCancel.setOnClickListener { closeAssign() }
        // Runs after both adapters are attached, so data loaded once permission is granted already
        // has its lists to go to.
        doQueryWithContactsPermission()


        val hasErrorObserver = viewModel.hasErrorEmail.asObservable()
        val hasUniqueEmailObserver = viewModel.hasUniqueEmail.asObservable()
        // combineLatest emits nothing until both flags have emitted at least once, then emits on
        // every change of either.
        val combineObserver = Observable.combineLatest(hasErrorObserver, hasUniqueEmailObserver, CombinePair())

        combineObserver.bindToLifecycle(this).onBackpressureDrop().subscribe { (first, second) ->
            when{
                first -> showEmailError()
                second -> showAddUser()
                else -> hideAddUser()
            }
        }

        addContactBtn.setOnClickListener {
            viewModel.addNewContact()
            // Clearing the field also sends "" into usersSearch through the text-change
            // subscription above.
            view.usersChooseEditText.setText("")
        }

    }

    /**
     * Inside the panel only the format error is visible; the add button and the "doesn't exist"
     * line are hidden.
     */
    private fun showEmailError() {
        addContactBtn.visibility = android.view.View.GONE
        newContactView.visibility = android.view.View.VISIBLE
        emailFormatErrorTv.visibility = android.view.View.VISIBLE
        newEmailDescriptionTv.visibility = android.view.View.GONE
    }

    private fun showAddUser() {
        addContactBtn.visibility = android.view.View.VISIBLE
        newContactView.visibility = android.view.View.VISIBLE
        emailFormatErrorTv.visibility = android.view.View.GONE
        newEmailDescriptionTv.visibility = android.view.View.VISIBLE

        // For a search of bob the quoted text is "bob" with quotes, 5 characters, so the bold
        // black spans cover offsets 0 to 5 and " doesn't exist." keeps the default style.
        val usersSearchText = "\"${viewModel.usersSearch.value}\""
        val spannableTitle = SpannableString("$usersSearchText doesn't exist.")
        spannableTitle.setSpan(StyleSpan(Typeface.BOLD), 0, usersSearchText.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        spannableTitle.setSpan(ForegroundColorSpan(getColor(R.color.black)), 0, usersSearchText.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        newEmailDescriptionTv.text = spannableTitle
    }

    private fun hideAddUser() {
        // INVISIBLE keeps the panel's space in the layout; child visibilities are left as they
        // are, and both show methods set all of them again.
        newContactView.visibility = android.view.View.INVISIBLE
    }

    internal fun formUserString(user: ExternalUser): String {
       // "%1s" pads to a width of at least one character, so an empty email gives a single space
       // and longer emails come out unchanged.
       return String.format("%1s", user.email)
    }

    private fun assignUsers() {
        // handleBack runs for each item updateAnswer emits, so the screen closes only after the
        // update reports back.
        viewModel.updateAnswer().subscribe {
            router.handleBack()
        }
    }

    fun closeAssign() {
        router.handleBack()
    }

    /**
     * When permission is missing a dialog explains why; OK starts the system request under
     * AssignToController's request code, and Cancel leaves contacts unqueried.
     */
    private fun doQueryWithContactsPermission() {
        val perm = ActivityCompat.checkSelfPermission(activity!!, android.Manifest.permission.READ_CONTACTS)
        if (perm == PackageManager.PERMISSION_GRANTED) {
            viewModel.onContactsPermissionGranted()
        } else {
            showDialog("Request contact permission",
                    "Please provide access to contacts",
                    positiveButtonText = "OK",
                    positiveOnClick = { requestPermissions(arrayOf(android.Manifest.permission.READ_CONTACTS), AssignToController.REQUEST_PERMISSION_CONTACTS) },
                    negativeButtonText = "Cancel")
        }
    }

    /**
     * Only one permission is requested, so only the first result is checked; on a grant the check
     * runs again and now reaches onContactsPermissionGranted, while a denial does nothing. Other
     * request codes go to the base class.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == AssignToController.REQUEST_PERMISSION_CONTACTS) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doQueryWithContactsPermission()
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Adapter for the assigned-users list. Items match by equality; contents count as the same
     * only when the items are equal and both positions have the same parity, so an equal user
     * moving from position 1 to 2 is still rebound. A null old item never has the same contents.
     */
    inner class RxDiffRecyclerViewAdapter1(data: Observable<List<ExternalUser>>,
                                           lifecycleTransformer: Observable.Transformer<List<ExternalUser>, List<ExternalUser>>,
                                           viewHolderFactory: ((ViewGroup) -> UsersViewHolder))
        : RxDiffRecyclerViewAdapter<UsersViewHolder, ExternalUser>(data, lifecycleTransformer, viewHolderFactory) {
        override fun areItemsTheSame(oldItem: ExternalUser?, newItem: ExternalUser?,
                                     oldPosition: Int, newPosition: Int): Boolean = oldItem == newItem

        override fun areContentsTheSame(oldItem: ExternalUser?, newItem: ExternalUser?,
                                        oldPosition: Int, newPosition: Int): Boolean = (oldItem?.equals(newItem) ?: false) && (oldPosition % 2) == (newPosition % 2)

    }

    /**
     * Holder for an assigned-user row; bindView looks up the title text and delete button from the
     * inflated item view.
     */
    class UsersViewHolder(view: View) : RxViewHolder(view) {

        val userName: TextView by bindView(R.id.tvTitle)

        val btnDelete: Button by bindView(R.id.btnDelete)

    }

    /**
     * Adapter for the suggestion list, with the same equality and position-parity diff rules as
     * the assigned-users adapter.
     */
    inner class RxDiffRecyclerViewAdapter2(data: Observable<List<ExternalUser>>,
                                           lifecycleTransformer: Observable.Transformer<List<ExternalUser>, List<ExternalUser>>,
                                           viewHolderFactory: ((ViewGroup) -> UserSuggestViewHolder))
        : RxDiffRecyclerViewAdapter<UserSuggestViewHolder, ExternalUser>(data, lifecycleTransformer, viewHolderFactory) {
        override fun areItemsTheSame(oldItem: ExternalUser?, newItem: ExternalUser?,
                                     oldPosition: Int, newPosition: Int): Boolean = oldItem == newItem

        override fun areContentsTheSame(oldItem: ExternalUser?, newItem: ExternalUser?,
                                        oldPosition: Int, newPosition: Int): Boolean = (oldItem?.equals(newItem) ?: false) && (oldPosition % 2) == (newPosition % 2)

    }

    /**
     * Holder for a suggestion row, holding the title text and the selection checkbox.
     */
    class UserSuggestViewHolder(view: View) : RxViewHolder(view) {

        val userName: TextView by bindView(R.id.tvTitle)

        val selected: AppCompatCheckBox by bindView(R.id.cbSelectUser)

    }

}
