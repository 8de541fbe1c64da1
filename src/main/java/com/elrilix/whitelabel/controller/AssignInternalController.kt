/*
 * Shows a screen for choosing internal users to assign. A search field sends its text to the view
 * model's search value. A tap on the header opens or closes a dropdown of suggested users with
 * checkboxes, and a second list shows the users already assigned. Both lists use diff-based
 * adapters fed by view-model observables: each adapter's viewBindingSubject emits rows to bind,
 * and the controller fills them in. Every subscription is bound to the controller lifecycle and
 * drops items under backpressure; the assign button waits for updateAnswer before navigating back,
 * while cancel goes back at once.
 */
package com.elrilix.whitelabel.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import butterknife.bindView
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.base.BaseController
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.extensions.getColor
import com.elrilix.whitelabel.extensions.hideKeyboardWithAppWindowToken
import com.elrilix.whitelabel.model.InternalUser
import com.elrilix.whitelabel.util.RxDiffRecyclerViewAdapter
import com.elrilix.whitelabel.util.RxViewHolder
import com.elrilix.whitelabel.util.animateDropDown
import com.elrilix.whitelabel.util.animateDropDownArrow
import com.elrilix.whitelabel.util.animateViewToView
import com.elrilix.whitelabel.viewmodel.AssignInternalViewModel
import com.jakewharton.rxbinding.view.clicks
import com.jakewharton.rxbinding.widget.textChanges
import com.trello.rxlifecycle.kotlin.bindToLifecycle
import kotlinx.android.synthetic.main.controller_assign_internal.view.*
import rx.Observable

class AssignInternalController : BaseController<AssignInternalViewModel> {

    override val layoutResId: Int = R.layout.controller_assign_internal
    override val menuResId: Int = R.menu.support_home

    /**
     * Both adapters stay null until onBindView creates them, which is why later uses within that
     * method are force-unwrapped.
     */
    private var dataAdapter: RxDiffRecyclerViewAdapter1? = null
    private var dataSuggestAdapter: RxDiffRecyclerViewAdapter2? = null

    constructor(viewModel: AssignInternalViewModel) : super(viewModel)
    constructor(bundle: Bundle) : super(bundle)

    override fun onBindView(view: View) {
        super.onBindView(view)

        // Pan mode moves the window rather than resizing it when the keyboard opens.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        // Each edit becomes a String pushed into usersSearch; if downstream lags, intermediate
        // text changes are dropped rather than buffered.
        view.usersChooseEditText.textChanges()
                .map { it.toString() }
                .bindToLifecycle(this)
                .onBackpressureDrop()
                .bindTo(viewModel.usersSearch)

        view.usersChooseContainer.clicks()
                .bindToLifecycle(this)
                .onBackpressureDrop()
                .subscribe {
                    // True when the dropdown is currently showing, so this tap closes it; when the
                    // list is hidden the value is false and the same three animations run in the
                    // opening direction.
                    val collapsed = view.usersChooseRecycleView.visibility == View.VISIBLE

                    animateViewToView(view.usersChooseText, view.usersChooseEditText, collapsed)
                    animateDropDown(view.usersChooseRecycleView, collapsed)
                    animateDropDownArrow(view.usersChooseDropdownArrow, collapsed)

                    // The keyboard is hidden only on the closing tap.
                    if (collapsed) {
                        view.usersChooseEditText!!.hideKeyboardWithAppWindowToken()
                    }
                }

        dataSuggestAdapter = RxDiffRecyclerViewAdapter2(viewModel.dataSuggested.asObservable(), bindToLifecycle(), {
            UserSuggestViewHolder(LayoutInflater.from(it.context).inflate(R.layout.row_suggest_assign_internal_user, it, false))
        })
        dataSuggestAdapter!!
                .viewBindingSubject
                .asObservable()
                .bindToLifecycle(this)
                .onBackpressureDrop()
                .subscribe {
                    val user = it.data

                    // Rows alternate background by position parity: 0 primary, 1 secondary, 2
                    // primary, and so on.
                    it.viewHolder.itemView.setBackgroundColor(getColor(if (it.position % 2 == 0) R.color.primaryListBackground else R.color.secondaryListBackground))
                    it.viewHolder.userName.text = String.format("%1s %2s, %3s", user.firstName, user.lastName, user.companyName)

                    // A suggestion is checked when any currently assigned user has the same id;
                    // both the check state and the click listener are set on every bind because
                    // recycled view holders keep the previous row's values.
                    val assigned = viewModel.assignedUsers.value.any { item -> item.id == user.id }
                    it.viewHolder.selected.isChecked = assigned
                    it.viewHolder.selected.setOnClickListener { _ -> viewModel.onToggleAssignedUser(user) }
                }
        view.usersChooseRecycleView.layoutManager = LinearLayoutManager(activity!!)
        view.usersChooseRecycleView.setHasFixedSize(true)
        view.usersChooseRecycleView.adapter = dataSuggestAdapter

        // The assigned list is fed from assignedUsers; each row binding is handed to a separate
        // closure object that receives this controller and the root view.
        dataAdapter = RxDiffRecyclerViewAdapter1(viewModel.assignedUsers.asObservable(), bindToLifecycle(), {
            UsersViewHolder(LayoutInflater.from(it.context).inflate(R.layout.row_assign_internal_user, it, false))
        })

        dataAdapter!!
                .viewBindingSubject
                .asObservable()
                .bindToLifecycle(this)
                .onBackpressureDrop()
                .subscribe(AssignInternalControllerOnBindViewClosure7(this, view))
        view.selectedRecyclerView.layoutManager = LinearLayoutManager(activity!!)
        view.selectedRecyclerView.setHasFixedSize(true)
        view.selectedRecyclerView.adapter = dataAdapter

        view.btnAssignIssue.setOnClickListener {
            assignUsers()
        }

        view.btnAssignCancel.setOnClickListener {
            closeAssign()
        }
    }

    private fun assignUsers() {
        // Navigation back happens only when updateAnswer emits, and it runs again for every item
        // emitted.
        viewModel.updateAnswer().subscribe { router.handleBack() }
    }

    fun closeAssign() {
        router.handleBack()
    }

    class UserSuggestViewHolder(view: View) : RxViewHolder(view) {
        val userName by bindView<TextView>(com.capitalconstructionsoltuions.zurichsafety.R.id.tvTitle)
        val selected by bindView<AppCompatCheckBox>(R.id.cbSelectUser)
    }

    class UsersViewHolder(view: View) : RxViewHolder(view) {
        val userName by bindView<TextView>(com.capitalconstructionsoltuions.zurichsafety.R.id.tvTitle)
        val btnDelete by bindView<Button>(R.id.btnDelete)
    }

    inner class RxDiffRecyclerViewAdapter1(
            data: Observable<List<InternalUser>>,
            lifecycleTransformer: Observable.Transformer<List<InternalUser>, List<InternalUser>>,
            viewHolderFactory: (ViewGroup) -> UsersViewHolder) :
            RxDiffRecyclerViewAdapter<UsersViewHolder, InternalUser>(
                    data,
                    lifecycleTransformer,
                    viewHolderFactory) {
        /**
         * Rows count as the same item only when the whole InternalUser objects are equal, so any
         * changed field is treated as a removal plus an insertion.
         */
        override fun areItemsTheSame(oldItem: InternalUser?, newItem: InternalUser?, oldPosition: Int, newPosition: Int) =
                oldItem == newItem

        /**
         * Contents also require the same position parity, so an equal user moving from position 2
         * to 3 is rebound and gets the other stripe colour; a null old item never matches.
         */
        override fun areContentsTheSame(
                oldItem: InternalUser?,
                newItem: InternalUser?,
                oldPosition: Int,
                newPosition: Int) =
                oldItem?.equals(newItem) == true && oldPosition % 2 == newPosition % 2
    }

    inner class RxDiffRecyclerViewAdapter2(
            data: Observable<List<InternalUser>>,
            lifecycleTransformer: Observable.Transformer<List<InternalUser>, List<InternalUser>>,
            viewHolderFactory: (ViewGroup) -> UserSuggestViewHolder) :
            RxDiffRecyclerViewAdapter<UserSuggestViewHolder, InternalUser>(
                    data,
                    lifecycleTransformer,
                    viewHolderFactory) {
        /**
         * Same identity rule as the assigned list, applied to suggestions.
         */
        override fun areItemsTheSame(oldItem: InternalUser?, newItem: InternalUser?, oldPosition: Int, newPosition: Int) =
                oldItem == newItem

        /**
         * The parity check keeps the alternating backgrounds set in the suggestion binding correct
         * after items shift; for example, a move from 4 to 6 keeps the row as is, while a move
         * from 4 to 5 rebinds it.
         */
        override fun areContentsTheSame(
                oldItem: InternalUser?,
                newItem: InternalUser?,
                oldPosition: Int,
                newPosition: Int) =
                oldItem?.equals(newItem) == true && oldPosition % 2 == newPosition % 2
    }

}
