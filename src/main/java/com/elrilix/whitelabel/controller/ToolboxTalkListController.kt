/*
 * Shows toolbox talks, each paired with its topic, in a searchable list and opens the one tapped.
 * The base list creates rows through viewHolder and then calls bindViewHolder for each item.
 * bindViewHolder runs the base binding first and then fills the date and the progress indicator. A
 * tap pushes a ToolboxTalkController built from the project, topic and talk ids, with horizontal
 * transitions in both directions.
 */
package com.elrilix.whitelabel.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import butterknife.bindView

import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.extensions.visible
import com.elrilix.whitelabel.model.DateOnlyDate
import com.elrilix.whitelabel.viewmodel.ToolboxTalkListViewModel
import com.elrilix.whitelabel.viewmodel.ToolboxTalkViewModel
import com.elrilix.whitelabel.viewmodel.ToolboxTopicTalkPair

/**
 * displays a list of toolbox talks for selecting
 */
class ToolboxTalkListController : SearchableListController<ToolboxTopicTalkPair, ToolboxTalkListViewModel> {

    constructor(viewModel: ToolboxTalkListViewModel) : super(viewModel)
    constructor(bundle: Bundle) : super(bundle)

    override fun bindViewHolder(viewHolder: ViewHolder, data: ToolboxTopicTalkPair) {
        super.bindViewHolder(viewHolder, data)

        viewHolder.run {
            // The cast holds only because viewHolder below always returns a TalkViewHolder; any
            // other holder would throw ClassCastException.
            this as TalkViewHolder

            tvDate.text = DateOnlyDate.format(data.talk.createdAt.time)
            // The progress indicator stays visible until the talk is marked synchronised.
            progressView.visible = !data.talk.synchronised

            // The listener is replaced on every bind, so a recycled row opens the talk it
            // currently shows.
            itemView.setOnClickListener  {
                // The project, topic and talk ids are forced non-null when the row is tapped, so a
                // missing id throws at that point.
                router.pushController(
                        RouterTransaction.with(ToolboxTalkController(ToolboxTalkViewModel.create(viewModel.project.id!!, data.topic.id!!, data.talk._id!!)))
                                .pushChangeHandler(HorizontalChangeHandler())
                                .popChangeHandler(HorizontalChangeHandler())
                )
            }
        }
    }

    override fun viewHolder(parent: ViewGroup): TalkViewHolder {
        return TalkViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_searchable_list_with_detail, parent, false))
    }

    /**
     * Both views are looked up lazily by id within the inflated row_searchable_list_with_detail
     * layout.
     */
    class TalkViewHolder(view: View) : ViewHolder(view) {
        val tvDate: TextView by bindView(R.id.tvDate)
        val progressView: View by bindView(com.capitalconstructionsoltuions.zurichsafety.R.id.progress)
    }
}
