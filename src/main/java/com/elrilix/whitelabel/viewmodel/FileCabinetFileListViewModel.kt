/*
 * Shows the cabinet files of one project folder and downloads the selected one as a PDF. The
 * factory stores the project id, folder id and folder name in the bundle, and allObjectsQuery
 * reads the folder id back to choose which rows to list. Both downloadCommand and hasCashedFile
 * look up the selected row and build the same cached file name from it, so they always refer to
 * the same file on disk.
 */
package com.elrilix.whitelabel.viewmodel

import android.net.Uri
import android.util.Log

import com.elrilix.whitelabel.db.FileTable
import com.elrilix.whitelabel.extensions.getBlocking
import com.elrilix.whitelabel.model.CabinetFile
import com.elrilix.whitelabel.util.Command
import com.elrilix.whitelabel.util.Config
import com.elrilix.whitelabel.util.JvmBundle
import com.elrilix.whitelabel.util.RxDownloader
import com.pushtorefresh.storio.sqlite.queries.Query

class FileCabinetFileListViewModel(bundle: JvmBundle) : FileListViewModel<CabinetFile>(bundle) {
    companion object {
        const val APPLICATION_PDF_TYPE = "application/pdf"

        /**
         * The keys are plain strings; allObjectsQuery reads the folder id back under the same key,
         * so the two must stay in step.
         */
        fun create(externalProjectId: Long, selectedFolderId: Long, selectedFolderName: String) = FileCabinetFileListViewModel(JvmBundle().apply {
            put("FileListViewModel.projectId", externalProjectId)
            put("FileListViewModel.selectedFolderId", selectedFolderId)
            put("FileListViewModel.selectedFolderName", selectedFolderName)
        })
    }

    override var title: String = Config.FILE_CABINET_DISPLAY
    override val searchPlaceholder: String = "Search Files"
    override val dataTypeClass: Class<CabinetFile> = CabinetFile::class.java
    /**
     * A null uiTitle counts as empty, so that file matches only an empty search; for example,
     * "Site Plan" matches the search "plan".
     */
    override val searchFilter = { value: CabinetFile, search: String -> value.uiTitle.orEmpty().contains(other = search, ignoreCase = true) }
    override fun trackItemClick() {
    }

    /**
     * The file's updatedAt time in milliseconds is passed to downloadIfNeed, with 0 when the time
     * is missing.
     */
    override val downloadCommand: Command<Unit, Uri> = Command { _ ->
        selectedCabinetFile
                .let { file ->
                    val selectedFileName = getFormattedFileName(file)
                    Log.d("CUSTOM-TRACE", "url: ${file.file.url}")
                    rxDownloader.downloadIfNeed(file.file.url,
                            selectedFileName,
                            APPLICATION_PDF_TYPE,
                            file.updatedAt?.time ?: 0)
                }

    }

    /**
     * Each access runs a blocking database read. It throws NullPointerException when no file is
     * selected or when the selected id has no row.
     */
    private val selectedCabinetFile: CabinetFile
        get() = db.getBlocking(CabinetFile::class.java, FileTable.idQuery(selectedFileId!!))!!

    /**
     * For example, the title "Plan A" gives "cab_Plan A.pdf". The download and the cache check
     * both depend on this exact name.
     */
    private fun getFormattedFileName(cabinetFile: CabinetFile): String = "cab_${cabinetFile.title}.pdf"

    override val hasCashedFile: Boolean
        get() {
            val formattedFileName: String = getFormattedFileName(selectedCabinetFile)
            return rxDownloader.hasCashedFile(formattedFileName)
        }

    /**
     * Built on first use, so the downloader is only created once a download or cache check
     * happens.
     */
    private val rxDownloader: RxDownloader by lazy { RxDownloader.instance(context) }

    init {
        initQueries()
    }

    /**
     * Each activation asks the sync manager to refresh the files.
     */
    override fun onActivated() {
        super.onActivated()
        syncManager.fetchFiles()
    }

    /**
     * This getter is evaluated on each access, pairing the project id with the folder id from the
     * bundle.
     */
    override val allObjectsQuery: Query get() = FileTable.filesForProjectInFolderQuery(externalProjectId, bundle.long("FileListViewModel.selectedFolderId"))

    override fun titleForModel(model: CabinetFile): String {
        return model.uiTitle ?: ""
    }
}
