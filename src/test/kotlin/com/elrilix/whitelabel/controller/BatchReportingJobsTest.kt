/*
 * Runs the batch report flow end to end against the local server. The flow opens the batch tile,
 * selects both observations, finalizes, picks one party and emails the report. The test then
 * checks the report the server received and the share intent the app started.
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
import com.elrilix.whitelabel.viewmodel.MainMenuItemViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BatchReportingJobsTest {
    private val server = Host.startServer()

    @After
    fun stop() = server.stop()

    @Test
    fun twoObservationsAndAPartyMakeABatchReportOnTheServer() {
        val activity = Host.mainMenu()
        activity.tile(MainMenuItemViewModel.BATCH_REPORTING)
        // Waits until the list screen is on top with exactly two rows.
        Host.waitFor("the user's two observations") { activity.top() is BatchReportingListController && activity.rows(R.id.recyclerView).size == 2 }
        // Clicking each row's root selects it, so both observations go into the batch.
        activity.rows(R.id.recyclerView).forEach { it.findViewById<View>(R.id.row_batch_root).performClick() }
        activity.top().view!!.findViewById<View>(R.id.btnFinalizeBatch).performClick()
        Host.waitFor("the parties observed") {
            // Three parties are expected on the finalize screen.
            activity.top() is BatchFinalizeListController && activity.rows(R.id.partyChooseRecycleView).size == 3
        }
        // The party is picked by its shown name, not by row position.
        activity.rows(R.id.partyChooseRecycleView).first { it.findViewById<TextView>(R.id.party_tv)?.text == "Acme Scaffolding" }.findViewById<View>(R.id.row_party_root).performClick()
        activity.top().view!!.findViewById<View>(R.id.btnEmailBatch).performClick()
        // Returning to the main menu marks the end of the flow before the server is read.
        Host.waitFor("the main menu") { activity.top() is MainMenuController }
        // Reads the first report stored by the server.
        val report = server.table("batch_reports")[0].asJsonObject
        // Compared as a set, so the order of observation ids does not matter.
        assertEquals(setOf(11L, 12L), report["observations"].asJsonArray.map { it.asLong }.toSet())
        assertEquals("Acme Scaffolding", report["parties_observed"].asJsonArray[0].asJsonObject["name"].asString)
        // Returns the next activity the app started, expected to be the share.
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        // The shared text must contain the share_url the server stored for the report.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains(report["share_url"].asString))
    }
}
