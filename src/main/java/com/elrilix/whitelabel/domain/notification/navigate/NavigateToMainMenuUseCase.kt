/*
 * Replaces the Conductor back stack with a new main menu screen that fades in.
 */
package com.elrilix.whitelabel.domain.notification.navigate

import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.elrilix.whitelabel.controller.MainMenuController
import com.elrilix.whitelabel.viewmodel.MainMenuViewModel

class NavigateToMainMenuUseCase(private val router: Router) {

    fun run() {

        // A new controller and view model are built on every call.
        val mainMenuController = MainMenuController(MainMenuViewModel.create())

        val mainMenuTransaction = RouterTransaction.with(mainMenuController)
                                                   .pushChangeHandler(FadeChangeHandler())
            // setRoot replaces all existing back stack entries, so Back does not return to the
            // previous screen.
            router.setRoot(mainMenuTransaction)
        }
}
