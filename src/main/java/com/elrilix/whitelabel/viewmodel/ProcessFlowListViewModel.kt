/*
 * Lists the process flows of one project, searchable by PDF title, and downloads or checks the
 * cached copy of the selected one. The project id travels in the bundle to the base list model,
 * which runs allObjectsQuery. The selected file id must be set before downloadCommand or
 * hasCashedFile is used, since both look it up and throw if it is absent.
 */
package com.elrilix.whitelabel.viewmodel

import android.net.Uri

import com.elrilix.whitelabel.db.ProcessFlowTable
import com.elrilix.whitelabel.extensions.getBlocking
import com.elrilix.whitelabel.model.Procedure
import com.elrilix.whitelabel.model.ProcessFlow
import com.elrilix.whitelabel.util.Command
import com.elrilix.whitelabel.util.JvmBundle
import com.elrilix.whitelabel.util.RxDownloader
import com.pushtorefresh.storio.sqlite.queries.Query

class ProcessFlowListViewModel(bundle: JvmBundle) : FileListViewModel<ProcessFlow>(bundle) {

    companion object {
        fun create(
            externalProjectId: Long
        ): ProcessFlowListViewModel = ProcessFlowListViewModel(
            JvmBundle().put("FileListViewModel.projectId", externalProjectId)
        )
    }

    override var title: String = "Process Flows"
    override var searchPlaceholder: String = "Search Process Flows"

    /**
     * Case-insensitive substring match. A null title counts as empty, so such an item passes only
     * an empty search.
     */
    override val searchFilter: (ProcessFlow, String) -> Boolean = { value, search ->
        (value.pdf.uiTitle
            ?: "")
            .contains(search, true)
    }

    override val dataTypeClass: Class<ProcessFlow> = ProcessFlow::class.java

    override val allObjectsQuery: Query = ProcessFlowTable.projectQuery(externalProjectId)

    override fun titleForModel(model: ProcessFlow): String = model.pdf.uiTitle ?: ""

    override val downloadCommand: Command<Unit, Uri> = Command({
        val fileId = selectedFileId!!
        val procedure = db.getBlocking(
            Procedure::class.java,
            ProcessFlowTable.idQuery(fileId)
        )!!
        // The saved name "proc_<name>.pdf" must match the name hasCashedFile checks, or a
        // downloaded copy is never found.
        RxDownloader.instance(context).download(procedure.pdf.pdf.url, "proc_${procedure.pdf.name}.pdf", "application/pdf")
    })

    override val hasCashedFile: Boolean
        get() {
            val fileId = selectedFileId!!
            val procedure = db.getBlocking(
                Procedure::class.java,
                ProcessFlowTable.idQuery(fileId)
            )!!
            return RxDownloader.instance(context).hasCashedFile("proc_${procedure.pdf.name}.pdf")
        }

    override fun trackItemClick() {
        analytics.eventTapProcessFlowItemSelected()
    }

    init {
        initQueries()
        title = config.processFlowsDisplay
        searchPlaceholder = config.processFlowsSearchDisplay
    }

    override fun onActivated() {
        super.onActivated()
        // Each activation asks the sync manager to refresh the process flows.
        syncManager.fetchProcessFlows()
    }
}
