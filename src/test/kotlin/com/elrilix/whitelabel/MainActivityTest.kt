/*
 * Launches MainActivity fresh for each test and checks which controller is on top. With no stored
 * user, the test expects the login screen and its four input views. With a user and token stored
 * in the account manager before launch, it expects the loading screen.
 */
package com.elrilix.whitelabel

import com.elrilix.whitelabel.Host.top
import com.elrilix.whitelabel.controller.LoadingController
import com.elrilix.whitelabel.controller.LoginController
import com.elrilix.whitelabel.model.Client
import com.elrilix.whitelabel.model.Company
import com.elrilix.whitelabel.model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Each call launches a new activity, so state stored earlier in the test decides the first
     * screen.
     */
    private fun topController(): Any = Host.launch().top()

    @Test
    fun startsOnTheLoginScreenWithoutAUser() {
        val login = topController() as LoginController
        val view = login.view!!
        // findViewById returns null for a missing id, so a missing view fails the assertion.
        for (id in listOf(R.id.etUsername, R.id.etPassword, R.id.cbDisclaimer, R.id.btnLogin)) {
            assertNotNull(view.findViewById(id))
        }
    }

    @Test
    fun startsOnTheLoadingScreenWithAStoredUser() {
        val accountManager = Host.app.syncManager.accountManager
        // The user and token are stored before launching, so the activity starts with a logged-in
        // account.
        accountManager.user = User(1, "demo", "demo@example.com", Client(1, Company(1, "Acme")), "user", "Dee", "Mo", "Acme")
        accountManager.token = "token-1"
        assertEquals(LoadingController::class.java, topController().javaClass)
    }
}
