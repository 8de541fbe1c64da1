/*
 * Shows a searchable list of folders and, when a row is tapped, logs an analytics event and pushes
 * a file list for that folder, sliding horizontally in both directions.
 */
package com.elrilix.whitelabel.controller

import android.os.Bundle
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.elrilix.whitelabel.model.Folder
import com.elrilix.whitelabel.viewmodel.FileCabinetFileListViewModel
import com.elrilix.whitelabel.viewmodel.FileCabinetFolderListViewModel

class FolderListController : SearchableListController<Folder, FileCabinetFolderListViewModel> {

    constructor(bundle: Bundle): super(bundle)
    constructor(viewModel: FileCabinetFolderListViewModel) : super(viewModel)

    override fun bindViewHolder(viewHolder: ViewHolder, data: Folder) {
        // The base binding runs first; the click listener is then added on top of it for this
        // row's folder.
        super.bindViewHolder(viewHolder, data)

        viewHolder.itemView.setOnClickListener {
            viewModel.analytics.eventTapFileCabinetFolderSelected()

            // The new file list view model gets the current project id plus the tapped folder's id
            // and name.
            router.pushController(RouterTransaction.with(FolderFileListController(
                    FileCabinetFileListViewModel.create(viewModel.externalProjectId, data.id, data.name))
            ).pushChangeHandler(HorizontalChangeHandler())
                    .popChangeHandler(HorizontalChangeHandler()))
        }
    }
}
