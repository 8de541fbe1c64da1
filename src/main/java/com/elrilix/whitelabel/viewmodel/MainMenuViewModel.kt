/*
 * Backs the main menu screen: it injects its collaborators, keeps the non-hidden menu entries in
 * declaration order, and maps each entry to its uppercased display label from config. create
 * builds one from a fresh JvmBundle.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.analytics.Analytics
import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.util.Config
import com.elrilix.whitelabel.util.JvmBundle
import com.elrilix.whitelabel.viewmodel.MainMenuItemViewModel.*
import com.elrilix.whitelabel.viewmodel.update.CheckUpdatesViewModel

import java.util.Locale

import javax.inject.Inject

class MainMenuViewModel(bundle: JvmBundle) : CheckUpdatesViewModel(bundle) {

    @Inject
    lateinit var analytics: Analytics

    @Inject
    lateinit var config: Config

    val menuItems: List<MainMenuItemViewModel>

    override val title: String
        get() = "Main Menu"

    init {
        // Injection must run before title(item) is called, since config is lateinit and reading it
        // unset throws.
        DaggerService.appComponent.inject(this)
        // Declaration order is kept, so PROJECTS comes first and SUPPORT last while none is
        // hidden.
        menuItems = MainMenuItemViewModel.values().toList().filter { !it.hidden }
    }

    fun title(item: MainMenuItemViewModel): String {
        return when (item) {
            // Uppercasing uses the device's default locale, so labels can differ by locale; under
            // Turkish, for example, i becomes dotted İ.
            PROJECTS -> config.projectsDisplay.uppercase(Locale.getDefault())
            OPEN_ISSUES -> config.openIssuesDisplay.uppercase(Locale.getDefault())
            ANALYTICS -> config.analyticsDisplay.uppercase(Locale.getDefault())
            LESSONS_LEARNED -> config.lessonsLearnedDisplay.uppercase(Locale.getDefault())
            BATCH_REPORTING -> config.batchReportingDisplay.uppercase(Locale.getDefault())
            SUPPORT -> config.supportDisplay.uppercase(Locale.getDefault())
        }
    }

    companion object {

        fun create(): MainMenuViewModel {
            return MainMenuViewModel(JvmBundle())
        }
    }
}
