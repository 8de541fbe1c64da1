/*
 * Walks the observation flow through the UI against a stub server: from the main menu to a
 * project, its inspections and a category, then answering question cards, adding a note, a photo
 * and internal or external assignees, and finishing. The tests then poll server.table for the rows
 * this run made, filtered by mine(), because uploads go out asynchronously and some wait for the
 * next upload pass. Most helpers cope with RecyclerView recycling: holder scrolls until a position
 * is bound, card shifts the index past the notes row when that row is shown, and settle idles the
 * main looper so delayed scrolls and animations end before the next click.
 */
package com.elrilix.whitelabel.controller

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.elrilix.whitelabel.Host
import com.elrilix.whitelabel.Host.tile
import com.elrilix.whitelabel.Host.top
import com.elrilix.whitelabel.MainActivity
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.observation.QuestionCardView
import com.elrilix.whitelabel.viewmodel.MainMenuItemViewModel
import com.elrilix.whitelabel.viewmodel.ProjectItemViewModel
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ObservationJobsTest {
    /**
     * Each test instance starts its own server, and stop() shuts it after the test.
     */
    private val server: StubServer = Host.startServer()

    @After
    fun stop() = server.stop()

    @Test
    fun answersWithNoteAndPhotoReachTheServerAndTheFollowUpBecomesAnIssue() {
        val activity = newObservation()
        // The first card is answered yes and the second marked for follow-up, which the checks
        // below expect on the server as "no".
        card(activity, 0).expandAnd(R.id.btnYes)
        card(activity, 1).expandAnd(R.id.btnFollowUp)
        card(activity, 1).findViewById<Button>(R.id.btnAddNote).performClick()
        // Lets the added note field be laid out before it is looked up.
        settle()
        noteField(card(activity, 1)).setText("Guard rail missing")
        takePhoto(activity, card(activity, 1))
        finish(activity)
        // Uses the longer wait, because the note goes up only after its answer has a server id.
        waitForUploadPass("the observation, its answers, the note and the photo on the server") {
            mine("answers").size == 2 && mine("answer_notes").size == 1 && mine("image_upload").size == 1
        }
        val observation = mine("observations").single()
        val answers = mine("answers")
        // Both answers must point to the one observation's server id.
        assertEquals(listOf(observation["id"], observation["id"]), answers.map { it["observation"] })
        assertEquals(setOf("yes", "no"), answers.map { it["answer"].asString }.toSet())
        val followUp = answers.single { it["answer"].asString == "no" }
        val note = mine("answer_notes").single()
        // The note carries the follow-up answer's id and the typed text.
        assertEquals("Guard rail missing" to followUp["id"], note["text"].asString to note["answer"])
        // The follow-up's photo list holds exactly the id of the one uploaded image.
        assertEquals(listOf(mine("image_upload").single()["id"]), followUp["photos"].asJsonArray.toList())
        // An issue row referencing the follow-up answer must appear on the server.
        Host.waitFor("an issue for the follow-up") { server.table("issues").any { it.asJsonObject["answer"] == followUp["id"] } }
    }

    @Test
    fun theUsersObservationIsListedSyncedAndReopensWithItsAnswers() {
        val activity = newObservation()
        card(activity, 0).expandAnd(R.id.btnYes)
        finish(activity)
        // Going back from the observation list to the project hub.
        activity.onBackPressed()
        Host.waitFor("the project hub's rows") { activity.top() is ProjectController && list(activity).childCount > 0 }
        inspections(activity).btnEdit.performClick()
        Host.waitFor("the observation list") { activity.top() is ObservationListController && list(activity).childCount == 3 }   // the new one first, then the seed's two
        val row = holder(activity, 0) as ObservationListController.ObservationViewHolder
        assertEquals("General Safety", row.textView.text.toString())
        // Waits until the observation is on the server and the row's progress view is hidden
        // before reopening it.
        Host.waitFor("the sync spinner gone") { mine("observations").size == 1 && !row.progressView.isShown }
        row.itemView.performClick()
        Host.waitFor("the observation reopened") { activity.top() is ObservationController && list(activity).childCount > 1 }
        // The first card reopens as yes. The second was never answered, so it reports false.
        assertEquals(listOf(true, false), listOf(card(activity, 0).isCurrentAnswerYes(), card(activity, 1).isCurrentAnswerYes()))
    }

    @Test
    fun aUserAssignedInternallyReachesTheServerAsAnAssigneeOfTheAnswer() {
        val activity = newObservation()
        card(activity, 1).expandAnd(R.id.btnFollowUp)
        card(activity, 1).findViewById<View>(R.id.btnAssignInternal).performClick()
        Host.waitFor("the internal users") { activity.top() is AssignInternalController }
        val view = activity.top().view!!
        // Opens the user chooser; typing then filters the suggestions, and settle inside the wait
        // lets each filter pass run.
        view.findViewById<View>(R.id.usersChooseContainer).performClick()
        view.findViewById<EditText>(R.id.usersChooseEditText).setText("Jane")
        val users = view.findViewById<RecyclerView>(R.id.usersChooseRecycleView)
        Host.waitFor("Jane Smith suggested") { settle(); users.childCount == 1 }
        users.getChildAt(0).findViewById<View>(R.id.cbSelectUser).performClick()
        settle()
        view.findViewById<View>(R.id.btnAssignIssue).performClick()
        Host.waitFor("back on the observation") { activity.top() is ObservationController }
        finish(activity)
        waitForUploadPass("the assignee on the server") {
            // Passes when the answer stored as "pr" has an internal-assignee row for user 2.
            val followUp = mine("answers").singleOrNull { it["answer"].asString == "pr" }
            followUp != null && server.table("answers_internal_assignees").map { it.asJsonObject }
                .any { it["answer"] == followUp["id"] && it["user"].asLong == 2L }
        }
    }

    @Test
    fun aNewExternalEmailAssignedReachesTheServer() {
        // The contacts permission is granted before the external chooser is opened.
        shadowOf(Host.app).grantPermissions(Manifest.permission.READ_CONTACTS)
        val activity = newObservation()
        card(activity, 1).expandAnd(R.id.btnFollowUp)
        card(activity, 1).findViewById<View>(R.id.btnAssignExternal).performClick()
        settle()
        // the observation is not on the server yet: the warning first
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.yesBtn).performClick()
        Host.waitFor("the external contacts") { activity.top() is AssignExternalController }
        val view = activity.top().view!!
        view.findViewById<EditText>(R.id.usersChooseEditText).setText("site.visitor@example.org")
        // An address not yet among the contacts makes the add button show; settle runs inside the
        // wait so the filtering can finish.
        Host.waitFor("the new contact offered") { settle(); view.findViewById<View>(R.id.btnAddNewContact).isShown }
        view.findViewById<View>(R.id.btnAddNewContact).performClick()
        settle()
        view.findViewById<View>(R.id.btnAssignIssue).performClick()
        Host.waitFor("back on the observation") { activity.top() is ObservationController }
        finish(activity)
        waitForUploadPass("the contact and its assignment on the server") {
            // Only one answer is made in this test, so singleOrNull finds it; the contact must
            // likewise be the one row with the typed address.
            val followUp = mine("answers").singleOrNull()
            val contact = server.table("external_assignees").map { it.asJsonObject }
                .singleOrNull { it["email"].asString == "site.visitor@example.org" }
            followUp != null && contact != null && server.table("answers_external_assignees").map { it.asJsonObject }
                .any { it["answer"] == followUp["id"] && it["external_contact"] == contact["id"] }
        }
    }

    /**
     * Notes and assignee links wait for their answer's (and contact's) server id, then for the upload engine's next pass:
     * SyncManager.manageDirtyUploads looks at the dirty rows again every 60 s.
     */
    private fun waitForUploadPass(what: String, condition: () -> Boolean) = Host.waitFor(what, 75, condition)

    /** The rows the server holds that the seeded user (id 1) made in this run (not the seed's). */
    private fun mine(table: String): List<JsonObject> = server.table(table).map { it.asJsonObject }
        .filter { it["user"]?.takeIf { u -> !u.isJsonNull }?.asLong == 1L && it["client_object_key"]?.asString?.startsWith("seed-") != true }

    /**
     * Each step waits for the next controller and for its rows, since a click on an unbound list
     * finds nothing. It ends with at least two question cards bound.
     */
    private fun newObservation(): MainActivity = Host.mainMenu().apply {
        tile(MainMenuItemViewModel.PROJECTS)
        Host.waitFor("the projects") { top() is ProjectListController && list(this).childCount > 0 }
        row(this, 0).performClick()
        Host.waitFor("the project hub") { top() is ProjectController }
        inspections(this).btnCreate.performClick()
        Host.waitFor("the categories") { top() is CategoryListController && list(this).childCount > 0 }
        row(this, 0).performClick()
        Host.waitFor("the questions") { top() is ObservationController && cards(this).size >= 2 }
    }

    /** Lets a second pass on the main thread: the cards' delayed scrolls and size animations end. */
    private fun settle() = ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

    /**
     * Finds the inspections row by its index in the hub's row items, so this keeps working if the
     * rows are reordered.
     */
    private fun inspections(activity: MainActivity) = holder(activity,
        (activity.top() as ProjectController).viewModel.rowItems.indexOf(ProjectItemViewModel.INSPECTIONS)) as ProjectController.ViewHolder

    private fun list(activity: MainActivity) = activity.top().view!!.findViewById<RecyclerView>(R.id.recyclerView)

    /**
     * Returns the bound holder for an adapter position. It first scrolls straight there and
     * settles. If a focused row pulls the list back, it moves 200 px a step toward the position,
     * up to 30 times. The final !! fails the test if the position is still unbound. For example,
     * wanting position 12 with 5 as the first child scrolls down 200 on each try.
     */
    private fun holder(activity: MainActivity, position: Int): RecyclerView.ViewHolder {
        list(activity).findViewHolderForAdapterPosition(position)?.let { return it }
        val list = list(activity)
        list.scrollToPosition(position)
        settle()
        // scrolls on by hand where a focused row pulls the list back
        repeat(30) {
            list.findViewHolderForAdapterPosition(position)?.let { return it }
            // The first laid-out child's position decides the direction of the next step.
            val first = list.getChildAdapterPosition(list.getChildAt(0))
            list.scrollBy(0, if (first < position) 200 else -200)
            settle()
        }
        return list.findViewHolderForAdapterPosition(position)!!
    }

    private fun row(activity: MainActivity, position: Int): View = holder(activity, position).itemView

    /**
     * Only bound children that contain a card view are kept; other rows give null and mapNotNull
     * drops them.
     */
    private fun cards(activity: MainActivity): List<QuestionCardView> {
        val list = list(activity)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<QuestionCardView>(R.id.card) }
    }

    /** The card of the index-th question, scrolled into view. */
    private fun card(activity: MainActivity, index: Int): QuestionCardView =
        (holder(activity, index + if ((activity.top() as ObservationController).viewModel.showObservationNotes.value) 1 else 0)
            as ObservationController.ViewHolder).cardView

    /**
     * Settles after each click, so the card's expand animation ends before the answer button is
     * pressed.
     */
    private fun QuestionCardView.expandAnd(button: Int) {
        findViewById<View>(R.id.tvTitle).performClick()
        settle()
        findViewById<View>(button).performClick()
        settle()
    }

    /**
     * Takes the last EditText in the notes container, the field added most recently.
     */
    private fun noteField(card: QuestionCardView): EditText {
        val notes = card.findViewById<ViewGroup>(R.id.containerNotes)
        return allViews(notes).filterIsInstance<EditText>().last()
    }

    /**
     * Collects depth-first, each parent before its children, with the given view first.
     */
    private fun allViews(view: View): List<View> =
        if (view is ViewGroup) listOf(view) + (0 until view.childCount).flatMap { allViews(view.getChildAt(it)) } else listOf(view)

    /** Add photo > Camera; the camera app writes the picture to the offered file and returns OK. */
    private fun takePhoto(activity: MainActivity, card: QuestionCardView) {
        // Grants storage and camera permissions so the camera option starts the camera intent.
        shadowOf(Host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        card.findViewById<Button>(R.id.btnAddPhoto).performClick()
        settle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.optionCameraTv).performClick()
        settle()
        // The intent started for a result is taken here, and the picture goes to the file the
        // controller offered in cameraFileFilename.
        val started = shadowOf(activity).nextStartedActivityForResult
        val controller = activity.top() as ObservationController
        // Writes an 8 by 8 JPEG into that file, as the camera app would.
        File(controller.cameraFileFilename!!).outputStream().use {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        // Delivers RESULT_OK with no data intent, so the controller must read the picture from its
        // own file.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        settle()
    }

    /**
     * The footer with the finish button is the adapter's last item, so holder scrolls to it first.
     */
    private fun finish(activity: MainActivity) {
        (holder(activity, list(activity).adapter!!.itemCount - 1) as ObservationController.FooterViewHolder).btnFinished.performClick()
        Host.waitFor("the observation list") { activity.top() is ObservationListController }
    }
}
