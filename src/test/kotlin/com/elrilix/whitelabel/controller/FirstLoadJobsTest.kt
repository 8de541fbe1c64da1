/*
 * Drives the app through Robolectric against a stub server and checks what happens on and after
 * the first load: the tables and today's news after login, the retry path when the server is down,
 * the analytics question on the main menu, and where each main menu tile leads. Each test instance
 * starts its own server and stop() shuts it after the test. The retry test swaps in a restarted
 * server. Screens are reached through the Host helpers and awaited with Host.waitFor, because
 * loads finish asynchronously.
 */
package com.elrilix.whitelabel.controller

import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import com.elrilix.whitelabel.Host
import com.elrilix.whitelabel.Host.logIn
import com.elrilix.whitelabel.Host.menu
import com.elrilix.whitelabel.Host.tile
import com.elrilix.whitelabel.Host.top
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.db.NewsTable
import com.elrilix.whitelabel.db.ProjectTable
import com.elrilix.whitelabel.db.QuestionTable
import com.elrilix.whitelabel.extensions.getListBlocking
import com.elrilix.whitelabel.model.Project
import com.elrilix.whitelabel.model.Question
import com.elrilix.whitelabel.model.SafetyTopic
import com.elrilix.whitelabel.viewmodel.MainMenuItemViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class FirstLoadJobsTest {
    private var server: StubServer = Host.startServer()
    /**
     * This is a getter rather than a stored value, so each use reads the database the sync manager
     * holds at that moment.
     */
    private val db get() = Host.app.syncManager.db

    @After
    fun stop() = server.stop()

    @Test
    fun afterLoginTheTablesHoldTheSeedAndTodaysNewsShowsThenTheMainMenu() {
        val activity = Host.launch().logIn()
        Host.waitFor("today's news") { activity.top() is NewsController }
        assertEquals("Heat safety this week", activity.top().view!!.findViewById<TextView>(R.id.tvTitle).text.toString())
        // the news has a video and no image
        assertEquals(server.url().replace("/api/v1/", "/media/news/heat-safety.mp4"), shadowOf(activity.top().view!!.findViewById<VideoView>(R.id.videoView)).videoURIString)
        // The seed must arrive with exactly one project, whose server id is 1, and three
        // questions.
        assertEquals(listOf(1L), db.getListBlocking(Project::class.java, ProjectTable.ALL_QUERY).map { it.id })
        assertEquals(3, db.getListBlocking(Question::class.java, QuestionTable.ALL_QUERY).size)
        // Done leaves the news for the main menu. As the last check shows, today's news must then
        // count as viewed, so the unviewed-today query comes back empty.
        activity.menu(R.id.done)
        Host.waitFor("the main menu") { activity.top() is MainMenuController }
        assertTrue(db.getListBlocking(SafetyTopic::class.java, NewsTable.UNVIEWED_TODAY_QUERY).isEmpty())
    }

    @Test
    fun aFailedFirstLoadShowsRetryAndRetryFetchesAgain() {
        val service = Host.app.syncManager.service
        // Logs in straight through the service and stores the user and token in the account
        // manager, so the launch starts past the login screen and goes right to the first load.
        val token = service.getToken("demo", "demo1234").toBlocking().single().token
        Host.app.syncManager.accountManager.user = service.getUser(token).toBlocking().single()
        Host.app.syncManager.accountManager.token = token
        // With the server stopped before launch, the first load fails and the loading screen must
        // show its retry button.
        server.stop()
        val activity = Host.launch()
        // The button is looked up once and reused, which holds only while the loading controller
        // stays on top.
        val retry = activity.top().view!!.findViewById<View>(R.id.btnRetry)
        Host.waitFor("the retry button") { activity.top() is LoadingController && retry.visibility == View.VISIBLE }
        // restart returns a new server, and the field must hold it so that @After stops the
        // running one.
        server = server.restart()
        retry.performClick()
        Host.waitFor("the end of the first load") { activity.top() is NewsController }
    }

    @Test
    fun theAnalyticsQuestionIsAskedOnTheFirstMainMenuVisitOnly() {
        val activity = Host.mainMenu(optIn = true)
        val prefs = PreferenceManager.getDefaultSharedPreferences(Host.app)
        // After Host.mainMenu(optIn = true), analytics must be enabled and the app id stored in
        // the default preferences.
        assertTrue(prefs.getBoolean("Analytics.enabled", false))
        assertEquals(Host.app.getString(R.string.app_id), prefs.getString("Analytics.appId", null))
        // recreate() rebuilds the activity. On the second visit no dialog message may contain the
        // app name, which is how the question is looked for.
        activity.recreate()
        Host.waitFor("the main menu again") { activity.top() is MainMenuController && activity.top().view != null }
        assertTrue(Host.dialogMessages().none { it.contains(Host.app.getString(R.string.app_name)) })
    }

    @Test
    fun eachMainMenuTileOpensItsScreen() {
        val activity = Host.mainMenu()
        // For each tile, in the order of MainMenuItemViewModel.values(), this opens the tile,
        // waits until another controller with a view is on top, and records its class. It then
        // goes back through router.handleBack, so the next tile starts from the main menu.
        val screens = MainMenuItemViewModel.values().map { item ->
            activity.tile(item)
            Host.waitFor("the screen of $item") { activity.top() !is MainMenuController && activity.top().view != null }
            activity.top().javaClass.also { activity.router.handleBack() }
        }
        // The expected classes follow the enum's order, so reordering MainMenuItemViewModel
        // changes this list.
        assertEquals(listOf(ProjectListController::class.java, OpenIssuesController::class.java, AnalyticsController::class.java,
            LessonListController::class.java, BatchReportingListController::class.java, SupportController::class.java), screens)
    }
}
