/*
 * Injects the account manager at construction and reports whether it holds a user. It records a
 * deep link string on the account's deep link manager and marks that link active.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.util.AccountManager

import javax.inject.Inject

class DeepLinkViewModel {
    companion object {
        const val TAG = "DeepLinkVM"
    }

    @Inject lateinit var accountManager: AccountManager

    init {
        DaggerService.appComponent.inject(this)
    }

    fun isUserLoggedIn() = accountManager.hasUser

    fun saveDeepLink(data: String) {
        accountManager.deepLinkManager.deepLink = data
        accountManager.deepLinkManager.isActiveDeepLink = true
    }
}
