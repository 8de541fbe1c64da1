package com.elrilix.whitelabel.domain.notification.count

import com.elrilix.whitelabel.domain.notification.navigate.NavigateToMainMenuUseCase

/**
 * Handles the open issue count notification navigation by going to the main menu.
 * */
class CountNavigateUseCase(private val navigateToMainMenuUseCase: NavigateToMainMenuUseCase) {

    /**
     * Reads no extras. Every count notification lands on the main menu.
     */
    fun run() {
        navigateToMainMenuUseCase.run()
    }

}
