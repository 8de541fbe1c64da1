/*
 * Checks two main-menu screens against the seeded data: the analytics count and the support
 * screen. The analytics tile's first figure must equal the observations stored locally. Support
 * must start a send intent to a single address and then open the FAQ. Each test opens the main
 * menu through Host, taps a tile and waits on the top controller.
 */
package com.elrilix.whitelabel.controller

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.elrilix.whitelabel.Host
import com.elrilix.whitelabel.Host.rows
import com.elrilix.whitelabel.Host.tile
import com.elrilix.whitelabel.Host.top
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.db.ObservationTable
import com.elrilix.whitelabel.extensions.getListBlocking
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.viewmodel.MainMenuItemViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SupportJobsTest {
    /**
     * Each test instance gets its own stub server, which stop ends after the test.
     */
    private val server = Host.startServer()

    @After
    fun stop() = server.stop()

    @Test
    fun theAnalyticsScreenCountsTheObservationsPerformedThisWeek() {
        val activity = Host.mainMenu()
        // The count is read from the local database once the main menu is open, so it includes the
        // seeded observations; at least two are required.
        val performed = Host.app.syncManager.db.getListBlocking(Observation::class.java, ObservationTable.ALL_QUERY).size
        assertTrue(performed >= 2)
        activity.tile(MainMenuItemViewModel.ANALYTICS)
        // The analytics list is ready once it shows four rows, and row 0 holds the count.
        Host.waitFor("the 7-day count") { activity.rows(R.id.recyclerView).size == 4 }
        // Only the first text line is compared, for example "2" when two observations are stored.
        assertEquals("$performed", activity.rows(R.id.recyclerView)[0].findViewById<TextView>(R.id.tvCenter).text.lines().first())
    }

    @Test
    fun supportSendsAnEmailAndOpensTheFaq() {
        val activity = Host.mainMenu()
        activity.tile(MainMenuItemViewModel.SUPPORT)
        activity.top().view!!.findViewById<View>(R.id.btnEmail).performClick()
        // Peeking leaves the intent in place, so nextStartedActivity below still returns it.
        Host.waitFor("the e-mail intent") { shadowOf(activity).peekNextStartedActivity() != null }
        val email = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, email.action)
        // The EXTRA_EMAIL array must hold exactly one address.
        assertEquals("help@company.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        activity.top().view!!.findViewById<View>(R.id.btnFaq).performClick()
        // The FAQ opens from the same support view after the e-mail intent was consumed.
        Host.waitFor("the FAQ") { activity.top() is FAQController }
    }
}
