/*
 * Acts as the base for file list screens. It injects its dependencies, then reads the project id
 * and the folder arguments from the bundle. Subclasses then call one initQueries overload, which
 * feeds the subclass query's rows into unfilteredListData. Each change to selectedFolder makes the
 * inherited filter run again. The selected folder is written on save and put back on restore.
 */
package com.elrilix.whitelabel.viewmodel

import android.content.Context
import android.net.Uri

import com.elrilix.whitelabel.analytics.Analytics
import com.elrilix.whitelabel.dagger.AppComponent
import com.elrilix.whitelabel.dagger.ComponentReflectionInjector
import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.extensions.getListAsObservable
import com.elrilix.whitelabel.syncmanager.SyncManager
import com.elrilix.whitelabel.util.Command
import com.elrilix.whitelabel.util.Config
import com.elrilix.whitelabel.util.JvmBundle
import com.elrilix.whitelabel.util.Variable
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import com.pushtorefresh.storio.sqlite.queries.Query

import java.util.Comparator

import javax.inject.Inject

abstract class FileListViewModel<DataType : Any>(bundle: JvmBundle)
  : FilterableListViewModel<DataType>(bundle) {
  companion object {
    const val KEY_SELECTED_FOLDER_ID = "FileListViewModel.selectedFolderId"
    const val KEY_SELECTED_FOLDER_NAME = "FileListViewModel.selectedFolderName"
    const val KEY_EXTERNAL_PROJECT_ID = "FileListViewModel.projectId"
  }

  //region Properties
  val externalProjectId: Long
  /**
   * Read once from the constructor bundle. Filtering and state saving use selectedFolder instead.
   */
  val selectedFolderId: Long?
  val selectedFolderName: String?
  @Inject lateinit var config: Config
  @Inject lateinit var context: Context
  @Inject lateinit var analytics: Analytics
  @Inject lateinit var db: StorIOSQLite
  @Inject lateinit var syncManager: SyncManager
  open val hasFolders = false
  override var title = "File Cabinet"
  var selectedFileId: Long? = null
  /**
   * Stays empty unless a subclass binds folder names into it.
   */
  val folders = Variable(listOf<FolderNameId>())
  /**
   * Null means no folder is chosen.
   */
  val selectedFolder = Variable<Long?>(null)
  abstract val allObjectsQuery: Query
  abstract val dataTypeClass: Class<DataType>
  abstract fun titleForModel(model: DataType): String?
  abstract fun trackItemClick()
  abstract val hasCashedFile: Boolean
  abstract val downloadCommand: Command<Unit, Uri>
  fun hasInternetConnection(): Boolean = syncManager.connected.value

  init {
    // Must run first, because config is read in the next steps of this init.
    ComponentReflectionInjector(AppComponent::class.java, DaggerService.appComponent)
      .inject(this)

    title = config.fileCabinetDisplay
    // The !! throws if the bundle has no project id.
    externalProjectId = bundle.long(KEY_EXTERNAL_PROJECT_ID)!!
    selectedFolderId = bundle.long(KEY_SELECTED_FOLDER_ID)
    selectedFolderName = bundle.string(KEY_SELECTED_FOLDER_NAME)
  }

  /**
   * Keeps the rows in the order the query returns them.
   */
  fun initQueries() {
    db.getListAsObservable(dataTypeClass, allObjectsQuery)
      .takeUntil(instanceDestroyedSubject) bindTo unfilteredListData

    selectedFolder.asObservable()
      .takeUntil(instanceDestroyedSubject)
      .subscribe({ additionalFilterUpdated.onNext(null) })
  }

  fun initQueries(comparator: Comparator<DataType>) {
    db.getListAsObservable(dataTypeClass, allObjectsQuery)
      .takeUntil(instanceDestroyedSubject)
      .map { it.toMutableList().apply { sortWith(comparator) } } bindTo unfilteredListData

    selectedFolder.asObservable()
      .takeUntil(instanceDestroyedSubject)
      .subscribe({ additionalFilterUpdated.onNext(null) })
  }

  //region Save/Restore State
  override fun saveState(): JvmBundle {
    // The saved value may be null when no folder is chosen.
    return super.saveState()
      .put(KEY_SELECTED_FOLDER_ID, selectedFolder.value)
  }

  override fun restoreState(bundle: JvmBundle) {
    super.restoreState(bundle)
    // Restores the folder that saveState stored under the same key.
    selectedFolder.value = bundle.long(KEY_SELECTED_FOLDER_ID)
  }
  //endregion
}
