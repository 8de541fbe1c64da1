package com.elrilix.whitelabel.controller

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrilix.whitelabel.Host
import com.elrilix.whitelabel.Host.menu
import com.elrilix.whitelabel.Host.logInAgain
import com.elrilix.whitelabel.db.SignatureTable
import com.elrilix.whitelabel.db.ToolboxTalkTable
import com.elrilix.whitelabel.extensions.getListBlocking
import com.elrilix.whitelabel.model.Signature
import com.elrilix.whitelabel.model.SignatureOwnerType
import com.elrilix.whitelabel.model.ToolboxTalk
import com.elrilix.whitelabel.Host.tile
import com.elrilix.whitelabel.Host.top
import com.elrilix.whitelabel.MainActivity
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.viewmodel.MainMenuItemViewModel
import com.elrilix.whitelabel.widget.MultiTextContainer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Toolbox talks: held on the phone, uploaded, listed, shared and fetched again after a new login.
 */
@RunWith(RobolectricTestRunner::class)
class ToolboxTalkJobsTest {
    private val server = Host.startServer()

    @After
    fun stop() {
        // the screens' slide animations end and the screens left behind are destroyed, as on a phone (their network and
        // database listeners otherwise go on into the next test's run)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        server.stop()
    }

    @Test
    fun aTalkHeldWithANoteAndASignatureReachesTheServer() {
        val activity = holdTalk()
        Host.waitFor("the talk on the server with its note and signature") {
            val talks = server.table("toolbox_talks")
            // One talk that lists one note and one signature by id.
            talks.size() == 1 && talks[0].asJsonObject.let { it["notes"].asJsonArray.size() == 1 && it["signatures"].asJsonArray.size() == 1 }
        }
        val posted = server.table("toolbox_talks")[0].asJsonObject
        // Topic 1 is the seeded topic picked in holdTalk.
        assertEquals(1L, posted["topic"].asLong)
        assertEquals("Checked all ladders", server.table("toolbox_notes").map { it.asJsonObject }
            .single { it["id"] == posted["notes"].asJsonArray[0] }["text"].asString)
        assertEquals("Pat Field", server.table("signatures").map { it.asJsonObject }
            .single { it["id"] == posted["signatures"].asJsonArray[0] }["printed_name"].asString)
        assertTrue(activity.top() is ToolboxTalkListController)
    }

    @Test
    fun aHeldTalkShowsInTheListAndReopensWithItsNoteAndSignatureAndEmailsItsLink() {
        val activity = holdTalk()
        // Rows are found by their text, not by position.
        Host.waitFor("the talk in the list") { rowOrNull(activity, "Ladder Safety") != null }
        row(activity, "Ladder Safety").performClick()
        Host.waitFor("the talk reopened") { activity.top() is ToolboxTalkController }
        val view = activity.top().view!!
        Host.waitFor("its note") { views(view.findViewById(R.id.containerNotesToolbox)).any { it is TextView && it.text.contains("Checked all ladders") } }
        Host.waitFor("its signature") { view.findViewById<RecyclerView>(R.id.containerSignatures).adapter?.itemCount == 1 }
        view.findViewById<View>(R.id.btnSendEmail).performClick()
        // while the upload engine is still at work the screen warns first that not everything is synchronised
        if (Host.dialogMessages().isNotEmpty()) ShadowDialog.getLatestDialog().findViewById<View>(R.id.yesBtn).performClick()
        // the screen asked for the location permission when it opened; the e-mail comes after
        val email = generateSequence { shadowOf(activity).nextStartedActivity }.first { it.action != PackageManager.ACTION_REQUEST_PERMISSIONS }
        assertEquals(Intent.ACTION_SEND, email.action)
        Host.waitFor("the talk on the server") { server.table("toolbox_talks").size() == 1 }
        // The share link in the e-mail carries the talk's client_object_key.
        val key = server.table("toolbox_talks")[0].asJsonObject["client_object_key"].asString
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.contains("/share/toolbox/$key"))
        // the person leaves the talk
        activity.onBackPressed()
        Host.waitFor("back on the list") { activity.top() is ToolboxTalkListController }
    }

    @Test
    fun aTalkOnTheServerIsStoredWithItsSignatureAfterLoggingInAgain() {
        val activity = holdTalk()
        Host.waitFor("the talk on the server with its signature") {
            server.table("toolbox_talks").let { it.size() == 1 && it[0].asJsonObject["signatures"].asJsonArray.size() == 1 }
        }
        // logged out, the tables are emptied; logged in again, the first load fetches the talk with its signature
        activity.logInAgain()
        val db = Host.app.syncManager.db
        Host.waitFor("the talk stored with its signature") {
            // Project 1 is the seeded project; signatures are looked up by owner type and the
            // talk's local id, so that id must be set.
            db.getListBlocking(ToolboxTalk::class.java, ToolboxTalkTable.projectQuery(1)).singleOrNull()
                ?.let { db.getListBlocking(Signature::class.java, SignatureTable.ownerQuery(SignatureOwnerType.TOOLBOX_TALK, it._id!!)).size } == 1
        }
    }

    /** Hub > Toolbox talks > Create > the seeded topic, a note and one signature, Finished: the list of talks. */
    private fun holdTalk(): MainActivity {
        val activity = hub()
        // Rows match ignoring case, so the hub's heading is found in whatever case it is shown.
        row(activity, "TOOLBOX TALKS").findViewById<View>(R.id.btnCreate).performClick()
        Host.waitFor("the topics") { activity.top() is ToolboxTopicListController && rowOrNull(activity, "Ladder Safety") != null }
        row(activity, "Ladder Safety").performClick()
        Host.waitFor("the talk") { activity.top() is ToolboxTalkController }
        // a person reads the topic before taking notes: the screen has loaded the talk's stored notes (none yet) by then
        val read = System.currentTimeMillis() + 1_000
        Host.waitFor("the topic read") { System.currentTimeMillis() > read }
        val talk = activity.top().view!!
        assertEquals("Ladder Safety", talk.findViewById<TextView>(R.id.tvName).text.toString())

        talk.findViewById<View>(R.id.btnAddNoteToolbox).performClick()
        // The note row is added asynchronously; noteField stays null until it exists.
        Host.waitFor("the note row") { noteField(talk) != null }
        noteField(talk)!!.setText("Checked all ladders")
        sign(activity, "Pat Field")
        // Looked up again: after the signature screen the talk's view may be a new one.
        activity.top().view!!.findViewById<View>(R.id.btnFinished).performClick()
        Host.waitFor("the list of talks") { activity.top() is ToolboxTalkListController }
        return activity
    }

    /** Main menu > Projects > the seeded project: its hub. */
    private fun hub(): MainActivity = Host.mainMenu().apply {
        tile(MainMenuItemViewModel.PROJECTS)
        Host.waitFor("the project") { top() is ProjectListController && rowOrNull(this, "Riverside Tower") != null }
        row(this, "Riverside Tower").performClick()
        // Waits for the hub's rows to be bound, not only for the screen.
        Host.waitFor("the project hub") { top() is ProjectController && rowOrNull(this, "TOOLBOX TALKS") != null }
    }

    /** On the signature screen: types the name, signs and picks Done. */
    private fun sign(activity: MainActivity, name: String) {
        activity.top().view!!.findViewById<View>(R.id.btnAddSignature).performClick()
        Host.waitFor("the signature pad") { activity.top() is SignatureController }
        val view = activity.top().view!!
        view.findViewById<EditText>(R.id.etName).setText(name)
        val pad = view.findViewById<View>(R.id.signaturePad)
        // The touch coordinates below need a laid-out pad.
        Host.waitFor("the pad on screen") { pad.width > 0 }
        // the first stroke only closes the keyboard that typing the name left open; the second one draws
        repeat(2) {
            val t = SystemClock.uptimeMillis()
            // Down at x=10, moves at 40 and 80, up at 120, 50 ms apart; y is x/2, so 5 to 60.
            listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 40f, MotionEvent.ACTION_MOVE to 80f, MotionEvent.ACTION_UP to 120f)
                .forEachIndexed { i, (action, x) -> pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50L, action, x, x / 2, 0)) }
        }
        // the person allows the storage permission the signature file needs
        shadowOf(Host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Done on the signature screen's menu saves and returns to the talk.
        activity.menu(R.id.done)
        Host.waitFor("back on the talk") { activity.top() is ToolboxTalkController }
    }

    /**
     * The newest note is the last field; null until the row exists, so waits can poll it.
     */
    private fun noteField(talk: View): EditText? =
        (talk.findViewById<MultiTextContainer>(R.id.containerNotesToolbox)).let { views(it) }.filterIsInstance<EditText>().lastOrNull()

    /**
     * Lazy and depth first, the root included.
     */
    private fun views(root: View): Sequence<View> = sequence {
        yield(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) yieldAll(views(root.getChildAt(i)))
    }

    /** The row of a list on the top screen that shows the text. */
    private fun rowOrNull(activity: MainActivity, text: String): View? = activity.top().view?.let { views(it) }
        ?.filterIsInstance<RecyclerView>()?.flatMap { list -> (0 until list.childCount).map { list.getChildAt(it) } }
        ?.firstOrNull { row -> views(row).any { it is TextView && it.text.toString().equals(text, ignoreCase = true) } }

    /**
     * Fails the test when no row shows the text.
     */
    private fun row(activity: MainActivity, text: String): View = rowOrNull(activity, text)!!
}
