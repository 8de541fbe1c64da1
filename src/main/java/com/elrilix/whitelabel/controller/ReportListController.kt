/*
 * Shows a searchable list of reports, each paired with its form, and styles every row by whether
 * the report is synchronized, has files or is incomplete. Tapping a row pushes a FormController
 * for that report, while the copy icon asks for confirmation and then clones the report through
 * the view model. The clone runs in a main-thread coroutine behind a non-cancelable progress
 * dialog and opens the copy when it succeeds. The dialog reference and the coroutine scope are
 * shared between the copy steps, and onDestroy cancels any clone still running.
 */
package com.elrilix.whitelabel.controller

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import butterknife.bindView
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.extensions.getColor
import com.elrilix.whitelabel.extensions.visible
import com.elrilix.whitelabel.extensions.showCustomDialogWithAutoDismissing
import com.elrilix.whitelabel.model.DateOnlyDate
import com.elrilix.whitelabel.viewmodel.FormViewModel
import com.elrilix.whitelabel.viewmodel.ReportFormPair
import com.elrilix.whitelabel.viewmodel.ReportListViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class ReportListController : SearchableListController<ReportFormPair, ReportListViewModel> {
    /**
     * Kept after dismissal, so showProgressDialog checks isShowing rather than null to decide
     * whether a dialog is already up.
     */
    var progressDialog: Dialog? = null
    /**
     * Main.immediate starts the launched block at once when already on the main thread, so the
     * progress dialog appears before cloneReport suspends.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate)

    constructor(args: Bundle) : super(args)

    constructor(viewModel: ReportListViewModel) : super(viewModel)

    class ReportViewHolder(view: View) : SearchableListController.ViewHolder(view) {
        val tvReportTitle by bindView<TextView>(R.id.tvReportTitle)
        val tvDate by bindView<TextView>(R.id.tvDate)
        val ivCopy by bindView<ImageView>(R.id.ivCopy)
        val progressView by bindView<View>(com.capitalconstructionsoltuions.zurichsafety.R.id.progress)
        val ivFileAttachment by bindView<ImageView>(R.id.ivFileAttachment)
    }

    /**
     * Rows are recycled, so every styling branch sets both its states and the listeners are
     * replaced, or a reused row would keep the look of an earlier report.
     */
    override fun bindViewHolder(viewHolder: SearchableListController.ViewHolder, data: ReportFormPair) {
        super.bindViewHolder(viewHolder, data)
        // Relies on viewHolder below always building a ReportViewHolder; any other holder type
        // would throw ClassCastException here.
        viewHolder as ReportViewHolder
        viewHolder.tvDate.text = DateOnlyDate.format(data.createdAt.time)
        // A null or empty report title falls back to the form's name, so a report titled "" shows
        // its form name.
        viewHolder.tvReportTitle.text = if (data.reportTitle.isNullOrEmpty()) data.form.name else data.reportTitle
        viewHolder.itemView.setOnClickListener {
            openReport(data)
        }
        viewHolder.ivCopy.setOnClickListener {
            // The event is logged before the confirmation, so it is counted even when the user
            // picks Cancel.
            viewModel.analytics.eventTapMobileFormCopy(data.form.id.toString(), data.report.id.toString())
            showCustomDialogWithAutoDismissing(
                    title = "",
                    message = "Do you wish to copy this mobile report?",
                    positiveButtonText = "OK",
                    positiveOnClick = { cloneReportAndOpen(data) },
                    negativeButtonText = "Cancel",
                    negativeOnClick = {
                    })
        }

        with(viewHolder.textView) {
            // The progress view stays visible while the report is not synchronized.
            viewHolder.progressView.visible = !data.synchronized
            if (data.hasFiles) {
                viewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_paperclip, 0, 0, 0)
                // setCompoundDrawablePadding takes pixels, so this gap is 16 px regardless of
                // screen density.
                viewHolder.textView.compoundDrawablePadding = 16
            } else {
                viewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
            // Incomplete reports tint the title, date, text and copy icon with the required
            // colour; complete ones get the default colours back.
            if (data.notCompleted) {
                val color = this.getColor(R.color.requiredTitleColor)
                this.setTextColor(color)
                viewHolder.tvReportTitle.setTextColor(color)
                viewHolder.tvDate.setTextColor(color)
                viewHolder.ivCopy.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_content_copy_required))
            } else {
                this.setTextColor(this.getColor(R.color.mdtp_light_gray))
                viewHolder.tvReportTitle.setTextColor(this.getColor(R.color.mdtp_done_text_color_dark_disabled))
                viewHolder.tvDate.setTextColor(this.getColor(R.color.colorIconDefault))
                viewHolder.ivCopy.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_content_copy))
            }
        }
    }

    /**
     * Builds a fresh FormViewModel from the pair's ids; used both for tapped rows and for newly
     * cloned reports.
     */
    private fun openReport(data: ReportFormPair) {
        router.pushController(RouterTransaction.with(
                FormController(FormViewModel.create(
                        data.formId, data.reportId, data.externalReportId)))
                .pushChangeHandler(HorizontalChangeHandler())
                .popChangeHandler(HorizontalChangeHandler()))

    }

    override fun viewHolder(parent: ViewGroup): ReportViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_searchable_form_list_with_detail, parent, false)
        return ReportViewHolder(v)
    }

    private fun cloneReportAndOpen(data: ReportFormPair) {
        scope.launch {
            showProgressDialog()
            // CancellationException is rethrown so cancellation from onDestroy ends the coroutine
            // instead of counting as a failed clone; any other exception yields null, so nothing
            // opens, and finally hides the dialog on every path.
            val clonePair = try {
                viewModel.cloneReport(data)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                null
            } finally {
                hideProgressDialog()
            }
            if (clonePair != null) openReport(clonePair)
        }
    }

    private fun showProgressDialog() {
        // Prevents stacking a second dialog when a clone starts while one is still showing.
        if (this.progressDialog?.isShowing == true)
            return
        val progressView = LayoutInflater.from(this.activity).inflate(R.layout.animated_dialog, null)
        progressDialog = AlertDialog.Builder(this.activity)
                .setView(progressView)
                .setTitle("Copying Report...")
                .setCancelable(false)
                .show()

    }

    private fun hideProgressDialog() {
        this.progressDialog?.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels only the running children, so a clone in progress never reaches openReport after
        // destruction.
        scope.coroutineContext.cancelChildren()
    }


}
