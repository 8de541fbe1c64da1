/*
 * Lists one project's procedures, titled, searched and sorted by their pdf names. Activation also
 * fetches procedures. The cache check and the download both reload the selected procedure and use
 * the name proc_<name>.pdf, so they agree on the file.
 */
package com.elrilix.whitelabel.viewmodel

import android.net.Uri

import com.elrilix.whitelabel.db.ProcedureTable
import com.elrilix.whitelabel.extensions.getBlocking
import com.elrilix.whitelabel.model.Procedure
import com.elrilix.whitelabel.util.Command
import com.elrilix.whitelabel.util.JvmBundle
import com.elrilix.whitelabel.util.RxDownloader
import com.pushtorefresh.storio.sqlite.queries.Query

import java.util.Comparator

class ProcedureListViewModel(bundle: JvmBundle)
	: FileListViewModel<Procedure>(bundle)
{

    companion object {
        fun create(externalProjectId: Long): ProcedureListViewModel {
            val bundle = JvmBundle()
                    .put("FileListViewModel.projectId", externalProjectId)
            return ProcedureListViewModel(bundle)
        }
    }

    override val hasCashedFile: Boolean
		get() {
			// Needs a selected id, an existing row and a pdf name; each !! throws otherwise. For
			// example, name SOP-1 checks proc_SOP-1.pdf.
			val name = db.getBlocking(Procedure::class.java, ProcedureTable.idQuery(selectedFileId!!))!!.pdf.name!!
			return RxDownloader.instance(context).hasCashedFile("proc_$name.pdf")
		}

    override val allObjectsQuery: Query = ProcedureTable.projectQuery(externalProjectId)

	override var title: String = "Procedures"

	override var searchPlaceholder: String = "Search Procedures"

	override fun onActivated()
	{
		super.onActivated()
		syncManager.fetchProcedures()
	}

	override val downloadCommand = Command<Unit, Uri> {
		val rep = db.getBlocking(Procedure::class.java, ProcedureTable.idQuery(selectedFileId!!))!!

		RxDownloader
			.instance(context)
			.download(rep.pdf.pdf.url, "proc_${rep.pdf.name!!}.pdf", "application/pdf")
	}

	override fun titleForModel(model: Procedure): String = model.pdf.uiTitle ?: ""

	override val dataTypeClass = Procedure::class.java

	override fun trackItemClick() {

		analytics.eventTapProcedureItemSelected()
	}

    /**
     * Case-insensitive substring match on the title; a null title becomes empty, so only an empty
     * query matches it.
     */
    override val searchFilter: (Procedure, String) -> Boolean = { model, query ->
        model.pdf.uiTitle.orEmpty().contains(query, true)
    }

	init
	{
		// Nulls sort last; names are compared by their letters and digits only
		initQueries(Comparator<Procedure> { proc1: Procedure?, proc2: Procedure? ->
			when {
				proc1 == null -> 1
				proc2 == null -> -1
				else -> {
					// For example, "Sop-2 (rev)" becomes "SOP2REV", so spaces and punctuation do
					// not affect order.
					val val1 = proc1.pdf.name!!.toUpperCase().replace(Regex("[^A-Za-z0-9]", RegexOption.IGNORE_CASE), "")
					val val2 = proc2.pdf.name!!.toUpperCase().replace(Regex("[^A-Za-z0-9]", RegexOption.IGNORE_CASE), "")
					val1.compareTo(val2)
				}
			}
		})

		// Replaces the default texts set above with the configured ones.
		title = config.proceduresDisplay
		searchPlaceholder = config.proceduresSearchDisplay
	}
}
