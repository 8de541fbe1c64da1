/*
 * Shows analytics as a grid of circular progress tiles, with a spinner for choosing the chart
 * type. User choices in the spinner are written into viewModel.selectedChartType, and the spinner
 * is preset to that value's position. The view model's analyticsItems stream feeds an
 * RxRecyclerViewAdapter, and each of its view-binding events fills one tile's progress, centre
 * text and footer. Both subscriptions pass through bindToLifecycle.
 */
package com.elrilix.whitelabel.controller

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.base.BaseController
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.util.bindToLifecycle
import com.elrilix.whitelabel.util.RxRecyclerViewAdapter
import com.elrilix.whitelabel.util.RxViewHolder
import com.elrilix.whitelabel.viewmodel.AnalyticsViewModel
import com.elrilix.whitelabel.widget.CircularProgressBar
import com.jakewharton.rxbinding.widget.RxAdapterView

class AnalyticsController : BaseController<AnalyticsViewModel> {

    override val layoutResId: Int
    override val menuResId: Int

    /**
     * Both constructors must assign layoutResId and menuResId, since these override vals have no
     * initializer.
     */
    constructor(bundle: Bundle) : super(bundle) {
        layoutResId = R.layout.controller_analytics
        menuResId = R.menu.support_home
    }

    constructor(viewModel: AnalyticsViewModel) : super(viewModel) {
        layoutResId = R.layout.controller_analytics
        menuResId = R.menu.support_home
    }

    public override fun onBindView(view: View) {
        super.onBindView(view)

        val spinner = view.findViewById<Spinner>(R.id.spnChart)
        // Throws if the controller has no attached activity when the view is bound.
        val context = activity!!
        spinner.setAdapter(ArrayAdapter(context, R.layout.support_simple_spinner_dropdown_item, android.R.id.text1, viewModel.chartTypes))

        // RxBinding emits the current selection on subscribe; skip(1) drops it so the spinner's
        // initial position is not written back into the view model.
        val chartTypeSelected = RxAdapterView.itemSelections(spinner)
                .skip(1)
                .map { view.findViewById<Spinner>(R.id.spnChart).getSelectedItem() as AnalyticsViewModel.ChartType }

        chartTypeSelected.bindToLifecycle(this).bindTo(viewModel.selectedChartType)
        // Matching uses identity (===), so the value must be the same instance as a list entry.
        // For example, if it is the second of three entries, the position is 1; if there is no
        // match, the position stays -1.
        var selectedChartTypePosition = -1
        for (i in viewModel.chartTypes.indices) {
            if (viewModel.chartTypes[i] === viewModel.selectedChartType.value) {
                selectedChartTypePosition = i
                break
            }
        }
        spinner.setSelection(selectedChartTypePosition)

        val analyticsItems = viewModel.analyticsItems.asObservable()
        val adapter = RxRecyclerViewAdapter(analyticsItems,
                bindToLifecycle(),
                { parent: ViewGroup ->
                    val inflater = LayoutInflater.from(parent.context)
                    ViewHolder(inflater.inflate(R.layout.row_analytics_item, parent, false))
                })

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)


        val orientation = recyclerView.resources.configuration.orientation
        // The column count is read once per bind: 2 in portrait, and 3 for any other orientation
        // value.
        val columns = if (orientation == Configuration.ORIENTATION_PORTRAIT) 2 else 3

        recyclerView.setHasFixedSize(false)
        recyclerView.setLayoutManager(GridLayoutManager(activity, columns))
        recyclerView.setAdapter(adapter)

        // Each binding event carries the view holder and its item, so tile contents are set here
        // rather than inside ViewHolder; circlePercent becomes the progress value.
        adapter.viewBindingSubject.asObservable()
                .bindToLifecycle(this)
                .subscribe { bindingData ->
                    bindingData.viewHolder.progressBar.progress = bindingData.data.circlePercent
                    bindingData.viewHolder.tvCenter.text = bindingData.data.circleText
                    bindingData.viewHolder.tvFooter.text = bindingData.data.footerText
                }

    }

    /**
     * The !! on each lookup makes a row layout without these ids fail as soon as the holder is
     * built.
     */
    class ViewHolder(view: View) : RxViewHolder(view) {
        val progressBar: CircularProgressBar = view.findViewById<CircularProgressBar>(R.id.progressBar)!!
        val tvCenter: TextView = view.findViewById<TextView>(R.id.tvCenter)!!
        val tvFooter: TextView = view.findViewById<TextView>(R.id.tvFooter)!!
    }
}
