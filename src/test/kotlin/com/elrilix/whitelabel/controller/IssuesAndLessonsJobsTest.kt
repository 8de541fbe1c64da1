package com.elrilix.whitelabel.controller

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrilix.whitelabel.Host
import com.elrilix.whitelabel.Host.tile
import com.elrilix.whitelabel.Host.top
import com.elrilix.whitelabel.MainActivity
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.viewmodel.MainMenuItemViewModel
import com.elrilix.whitelabel.widget.MultiTextContainer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class IssuesAndLessonsJobsTest {
    private val server = Host.startServer()

    @After
    fun stop() = server.stop()

    @Test
    fun theAssignedIssueAndMyOwnFollowUpListUnderTheirTabs() {
        followUpByDemo()
        val activity = Host.mainMenu()
        activity.tile(MainMenuItemViewModel.OPEN_ISSUES)
        Host.waitFor("my follow-up listed") { activity.rows() == listOf(TRIP_HAZARDS) }
        activity.top().view!!.findViewById<View>(R.id.btnAssignedIssues).performClick()
        Host.waitFor("the assigned issue listed") { activity.rows() == listOf(PPE) }
    }

    @Test
    fun aNoteAndACorrectiveActionOnTheAssignedIssueAreSubmittedForApproval() {
        val activity = Host.mainMenu()
        activity.tile(MainMenuItemViewModel.OPEN_ISSUES)
        activity.top().view!!.findViewById<View>(R.id.btnAssignedIssues).performClick()
        Host.waitFor("the assigned issue listed") { activity.rows() == listOf(PPE) }
        activity.top().view!!.findViewById<RecyclerView>(com.capitalconstructionsoltuions.zurichsafety.R.id.recyclerView).getChildAt(0).performClick()
        Host.waitFor("the assigned issue's screen") { activity.top() is AssignedIssueController }
        val view = activity.top().view!!
        Host.waitFor("the answer shown") { view.findViewById<TextView>(R.id.etPartyObserved).text.toString() == "Acme Scaffolding" }
        view.findViewById<View>(R.id.btnAddNote).performClick()
        view.findViewById<MultiTextContainer>(R.id.containerNotes).lastText().setText("Rail refitted")
        view.findViewById<View>(R.id.btnAddCorrectiveAction).performClick()
        view.findViewById<MultiTextContainer>(R.id.containerCorrectiveActions).lastText().setText("Daily rail check")
        view.findViewById<View>(R.id.btnIssueResolved).performClick()
        Host.waitFor("the issue submitted on the server") {
            server.table("answers").first { it.asJsonObject["id"].asLong == 1L }.asJsonObject["answer"].asString == "pa" &&
                server.table("answer_notes").any { it.asJsonObject["text"].asString == "Rail refitted" } &&
                server.table("corrective_actions").any { it.asJsonObject["text"].asString == "Daily rail check" }
        }
        assertTrue(activity.top() is OpenIssuesController)
    }

    private fun MultiTextContainer.lastText(): EditText = getChildAt(childCount - 1).findViewById(R.id.editText)

    /** The question texts of the open-issue rows on screen. */
    private fun MainActivity.rows(): List<String> {
        val list = top().view!!.findViewById<RecyclerView>(com.capitalconstructionsoltuions.zurichsafety.R.id.recyclerView)
        return (0 until list.childCount).map {
            list.getChildAt(it).findViewById<TextView>(com.capitalconstructionsoltuions.zurichsafety.R.id.tvContent).text.toString()
        }
    }

    /** demo's own observation on project 1 with a follow-up required on question 2, posted as another device would. */
    private fun followUpByDemo() {
        val token = call("api-token-auth/", null, "username=demo&password=demo1234")["token"].asString
        val observation = call("observations/", token, """{"project": 1, "category": 1, "application": 1,
            "client_object_key": "demo-observation", "questions": [2], "signatures": []}""")
        call("answers/", token, """{"observation": ${observation["id"]}, "question": 2, "answer": "no", "severity": 1,
            "copy_sequence_number": 0, "client_object_key": "demo-answer", "notes": [], "photos": [], "corrective_actions": []}""")
    }

    private fun call(path: String, token: String?, body: String): JsonObject {
        val c = URL(server.url() + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        if (token != null) c.setRequestProperty("Authorization", "Token $token")
        c.setRequestProperty("Content-Type", if (token != null) "application/json" else "application/x-www-form-urlencoded")
        c.outputStream.use { it.write(body.toByteArray()) }
        return c.inputStream.use { JsonParser.parseString(it.reader().readText()).asJsonObject }
    }

    companion object {
        const val PPE = "Is personal protective equipment worn correctly?"
        const val TRIP_HAZARDS = "Are walkways and work areas free of trip hazards?"
    }
}
