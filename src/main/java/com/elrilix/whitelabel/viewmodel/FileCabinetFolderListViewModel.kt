/*
 * Lists a project's non-deleted file cabinets as folders, sorted by name and filterable by a
 * search. On construction it injects its dependencies, reads the required project id from the
 * bundle and subscribes to the cabinet rows. Each activation asks the sync manager to refresh both
 * cabinets and files.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.analytics.Analytics
import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.db.CabinetTable
import com.elrilix.whitelabel.extensions.getListAsObservable
import com.elrilix.whitelabel.model.Cabinet
import com.elrilix.whitelabel.model.Folder
import com.elrilix.whitelabel.syncmanager.SyncManager
import com.elrilix.whitelabel.util.Config
import com.elrilix.whitelabel.util.JvmBundle
import com.pushtorefresh.storio.sqlite.StorIOSQLite

import javax.inject.Inject

class FileCabinetFolderListViewModel(bundle: JvmBundle) : SearchableListViewModel<Folder>("Folders", bundle) {

    @Inject
    lateinit var db: StorIOSQLite

    @Inject
    lateinit var analytics: Analytics

    @Inject
    lateinit var syncManager: SyncManager

    override var title: String = Config.FILE_CABINET_DISPLAY

    /**
     * Matches a case-insensitive substring of the folder name.
     */
    override val searchFilter = { value: Folder, search: String -> value.name.contains(other = search, ignoreCase = true) }

    override val searchPlaceholder: String = "Search Folder Name"

    val externalProjectId: Long

    companion object {
        const val KEY_EXTERNAL_PROJECT_ID = "FileCabinetFoldersViewModel.projectId"

        /**
         * The init block requires this key; a bundle without it throws NullPointerException there.
         */
        fun create(externalProjectId: Long) = FileCabinetFolderListViewModel(JvmBundle().put(KEY_EXTERNAL_PROJECT_ID, externalProjectId))
    }

    init {
        // Injection must run before getProjectFolders uses db; reading the lateinit field earlier
        // would throw.
        DaggerService.appComponent.inject(this)
        externalProjectId = bundle.long(KEY_EXTERNAL_PROJECT_ID)!!
        getProjectFolders()
    }

    override fun onActivated() {
        super.onActivated()
        syncManager.fetchCabinets()
        syncManager.fetchFiles()
    }

    override fun dataToString(data: Folder): String {
        return data.name
    }

    private fun getProjectFolders() {
        // The subscription stops when instanceDestroyedSubject emits. Each cabinet becomes a
        // Folder, which throws if its id is null, and the list is sorted ignoring case, so "beta"
        // comes before "Gamma".
        db.getListAsObservable(Cabinet::class.java, CabinetTable.NOT_DELETED_QUERY)
                .takeUntil(instanceDestroyedSubject)
                .map { list -> list.map { cabinet -> Folder(cabinet.id!!, cabinet.name) } }
                .map { list -> list.sortedWith(Comparator { s1, s2 -> s1.name.compareTo(s2.name, ignoreCase = true) }) }
                .subscribe { unfilteredListData.value = it }
    }
}
