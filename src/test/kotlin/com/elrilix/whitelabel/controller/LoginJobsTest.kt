/*
 * Drives the login screens end to end against a stub server: a good login, a wrong password, a
 * password reset, a forced update and a logout. Each test launches through Host, taps views of the
 * top controller and waits on a described condition. It then checks the account manager's user,
 * the local database or the rows the server recorded.
 */
package com.elrilix.whitelabel.controller

import android.view.View
import android.widget.EditText
import com.elrilix.whitelabel.Host
import com.elrilix.whitelabel.Host.logIn
import com.elrilix.whitelabel.Host.tile
import com.elrilix.whitelabel.Host.top
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.db.ProjectTable
import com.elrilix.whitelabel.extensions.getListBlocking
import com.elrilix.whitelabel.model.Project
import com.elrilix.whitelabel.viewmodel.MainMenuItemViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server, and stop
     * ends it afterwards.
     */
    private val server = Host.startServer()

    @After
    fun stop() = server.stop()

    @Test
    fun aGoodLoginReachesTheLoadingScreenWithTheUserStored() {
        val activity = Host.launch().logIn()
        // Any screen that replaces the login controller counts as the loading screen.
        Host.waitFor("the loading screen") { activity.top() !is LoginController }
        // The `!!` fails the test with an exception if no user was stored.
        assertEquals("demo", Host.app.syncManager.accountManager.user!!.username)
    }

    @Test
    fun aWrongPasswordStaysOnTheLoginScreenWithItsMessage() {
        val activity = Host.launch().logIn(password = "wrong")
        // Only a substring of the dialog text is matched, so the surrounding wording may change.
        Host.waitFor("the error message") { Host.dialogMessages().any { it.contains("error occurred while submitting your credentials") } }
        assertTrue(activity.top() is LoginController)
        // A refused login leaves no user behind.
        assertTrue(!Host.app.syncManager.accountManager.hasUser)
    }

    @Test
    fun aPasswordResetReachesTheServer() {
        val activity = Host.launch()
        // The first screen after launch is the login screen, and its forgot-password button leads
        // to the reset screen.
        activity.top().view!!.findViewById<View>(R.id.btnForgotPassword).performClick()
        Host.waitFor("the reset screen") { activity.top() is ForgotCredentialController }
        val view = activity.top().view!!
        view.findViewById<EditText>(R.id.editText).setText("demo")
        view.findViewById<View>(R.id.btnReset).performClick()
        Host.waitFor("the success message") { Host.dialogMessages().contains("Check your email for further instructions.") }
        // The first credential_requests row must carry the typed username.
        assertEquals("demo", server.table("credential_requests")[0].asJsonObject["username"].asString)
    }

    @Test
    fun aForcedUpdateShowsTheUpdateDialog() {
        // The minimum version is served before launch, so the update request is expected from
        // launching alone.
        server.minVersion("99.0")
        Host.launch()
        Host.waitFor("the update dialog") { Host.dialogMessages().contains(Host.app.getString(R.string.update_app_request)) }
    }

    @Test
    fun logoutUnregistersTheDeviceAndReturnsToTheLoginScreenWithTheTablesEmpty() {
        // The token is set before the main menu opens, so exactly one gcm_devices row is expected.
        Host.app.syncManager.accountManager.notificationManager.notificationToken = "device-token-1"
        val activity = Host.mainMenu()
        Host.waitFor("the device registered") { server.table("gcm_devices").size() == 1 }
        activity.tile(MainMenuItemViewModel.SUPPORT)
        activity.top().view!!.findViewById<View>(R.id.btnLogout).performClick()
        Host.waitFor("the login screen") { activity.top() is LoginController }
        // Logout keeps the device row and flags it deleted, so index 0 still exists.
        assertTrue(server.table("gcm_devices")[0].asJsonObject["deleted"].asBoolean)
        assertTrue(!Host.app.syncManager.accountManager.hasUser)
        // The local projects table is read directly and must be empty after logout.
        assertEquals(0, Host.app.syncManager.db.getListBlocking(Project::class.java, ProjectTable.ALL_QUERY).size)
    }
}
