/*
 * Shows a filterable list of lessons under a header row that holds a create button and three
 * filter spinners for type, category and priority. createAdapter builds the header as a
 * single-view adapter and joins it with the data adapter supplied by the base class through
 * WrapperRecyclerViewAdapter, while viewHolder and bindViewHolder inflate and fill each lesson
 * row. Spinner choices flow into the view model's type, category and priority values, and the
 * header's starting spinner positions are read back from those same values. Header and row buttons
 * push a LessonController with horizontal transitions, or ask the view model to delete or email a
 * lesson.
 */
package com.elrilix.whitelabel.controller

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.extensions.visible
import com.elrilix.whitelabel.extensions.showDialog
import com.elrilix.whitelabel.extensions.showNotSynchedEmailDialog
import com.elrilix.whitelabel.model.Lesson
import com.elrilix.whitelabel.model.LessonCategory
import com.elrilix.whitelabel.model.LessonType
import com.elrilix.whitelabel.util.RxDiffRecyclerViewAdapter
import com.elrilix.whitelabel.util.SingleViewRecyclerViewAdapter
import com.elrilix.whitelabel.util.WrapperRecyclerViewAdapter
import com.elrilix.whitelabel.util.bindToLifecycle
import com.elrilix.whitelabel.viewmodel.LessonListViewModel
import com.elrilix.whitelabel.viewmodel.LessonViewModel
import com.elrilix.whitelabel.widget.HintArrayAdapter
import com.jakewharton.rxbinding.widget.RxAdapterView

class LessonListController : FilterableListController<Lesson, LessonListViewModel, LessonViewHolder> {
    override val menuResId: Int = R.menu.support_home

    constructor(bundle: Bundle) : super(bundle)
    constructor(viewModel: LessonListViewModel) : super(viewModel)

    override val layoutResId = R.layout.controller_lesson_list

    override fun createAdapter(dataAdapter: RxDiffRecyclerViewAdapter<LessonViewHolder, Lesson>): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        // The header holder is built and bound in one step, so its click listener, spinner
        // adapters and selection subscriptions are all set up each time createAndBindViewHolder
        // runs.
        val headerAdapter = object : SingleViewRecyclerViewAdapter<LessonHeaderViewHolder>() {
            override fun createAndBindViewHolder(parent: ViewGroup): LessonHeaderViewHolder {
                val holder = LessonHeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_lesson_list_header, parent, false))
                holder.btnCreateLesson.setOnClickListener {
                    viewModel.analytics.eventTapCreateNewLesson()
                    // Called without an id, unlike the row click below, which passes the tapped
                    // lesson's _id.
                    router.pushController(RouterTransaction.with(LessonController(LessonViewModel.create()))
                            .pushChangeHandler(HorizontalChangeHandler())
                            .popChangeHandler(HorizontalChangeHandler()))
                }

                with(holder)
                {
                    // activity!! throws if the controller has no activity when the header is
                    // created; each hint adapter takes its list from the view model and a string
                    // resource for its hint text.
                    spnLessonType.adapter = HintArrayAdapter<LessonType>(activity!!, R.layout.support_simple_spinner_dropdown_item, android.R.id.text1, viewModel.types, R.string.type)
                    spnLessonCategory.adapter = HintArrayAdapter<LessonCategory>(activity!!, R.layout.support_simple_spinner_dropdown_item, android.R.id.text1, viewModel.categories, R.string.category)
                    spnLessonPriority.adapter = HintArrayAdapter<Int>(activity!!, R.layout.support_simple_spinner_dropdown_item, android.R.id.text1, viewModel.priorities, R.string.priority)

                    // skip(1) drops the selection emitted on subscription
                    RxAdapterView.itemSelections(spnLessonType)
                            .skip(1)
                            .map { spnLessonType.selectedItem as LessonType }
                            .bindToLifecycle(this@LessonListController)
                            .bindTo(viewModel.type)
                    // Each spinner's selected item is cast to its list's element type before being
                    // pushed into the matching view model value, and bindToLifecycle ties the
                    // subscription to this controller.
                    RxAdapterView.itemSelections(spnLessonCategory)
                            .skip(1)
                            .map { spnLessonCategory.selectedItem as LessonCategory }
                            .bindToLifecycle(this@LessonListController)
                            .bindTo(viewModel.category)
                    RxAdapterView.itemSelections(spnLessonPriority)
                            .skip(1)
                            .map { spnLessonPriority.selectedItem as Int }
                            .bindToLifecycle(this@LessonListController)
                            .bindTo(viewModel.priority)

                    // Without a stored value, select the position past the items (the hint)
                    if (viewModel.type.value != null)
                        // indexOf gives -1 when the stored type is not in types.
                        spnLessonType.setViewModelSelection(viewModel.types.indexOf(viewModel.type.value))
                    else spnLessonType.setViewModelSelection(spnLessonType.adapter.count)
                    if (viewModel.category.value != null)
                        // As with type, a category missing from categories gives -1.
                        spnLessonCategory.setViewModelSelection(viewModel.categories.indexOf(viewModel.category.value))
                    else spnLessonCategory.setViewModelSelection(spnLessonCategory.adapter.count)
                    if (viewModel.priority.value != null) {
                        // indexOfFirst compares with ==, so a stored priority not in priorities
                        // gives -1.
                        spnLessonPriority.setViewModelSelection(viewModel.priorities.indexOfFirst { it == viewModel.priority.value })
                    } else {
                        spnLessonPriority.setViewModelSelection(spnLessonPriority.adapter.count)
                    }
                }
                return holder
            }
        }
        // The header adapter is passed before the data adapter, and both are cast to a shared
        // view-holder type so the wrapper can hold them.
        return WrapperRecyclerViewAdapter(headerAdapter as RecyclerView.Adapter<RecyclerView.ViewHolder>, dataAdapter as RecyclerView.Adapter<RecyclerView.ViewHolder>)
    }

    /**
     * Inflating with attachToRoot false leaves attaching the row to the RecyclerView.
     */
    override fun viewHolder(parent: ViewGroup): LessonViewHolder =
            LessonViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_lesson, parent, false))

    /**
     * Listeners are replaced on every bind, so a recycled holder's clicks always act on the lesson
     * it now shows; the progress view stays visible while the lesson is not synchronised.
     */
    override fun bindViewHolder(viewHolder: LessonViewHolder, data: Lesson) {
        viewHolder.textView.text = data.description
        viewHolder.progressView.visible = !data.synchronised
        Log.d("LessonListVM", "bindViewHolder data = "+ data)
        with(viewHolder) {
            itemView.setOnClickListener {
                router.pushController(RouterTransaction.with(LessonController(LessonViewModel.create(data._id)))
                        .pushChangeHandler(HorizontalChangeHandler())
                        .popChangeHandler(HorizontalChangeHandler()))
            }
            btnDelete.setOnClickListener {
                // The lesson is deleted only from the dialog's Delete action, and Cancel is given
                // no action.
                showDialog("Are you sure?", "Are you sure you want to delete this lesson?", "Delete", { viewModel.deleteLesson(data) }, "Cancel")
            }
            btnEmail.setOnClickListener {
                // An unsynchronised lesson goes through the not-synched dialog, whose callback
                // sends the email, while a synchronised one is sent at once.
                if (!viewModel.lessonSynchronizationStatus(data)) showNotSynchedEmailDialog { viewModel.sendLessonEmail(data) }
                else viewModel.sendLessonEmail(data)
            }
        }
    }
}
