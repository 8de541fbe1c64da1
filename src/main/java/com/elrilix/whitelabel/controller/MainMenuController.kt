/*
 * Shows the main menu as a grid of icon-and-label tiles and opens the matching screen when a tile
 * is tapped. When the view is bound, the view model's menu list is emitted once into an Rx-driven
 * adapter. Each bind event from that adapter fills in one row and attaches a click handler that
 * logs an analytics event and pushes a new controller. Binding the view also settles analytics:
 * the first time, a dialog asks the user to opt in, and after that analytics are switched on only
 * if they were enabled.
 */
package com.elrilix.whitelabel.controller

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.update.CheckUpdatesController
import com.elrilix.whitelabel.extensions.showCustomDialogWithoutCancel
import com.elrilix.whitelabel.util.RxRecyclerViewAdapter
import com.elrilix.whitelabel.util.RxViewHolder
import com.elrilix.whitelabel.util.bindToLifecycle
import com.elrilix.whitelabel.viewmodel.AnalyticsViewModel
import com.elrilix.whitelabel.viewmodel.BatchReportingListViewModel
import com.elrilix.whitelabel.viewmodel.LessonListViewModel
import com.elrilix.whitelabel.viewmodel.MainMenuItemViewModel
import com.elrilix.whitelabel.viewmodel.MainMenuViewModel
import com.elrilix.whitelabel.viewmodel.OpenIssuesViewModel
import com.elrilix.whitelabel.viewmodel.ProjectListViewModel
import com.elrilix.whitelabel.viewmodel.SupportViewModel
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import rx.Observable

class MainMenuController : CheckUpdatesController<MainMenuViewModel> {

    /**
     * Holds the tile's icon and label. The `!!` makes inflation fail at once if the row layout
     * lacks either view.
     */
    class ViewHolder(view: View) : RxViewHolder(view) {
        val imageView = view.findViewById<ImageView>(R.id.imageView)!!
        val textView = view.findViewById<TextView>(R.id.textView)!!
    }

    override val layoutResId = R.layout.controller_menu
    override val menuResId = R.menu.main_menu

    constructor(args: Bundle) : super(args)

    constructor(viewModel: MainMenuViewModel) : super(viewModel)

    override fun onBindView(view: View) {
        super.onBindView(view)
        // Observable.just emits the whole menu list once, and bindToLifecycle ends the adapter's
        // subscription with the controller's lifecycle. The lambda inflates a row and wraps it in
        // a ViewHolder.
        val adapter = RxRecyclerViewAdapter(
                Observable.just(viewModel.menuItems),
                bindToLifecycle(),
                { parent ->
            val view = LayoutInflater.from(parent.context).inflate(R.layout.row_main_menu_item, parent, false)
            ViewHolder(view)
        })

        view.findViewById<RecyclerView>(R.id.recyclerView).let {
            it.setHasFixedSize(true)
            // Uses two columns in portrait and three in any other orientation, such as landscape.
            // The orientation is read on each bind, so a rotation picks the new count.
            it.layoutManager =
                    GridLayoutManager(
                            activity,
                            if (it.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 2 else 3
                    )
            it.adapter = adapter

        }
        // The adapter emits a view holder and its menu item each time a row is bound, so every
        // tile is filled here. The subscription is tied to the controller's lifecycle.
        adapter.viewBindingSubject.asObservable()
                .bindToLifecycle(this)
                .subscribe { data ->
                    data.viewHolder.textView.setText(viewModel.title(data.data))
                    data.viewHolder.imageView.setImageResource(data.data.image)
                    // The click listener is set again on each bind, so a recycled row always opens
                    // the item it currently shows.
                    data.viewHolder.itemView.setOnClickListener {
                        // The when is used as an expression, so it must cover every menu item
                        // value. Each branch logs its own analytics event before it builds the
                        // next controller with a freshly created view model.
                        val controller = when (data.data) {
                            MainMenuItemViewModel.PROJECTS -> {
                                viewModel.analytics.eventSelectProjects()
                                ProjectListController(ProjectListViewModel.create())
                            }
                            MainMenuItemViewModel.OPEN_ISSUES -> {
                                viewModel.analytics.eventSelectOpenIssues()
                                OpenIssuesController(OpenIssuesViewModel.create())
                            }
                            MainMenuItemViewModel.ANALYTICS -> {
                                viewModel.analytics.eventSelectGoals()
                                AnalyticsController(AnalyticsViewModel.create())

                            }
                            MainMenuItemViewModel.LESSONS_LEARNED -> {
                                viewModel.analytics.eventSelectLessonLearned()
                                LessonListController(LessonListViewModel.create())
                            }
                            MainMenuItemViewModel.BATCH_REPORTING -> {
                                viewModel.analytics.eventSelectBatchReports()
                                BatchReportingListController(BatchReportingListViewModel.create())
                            }
                            MainMenuItemViewModel.SUPPORT -> {
                                viewModel.analytics.eventSelectSupport()
                                SupportController(SupportViewModel.create())
                            }
                        }
                        // Adds the new screen on top of the back stack, with a horizontal slide
                        // both on push and on going back.
                        router.pushController(RouterTransaction.with(controller)
                                .pushChangeHandler(HorizontalChangeHandler())
                                .popChangeHandler(HorizontalChangeHandler())
                        )
                    }
                }
        // Until the opt-in question has been asked, the dialog is shown on every bind. After that,
        // analytics are turned on with the configured app id only if they are enabled.
        if (!viewModel.analytics.isOptInAnalyticsTrackingAsked()) {
            showOptInAnalyticTrackingDialog()
        } else {
            if (viewModel.analytics.isAnalyticsEnabled()) {
                viewModel.analytics.turnOnAnalytics(viewModel.config.appId)
            }
        }
    }

    /**
     * Show an alert upon first run that ask the user to opt into
     * or out of analytics tracking
     */
    private fun showOptInAnalyticTrackingDialog() {
        // Every string falls back to an empty string when the controller has no activity. The
        // message is formatted with the app name.
        val appId = activity?.getString(R.string.app_name) ?: ""
        val secondaryMsg = activity?.getString(R.string.analytics_tracking_dialog_msg)?.let { String.format(it, appId) } ?: ""
        val opt_in = activity?.getString(R.string.analytics_tracking_dialog_opt_in) ?: ""
        val opt_out = activity?.getString(R.string.analytics_tracking_dialog_opt_out) ?: ""

        // The dialog has an empty title and cannot be cancelled, so the user has to choose opt-in
        // or opt-out.
        showCustomDialogWithoutCancel(
                "",
                secondaryMsg,
                opt_in,
                {
                    firstTimeInitAnalytics(true)
                }, opt_out, {
            firstTimeInitAnalytics(false)
        }
        )
    }

    /**
     * Method called after the user has chosen to enable or disable analytics
     */
    private fun firstTimeInitAnalytics(analyticsToggle: Boolean) {
        // Records that the question was asked whatever the answer, so later binds skip the dialog.
        // Only an opt-in turns analytics on right away.
        viewModel.analytics.setOptInAnalyticsTrackingAsked()

        if (analyticsToggle == true) {
            viewModel.analytics.turnOnAnalytics(viewModel.config.appId)
        }
    }
}
