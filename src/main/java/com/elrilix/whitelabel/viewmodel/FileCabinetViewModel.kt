/*
 * Lists a project's file cabinet files, narrowed by the selected folder (a cabinet) and by search
 * text, and downloads the selected file as a PDF. Folder names come from the cabinets that are not
 * deleted. The file rows come from the base class query set up in init. Both streams stop when the
 * instance is destroyed. The cache check and the download both use the same generated file name,
 * so they refer to the same local file.
 */
package com.elrilix.whitelabel.viewmodel

import android.net.Uri

import com.elrilix.whitelabel.db.CabinetTable
import com.elrilix.whitelabel.db.FileTable
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.extensions.getBlocking
import com.elrilix.whitelabel.extensions.getListAsObservable
import com.elrilix.whitelabel.model.Cabinet
import com.elrilix.whitelabel.model.CabinetFile
import com.elrilix.whitelabel.util.Command
import com.elrilix.whitelabel.util.JvmBundle
import com.elrilix.whitelabel.util.RxDownloader
import com.pushtorefresh.storio.sqlite.queries.Query

class FileCabinetViewModel(bundle: JvmBundle) : FileListViewModel<CabinetFile>(bundle) {
  companion object {
    private const val APPLICATION_PDF_TYPE = "application/pdf"
    /**
     * Only the project id is set, so the base class sees no preselected folder id or name.
     */
    fun create(externalProjectId: Long): FileCabinetViewModel {
      val args = JvmBundle()
          .put(FileListViewModel.KEY_EXTERNAL_PROJECT_ID, externalProjectId)
      return FileCabinetViewModel(args)
    }
  }

  //region Properties
  override var title = "File Cabinet"
  /**
   * Lazy, so the downloader is built only when a cache check or download first needs it.
   */
  private val rxDownloader: RxDownloader by lazy { RxDownloader.instance(context) }
  //endregion

  override fun trackItemClick() = Unit

  override var searchPlaceholder: String = "Search Files"
  /**
   * A null uiTitle is searched as an empty string; for example "Site Plan" matches the text "plan"
   * regardless of case.
   */
  override val searchFilter = { model: CabinetFile, freeText: String ->
    (model.uiTitle ?: "").contains(freeText, ignoreCase = true)
  }

  override val hasFolders = true
  override val dataTypeClass = CabinetFile::class.java
  override val allObjectsQuery: Query
    get() = FileTable.filesForProjectQuery(externalProjectId)

  /**
   * With no folder selected, this returns false for every file, so the list stays empty until a
   * folder is chosen.
   */
  override val additionalFilter = { model: CabinetFile ->
    selectedFolder.value?.let { model.cabinetId == it } ?: false
  }

  /**
   * Looks up the same name that downloadCommand passes as filename, so both refer to one cached
   * file.
   */
  override val hasCashedFile: Boolean
    get() = rxDownloader.hasCashedFile(getFormattedFileName(selectedCabinetFile))

  override fun onActivated() {
    super.onActivated()

    syncManager.fetchCabinets()
    syncManager.fetchFiles()
  }

  override val downloadCommand = Command<Unit, Uri> {
    // A missing updatedAt is sent as 0.
    with(selectedCabinetFile) {
      rxDownloader.downloadIfNeed(
          url = file.url,
          filename = getFormattedFileName(this),
          mimeType = APPLICATION_PDF_TYPE,
          updatedAt = updatedAt?.time ?: 0
      )
    }
  }

  init {
    titleVariable.value = config.fileCabinetDisplay
    db.getListAsObservable(Cabinet::class.java, CabinetTable.NOT_DELETED_QUERY)
      .map { it.map { FolderNameId(it.name, it.id!!) } }
      .takeUntil(instanceDestroyedSubject) bindTo folders

    // Called here rather than in the base init because dataTypeClass is a subclass field and is
    // not yet set while the base init runs.
    initQueries()
  }

  override fun titleForModel(model: CabinetFile) = model.title

  /**
   * For example, a title of "Plan" gives "cab_Plan.pdf".
   */
  private fun getFormattedFileName(cabinetFile: CabinetFile) = "cab_${cabinetFile.title}.pdf"

  /**
   * Queried again on each access; it throws if no file is selected or the id matches no row.
   */
  private val selectedCabinetFile: CabinetFile
    get() = db.getBlocking(CabinetFile::class.java, FileTable.idQuery(selectedFileId!!))!!
}
