/*
 * Checks the open-issues and lessons-learned screens end to end against a stub server. It covers
 * issues listed under their tabs, an assigned issue resolved with a note and a corrective action,
 * a lesson sent with a photo, a lesson refused without a description, a lesson reloaded after
 * logging in again, and a lesson deleted. Some tests first seed the server through call(), a raw
 * HTTP POST as demo, before the app is opened. The private helpers walk the UI: newLesson opens
 * the lesson form and sets its spinners, submitLesson finishes a lesson and waits for the server
 * to hold it with its photo, and the rows helpers read row texts. Assertions read server.table for
 * what the server holds and the StorIO database for what the app stored.
 */
package com.elrilix.whitelabel.controller

import android.view.View
import android.widget.Spinner
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrilix.whitelabel.Host
import com.elrilix.whitelabel.Host.logInAgain
import com.elrilix.whitelabel.Host.tile
import com.elrilix.whitelabel.Host.top
import com.elrilix.whitelabel.MainActivity
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.db.ImageTable
import com.elrilix.whitelabel.db.LessonTable
import com.elrilix.whitelabel.extensions.getListBlocking
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.ImageOwnerType
import com.elrilix.whitelabel.model.Lesson
import com.elrilix.whitelabel.viewmodel.MainMenuItemViewModel
import com.elrilix.whitelabel.widget.MultiTextContainer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class IssuesAndLessonsJobsTest {
    private val server = Host.startServer()

    @After
    fun stop() = server.stop()

    @Test
    fun theAssignedIssueAndMyOwnFollowUpListUnderTheirTabs() {
        // Posts demo's own observation with a follow-up answer before the app opens, so the
        // open-issues screen has an item of demo's besides the assigned one.
        followUpByDemo()
        val activity = Host.mainMenu()
        activity.tile(MainMenuItemViewModel.OPEN_ISSUES)
        // The tab shown first lists only demo's follow-up; after switching, the assigned tab lists
        // only the PPE question.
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
        // Opens the first row of the assigned list.
        activity.top().view!!.findViewById<RecyclerView>(com.capitalconstructionsoltuions.zurichsafety.R.id.recyclerView).getChildAt(0).performClick()
        Host.waitFor("the assigned issue's screen") { activity.top() is AssignedIssueController }
        val view = activity.top().view!!
        // Waits until the issue's stored answer is shown, so the screen has loaded before fields
        // are added.
        Host.waitFor("the answer shown") { view.findViewById<TextView>(R.id.etPartyObserved).text.toString() == "Acme Scaffolding" }
        view.findViewById<View>(R.id.btnAddNote).performClick()
        // btnAddNote appends a field to the container, and lastText fills the one just added. The
        // corrective action below works the same way.
        view.findViewById<MultiTextContainer>(R.id.containerNotes).lastText().setText("Rail refitted")
        view.findViewById<View>(R.id.btnAddCorrectiveAction).performClick()
        view.findViewById<MultiTextContainer>(R.id.containerCorrectiveActions).lastText().setText("Daily rail check")
        view.findViewById<View>(R.id.btnIssueResolved).performClick()
        // Passes once the server holds answer 1 with the value "pa", the note in answer_notes and
        // the action in corrective_actions.
        Host.waitFor("the issue submitted on the server") {
            server.table("answers").first { it.asJsonObject["id"].asLong == 1L }.asJsonObject["answer"].asString == "pa" &&
                server.table("answer_notes").any { it.asJsonObject["text"].asString == "Rail refitted" } &&
                server.table("corrective_actions").any { it.asJsonObject["text"].asString == "Daily rail check" }
        }
        // Resolving must leave the user back on the open issues list.
        assertTrue(activity.top() is OpenIssuesController)
    }

    @Test
    fun aLessonWithADescriptionAndAPhotoIsHeldByTheServerWithThePhoto() {
        val activity = submitLesson()
        assertTrue(activity.top() is LessonListController)
    }

    @Test
    fun aLessonOnTheServerIsStoredWithItsPhotoAfterLoggingInAgain() {
        // The lesson must already be on the server with its photo before logging out, or the next
        // load would have nothing to fetch.
        val activity = submitLesson()
        // logged out, the tables are emptied; logged in again, the first load fetches the lesson with its photo
        activity.logInAgain()
        val db = Host.app.syncManager.db
        // singleOrNull gives null for no lesson or for several, so the comparison with 1 holds
        // only when exactly one undeleted lesson has exactly one image owned by it.
        Host.waitFor("the lesson stored with its photo") {
            db.getListBlocking(Lesson::class.java, LessonTable.NOT_DELETED_QUERY).singleOrNull()
                ?.let { db.getListBlocking(Image::class.java, ImageTable.ownerQuery(ImageOwnerType.LESSON, it._id!!)).size } == 1
        }
    }

    @Test
    fun finishingALessonWithoutADescriptionShowsItsMessageAndStoresNothing() {
        val lesson = Host.mainMenu().newLesson()
        // The new lesson has its spinners set but an empty description.
        lesson.view!!.findViewById<View>(R.id.btnFinished).performClick()
        Host.waitFor("the description message") { Host.dialogMessages().contains("Please enter this lesson's description.") }
        // Neither the app's table nor the server's lessons table may hold a row.
        assertTrue(Host.app.syncManager.db.getListBlocking(Lesson::class.java, LessonTable.NOT_DELETED_QUERY).isEmpty())
        assertEquals(0, server.table("lessons").size())
    }

    @Test
    fun theLessonListsAndDeletingItMarksItDeletedOnTheServer() {
        // Gets a token with form fields, then posts a lesson as JSON straight to the server, so
        // the app learns of it only through its own load.
        val token = call("api-token-auth/", null, "username=demo&password=demo1234")["token"].asString
        call("lessons/", token, """{"type": "self", "category": "training", "priority": 3, "description": "Check harness dates",
            "is_active": true, "client_object_key": "demo-lesson", "images": []}""")
        val activity = Host.mainMenu()
        activity.tile(MainMenuItemViewModel.LESSONS_LEARNED)
        val list = activity.top().view!!.findViewById<RecyclerView>(R.id.recyclerView)
        Host.waitFor("the lesson listed") { list.rowTexts() == listOf("Check harness dates") }
        // Deletes the only row, then confirms with the latest dialog's positive button,
        // android.R.id.button1.
        list.rows().first().findViewById<View>(R.id.btnDelete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        // The server keeps the lesson row and sets deleted on it, so the check reads the flag on
        // its first row instead of expecting an empty table.
        Host.waitFor("the lesson gone from the list and deleted on the server") {
            list.rowTexts().isEmpty() && server.table("lessons")[0].asJsonObject["deleted"].asBoolean
        }
    }

    /** A lesson with a description and a photo, Finished: waits for the server to hold it with the photo. */
    private fun submitLesson(): MainActivity {
        val activity = Host.mainMenu()
        val lesson = activity.newLesson()
        // Writes a four-byte file to the cache dir and hands its path to the lesson as the picked
        // image.
        val photo = File(Host.app.cacheDir, "lesson.jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -39)) }
        lesson.onImagePicked(photo.absolutePath)
        lesson.view!!.findViewById<EditText>(R.id.etDescription).setText("Tie off above the head")
        lesson.view!!.findViewById<View>(R.id.btnFinished).performClick()
        // the photo's upload marks the lesson dirty again; while the lesson's own post is still on its way, the lesson
        // waits for SyncManager.manageDirtyUploads' next look at the dirty rows, every 60 s
        Host.waitFor("the lesson with its photo on the server", 75) {
            // Passes once the server's lessons table has the description with exactly one entry in
            // its images array, and image_upload holds one row. The limit of 75 given to waitFor
            // leaves room past the 60 s pass.
            server.table("lessons").any { it.asJsonObject["description"].asString == "Tie off above the head" &&
                it.asJsonObject["images"].asJsonArray.size() == 1 } && server.table("image_upload").size() == 1
        }
        return activity
    }

    /** Opens lessons learned and its create button, and picks the second type, category and priority: the new lesson screen. */
    private fun MainActivity.newLesson(): LessonController {
        tile(MainMenuItemViewModel.LESSONS_LEARNED)
        val list = top().view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // The list's first child carries the create button; the wait lasts until it is laid out.
        Host.waitFor("the lesson list header") { list.childCount > 0 }
        list.getChildAt(0).findViewById<View>(R.id.btnCreateLesson).performClick()
        Host.waitFor("the lesson screen") { top() is LessonController }
        val view = top().view!!
        for (id in listOf(R.id.spnLessonType, R.id.spnLessonCategory, R.id.spnLessonPriority)) {
            view.findViewById<Spinner>(id).apply { performClick(); setSelection(1) }   // opens the dropdown, picks the second
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)   // the spinner tells its listener on the next layout
        }
        return top() as LessonController
    }

    /**
     * Only children with a delete button count as lesson rows, which leaves out the first child
     * that holds the create button.
     */
    private fun RecyclerView.rows(): List<View> = (0 until childCount).map { getChildAt(it) }.filter { it.findViewById<View>(R.id.btnDelete) != null }

    /**
     * Gives the text of each lesson row, in the order the rows are laid out.
     */
    private fun RecyclerView.rowTexts(): List<String> =
        rows().map { it.findViewById<TextView>(com.capitalconstructionsoltuions.zurichsafety.R.id.textView).text.toString() }

    /**
     * The last child is the field added most recently. With no children, getChildAt(-1) gives null
     * and the call fails.
     */
    private fun MultiTextContainer.lastText(): EditText = getChildAt(childCount - 1).findViewById(R.id.editText)

    /** The question texts of the open-issue rows on screen. */
    private fun MainActivity.rows(): List<String> {
        // Reads tvContent from every laid-out child, with no filter, so each child is expected to
        // be an issue row.
        val list = top().view!!.findViewById<RecyclerView>(com.capitalconstructionsoltuions.zurichsafety.R.id.recyclerView)
        return (0 until list.childCount).map {
            list.getChildAt(it).findViewById<TextView>(com.capitalconstructionsoltuions.zurichsafety.R.id.tvContent).text.toString()
        }
    }

    /** demo's own observation on project 1 with a follow-up required on question 2, posted as another device would. */
    private fun followUpByDemo() {
        val token = call("api-token-auth/", null, "username=demo&password=demo1234")["token"].asString
        // The observation asks only question 2. The answer then names the observation by the id
        // the server returned, and its "no" value is what makes it a follow-up.
        val observation = call("observations/", token, """{"project": 1, "category": 1, "application": 1,
            "client_object_key": "demo-observation", "questions": [2], "signatures": []}""")
        call("answers/", token, """{"observation": ${observation["id"]}, "question": 2, "answer": "no", "severity": 1,
            "copy_sequence_number": 0, "client_object_key": "demo-answer", "notes": [], "photos": [], "corrective_actions": []}""")
    }

    /**
     * Posts body to the server path and parses the reply as one JSON object. Without a token the
     * body goes form-encoded, as the token endpoint takes it; with a token it goes as JSON under
     * Token authorization. An error status makes inputStream throw, which fails the test.
     */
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
        /**
         * These are the question texts the open-issue rows show: the assigned issue's and demo's
         * follow-up's.
         */
        const val PPE = "Is personal protective equipment worn correctly?"
        const val TRIP_HAZARDS = "Are walkways and work areas free of trip hazards?"
    }
}
