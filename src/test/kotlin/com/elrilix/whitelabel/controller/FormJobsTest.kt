/*
 * Drives the mobile-form flow end to end against the stub server. It opens the seeded project's
 * hub, fills in the Daily Site Report (text, a date, a choice, a photo, a file and a signature),
 * finishes it online and offline, reopens, copies and emails it, and gets its media back after
 * logging in again. The private MainActivity extensions work on the top controller's RecyclerView:
 * rows() lays it out at phone size so its rows exist, row() finds one by title, and touch() marks
 * it as the row being edited before type, pickDate, choose, addPhoto, addFile or sign acts on its
 * widgets. Server report_fields rows are checked by field id: 102 name, 103 date, 104 weather, 105
 * photos, 106 signature, 107 workers, 108 file.
 */
package com.elrilix.whitelabel.controller

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Spinner
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.elrilix.whitelabel.Host
import com.elrilix.whitelabel.Host.logInAgain
import com.elrilix.whitelabel.Host.menu
import com.elrilix.whitelabel.Host.tap
import com.elrilix.whitelabel.Host.texts
import com.elrilix.whitelabel.Host.tile
import com.elrilix.whitelabel.Host.top
import com.elrilix.whitelabel.MainActivity
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.offline_sync.OfflineSyncController
import com.elrilix.whitelabel.db.ImageTable
import com.elrilix.whitelabel.db.ReportFieldTable
import com.elrilix.whitelabel.extensions.getListBlocking
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.ImageOwnerType
import com.elrilix.whitelabel.model.ReportField
import com.elrilix.whitelabel.viewmodel.MainMenuItemViewModel
import com.google.gson.JsonObject
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class FormJobsTest {
    private var server: StubServer = Host.startServer()

    /** A row whose upload failed, or that changed while its POST ran, goes again at the engine's next look at the dirty rows (every 60 s). */
    private val engineLook = 75

    @After
    fun stop() = server.stop()

    @Test
    fun theSeededProjectOpensItsHubWithTheRowsTheFlagsAllow() {
        val activity = Host.mainMenu()
        activity.tile(MainMenuItemViewModel.PROJECTS)
        Host.waitFor("the project list") { activity.top() is ProjectListController && activity.texts().contains("Riverside Tower") }
        activity.top().view!!.findViewById<EditText>(R.id.etSearch).setText("xyz")
        Host.waitFor("the search hides it") { !activity.texts().contains("Riverside Tower") }
        activity.top().view!!.findViewById<EditText>(R.id.etSearch).setText("river")
        Host.waitFor("the search keeps it") { activity.texts().contains("Riverside Tower") }
        activity.tap("Riverside Tower")
        Host.waitFor("the project hub") { activity.top() is ProjectController && activity.texts().isNotEmpty() }
        // Create and Edit are the buttons inside the rows; once they are filtered out, the row
        // titles remain in their on-screen order.
        assertEquals(listOf("OBSERVATIONS", "MOBILE FORMS", "TOOLBOX TALKS", "PROCEDURES", "PROCESS FLOWS", "FILE CABINET"),
            activity.texts().filter { it != "Create" && it != "Edit" })
    }

    @Test
    fun aFilledInFormWithAPhotoAndASignatureReachesTheServer() {
        val activity = openNewForm()
        activity.tap("Site details")
        activity.type("Supervisor name", "Sam Site")
        activity.pickDate("Inspection date", 2026, 10, 3)
        activity.choose("Weather", "Rainy")
        activity.type("Workers on site", "12")
        activity.addPhoto("Site photos")
        activity.sign("Supervisor signature", "Sam Site")
        // the form's rows are bound again after the signature pad: the chosen option still shows
        assertEquals("Rainy", activity.row("Weather").findViewById<Spinner>(R.id.spinner).selectedItem.toString())
        activity.press(R.id.btnFinished)
        Host.waitFor("the report list") { activity.top() is ReportListController }
        // Re-reads the table on each call and keys each row by its field id; if a field has
        // several rows, associateBy keeps the last.
        val fields = { server.table("report_fields").map { it.asJsonObject }.associateBy { it["field"].asLong } }
        Host.waitFor("the report, its fields, the photo and the signature on the server") {
            // The photo and the signature image make two image uploads, and the fields must
            // reference one photo (105) and one signature (106).
            server.table("reports").size() == 1 && server.table("image_upload").size() == 2 && server.table("signatures").size() == 1 &&
                fields()[105]?.get("photos")?.asJsonArray?.size() == 1 && fields()[106]?.get("signatures")?.asJsonArray?.size() == 1
        }
        assertEquals("Sam Site", fields()[102]!!["text"].asString)
        // The picker's month is zero-based, so pickDate(2026, 10, 3) is stored as 11/3/2026.
        assertEquals("11/3/2026", fields()[103]!!["date"].asString)
        // The weather field holds the server id of the option chosen as Rainy.
        assertEquals(1002L, fields()[104]!!["chosen_answer"].asLong)
        assertEquals("12", fields()[107]!!["text"].asString)
    }

    @Test
    fun aFormFinishedOfflineListsInTheSyncManagerUntilTheUploadRuns() {
        val activity = openNewForm()
        // The server stops after the form is open, so the form is already loaded but the finished
        // report cannot upload.
        server.stop()
        activity.tap("Site details")
        activity.type("Supervisor name", "Sam Site")
        activity.press(R.id.btnFinished)
        Host.waitFor("the report list") { activity.top() is ReportListController }
        // Home from the report list leads to the offline sync screen, which must list the unsent
        // report.
        activity.menu(android.R.id.home)
        // The synched icon of the single row becomes visible once the report has reached the
        // server.
        val synced = { activity.rows().single().findViewById<View>(R.id.imvSynched).visibility == View.VISIBLE }
        Host.waitFor("the report waiting in the sync manager") { activity.top() is OfflineSyncController && activity.rows().size == 1 && !synced() }
        server = server.restart()
        // the upload engine looks at the dirty rows again every 60 s
        val end = System.currentTimeMillis() + 75_000
        // Polls for up to 75 s, idling the main looper so the row is rebound once the retried
        // upload lands.
        while (!synced() && System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }
        assertEquals(1, server.table("reports").size())
        assertTrue(synced())
    }

    @Test
    fun anEmptyRequiredFieldBlocksFinishedWithItsMessage() {
        val activity = openNewForm()
        activity.tap("Site details")
        activity.type("Workers on site", "12")
        activity.press(R.id.btnFinished)
        Host.waitFor("the required-fields message") { Host.dialogMessages().contains("All required fields must be filled out before saving.") }
        assertTrue(activity.top() is FormController)
        // The empty required field still shows its star-prefixed title.
        assertTrue(activity.texts().contains("*Supervisor name"))
    }

    @Test
    fun aSubmittedReportListsReopensWithItsValuesAndEmailsItsLink() {
        val activity = submitReport()
        activity.openReports()
        // The row's progress indicator must be hidden, and the server row flagged synchronised,
        // before the report is opened.
        val progress = { activity.rows().single().findViewById<View>(R.id.progress).visibility }
        Host.waitFor("the report listed, synchronised here and on the server") {
            activity.texts().contains("Daily Site Report") && progress() != View.VISIBLE && server.table("reports")[0].asJsonObject["synchronised"].asBoolean
        }
        activity.tap("Daily Site Report")
        Host.waitFor("the report reopened") { activity.top() is FormController }
        activity.tap("Site details")
        assertEquals("Sam Site", activity.row("Supervisor name").findViewById<EditText>(R.id.editText).text.toString())
        assertEquals("12", activity.row("Workers on site").findViewById<EditText>(R.id.editText).text.toString())
        assertEquals(1, activity.row("Site photos").findViewById<RecyclerView>(R.id.container).adapter!!.itemCount)
        activity.press(R.id.btnEmail)
        // The email text must link to the report by the client_object_key stored on the server.
        val key = server.table("reports")[0].asJsonObject["client_object_key"].asString
        val email = Shadows.shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, email.action)
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.contains("/share/report/$key"))
    }

    @Test
    fun aCopiedReportReachesTheServerWithTheSameValuesPhotoAndFile() {
        val activity = submitReport { addFile("Method statement") }
        // The file reaches file_upload separately from the report fields, so this waits up to one
        // engine pass.
        Host.waitFor("the file on the server", seconds = engineLook) { server.table("file_upload").size() == 1 }
        activity.openReports()
        activity.rows().single().findViewById<View>(R.id.ivCopy).performClick()
        // Confirms the copy dialog.
        Host.dialogView(R.id.yesBtn).performClick()
        Host.waitFor("the copy opened") { activity.top() is FormController }
        activity.press(R.id.btnFinished)
        // each report's rows per field: a field can reach the server twice (PostDataManager.updateReportFields keeps no server id for a field that changed while it was posted)
        val reports = { server.table("report_fields").map { it.asJsonObject }.groupBy { it["report"].asLong }.values.map { rows -> rows.groupBy { it["field"].asLong } } }
        // For one field's rows, returns the id inside the last media array that holds exactly one
        // entry, or null when none does.
        val media = { rows: List<JsonObject>?, kind: String -> rows.orEmpty().map { it[kind].asJsonArray }.lastOrNull { it.size() == 1 }?.get(0)?.asLong }
        Host.waitFor("a second report with the same values, a photo and the file copied on the server", seconds = engineLook) {
            reports().size == 2 && reports().all { media(it[105], "photos") != null && media(it[108], "files") != null }
        }
        assertEquals(listOf("Sam Site", "Sam Site"), reports().map { it[102]!!.last()["text"].asString })
        assertEquals(listOf("12", "12"), reports().map { it[107]!!.last()["text"].asString })
        // Two distinct photo ids: the copy's photo is uploaded as its own image rather than
        // reusing the original's id.
        assertEquals(2, reports().map { media(it[105], "photos") }.distinct().size)
        val files = server.table("file_upload").map { it.asJsonObject }
        // Each report points at its own file_upload row, in the order those rows were stored.
        assertEquals(files.map { it["id"].asLong }, reports().map { media(it[108], "files") })
        assertEquals("the second file is the server's copy of the first", 1, files.map { it["file"].asString + it["name"].asString }.distinct().size)
    }

    @Test
    fun aReportsPhotoOnTheServerIsStoredAgainAfterLoggingInAgain() {
        val activity = submitReport()
        // logged out, the tables are emptied; logged in again, the first load fetches the report's fields with their media
        activity.logInAgain()
        val db = Host.app.syncManager.db
        Host.waitFor("the photo field stored with its photo") {
            // Reads the local rows of field 105, then the images owned by those report-field rows.
            val fields = db.getListBlocking(ReportField::class.java, ReportFieldTable.reportFieldQueryWithFieldId(listOf(105L)))
            fields.isNotEmpty() && db.getListBlocking(Image::class.java, ImageTable.ownersQuery(ImageOwnerType.REPORT_FIELD, fields.map { it._id!! })).size == 1
        }
    }

    /** Fills in and finishes a report (a name, a number and a photo), and waits for the server to hold it. */
    private fun submitReport(more: MainActivity.() -> Unit = {}): MainActivity = openNewForm().apply {
        tap("Site details")
        type("Supervisor name", "Sam Site")
        type("Workers on site", "12")
        addPhoto("Site photos")
        more()
        press(R.id.btnFinished)
        // Waits up to engineLook seconds because the photo may be attached to the field only on a
        // later engine pass.
        Host.waitFor("the report with its photo on the server", seconds = engineLook) {
            server.table("report_fields").map { it.asJsonObject }.any { it["field"].asLong == 105L && it["photos"].asJsonArray.size() == 1 }
        }
    }

    /** From the report list the form left for: back to the project hub, then Mobile forms > Edit. */
    private fun MainActivity.openReports() {
        Host.waitFor("the report list") { top() is ReportListController }
        // Back from the report list returns to the project hub.
        onBackPressed()
        Host.waitFor("the project hub") { top() is ProjectController }
        // Edit on the Mobile forms row opens the list of existing reports, which must hold exactly
        // the one report.
        row("MOBILE FORMS").findViewById<View>(R.id.btnEdit).performClick()
        Host.waitFor("the report list") { top() is ReportListController && rows().size == 1 }
    }

    private fun openNewForm(): MainActivity = Host.mainMenu().apply {
        tile(MainMenuItemViewModel.PROJECTS)
        tap("Riverside Tower")
        Host.waitFor("the project hub") { top() is ProjectController }
        tap("MOBILE FORMS")
        row("MOBILE FORMS").findViewById<View>(R.id.btnCreate).performClick()
        Host.waitFor("the form list") { top() is FormListController }
        tap("Daily Site Report")
        Host.waitFor("the form") { top() is FormController }
        // Permissions are granted once the form is open, before any photo, file or signature is
        // added.
        Shadows.shadowOf(Host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    }

    /** The row of the top screen's list that shows the text (a required field's title shows with a star). */
    private fun MainActivity.row(title: String): View {
        // Waits first, since a row may appear only after binding; first below then returns the
        // earliest match in list order.
        Host.waitFor("a row \"$title\"") { rows().any { texts(it).contains(title) || texts(it).contains("*$title") } }
        return rows().first { texts(it).contains(title) || texts(it).contains("*$title") }
    }

    /** Puts a finger on the row (the form notes which row is being edited, and saves the one before). */
    private fun MainActivity.touch(title: String): View {
        row(title).let {
            // A DOWN and an UP at (1, 1) reach the row's touch handling as a tap would.
            it.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
            it.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        }
        ShadowLooper.idleMainLooper()
        // The row is looked up again after idling, because the touch can rebind the list and
        // replace the row's view.
        return row(title)
    }

    private fun MainActivity.type(title: String, text: String) {
        touch(title).findViewById<EditText>(R.id.editText).setText(text)
        // Idling lets the text change reach the form before the next step.
        ShadowLooper.idleMainLooper()
    }

    private fun MainActivity.pickDate(title: String, year: Int, month: Int, day: Int) {
        touch(title).findViewById<View>(R.id.textView).performClick()
        ShadowLooper.idleMainLooper()
        // The date picker is shown as a fragment tagged "date"; the cast fails if another fragment
        // holds that tag.
        val picker = supportFragmentManager.findFragmentByTag("date") as DatePickerDialog
        // Sets the day in the picker, then OK commits it as a user's choice would.
        picker.onDayOfMonthSelected(year, month, day)
        picker.dialog!!.findViewById<View>(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun MainActivity.choose(title: String, option: String) {
        val spinner = touch(title).findViewById<Spinner>(R.id.spinner)
        spinner.performClick()
        // Takes the index of the first adapter item whose text equals option; first throws if none
        // matches, and false skips the selection animation.
        spinner.setSelection((0 until spinner.adapter.count).first { spinner.adapter.getItem(it).toString() == option }, false)
        rows() // the next layout tells the listener
        ShadowLooper.idleMainLooper()
    }

    /** Adds a photo from the gallery: the picker hands back a picture file this run made. */
    private fun MainActivity.addPhoto(title: String) {
        touch(title).findViewById<View>(R.id.btnAdd).performClick()
        ShadowLooper.idleMainLooper()
        // Picks the gallery option in the add-photo dialog, which starts a picker activity for a
        // result.
        Host.dialogView(R.id.optionGalleryTv).performClick()
        val picked = File(filesDir, "picked.jpg").apply {
            // A 40×30 bitmap compressed to JPEG at quality 90 gives a real image file to hand
            // back.
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        // The result answers the intent the app started for a result, with the file's URI as data.
        Shadows.shadowOf(this).receiveResult(Shadows.shadowOf(this).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(picked)))
        Host.waitFor("the photo in the form") { row(title).findViewById<RecyclerView>(R.id.container).adapter!!.itemCount > 0 }
    }

    /** Attaches a file through the system's file picker: it hands back a content URI of a file this run made. */
    private fun MainActivity.addFile(title: String) {
        Shadows.shadowOf(Host.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        touch(title).findViewById<View>(R.id.btnAdd).performClick()
        val authority = "com.capitalconstructionsoltuions.zurichsafety.provider"
        // Registers a FileProvider under the app's authority with URI grants, so getUriForFile
        // below resolves and the app can read the content URI.
        Robolectric.buildContentProvider(FileProvider::class.java).create(ProviderInfo().apply { this.authority = authority; grantUriPermissions = true })
        // The text begins with a PDF header line, so the attachment is named and headed like a
        // PDF.
        val picked = File(cacheDir, "method.pdf").apply { writeText("%PDF-1.4 method statement") }
        Shadows.shadowOf(this).receiveResult(Shadows.shadowOf(this).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(FileProvider.getUriForFile(this, authority, picked)))
        Host.waitFor("the file in the form") { row(title).findViewById<RecyclerView>(R.id.container).adapter!!.itemCount > 0 }
    }

    /** Signs with a finger on the pad, names the signer and presses Done. */
    private fun MainActivity.sign(title: String, name: String) {
        touch(title).findViewById<View>(R.id.btnAdd).performClick()
        Host.waitFor("the signature pad") { top() is SignatureController }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the pad slides in while the finger gets ready
        val view = top().view!!
        view.findViewById<EditText>(R.id.etName).setText(name)
        val pad = view.findViewById<View>(R.id.signaturePad)
        // Measured and laid out at 800×400 so the strokes' coordinates fall inside the pad.
        pad.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        pad.layout(0, 0, 800, 400)
        var time = 0L
        // the first tap only closes the keyboard the name was typed with, then the finger signs
        view.findViewById<EditText>(R.id.etName).let { it.requestFocus(); (it.context.getSystemService(InputMethodManager::class.java)).showSoftInput(it, 0) }
        listOf(MotionEvent.ACTION_DOWN to 50f, MotionEvent.ACTION_UP to 50f, MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_UP to 400f)
            .forEach { (action, x) -> pad.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, x / 2, 0)); time += 50 }
        // Done on the signature screen leads back to the form, which the wait confirms.
        menu(R.id.done)
        Host.waitFor("back on the form") { top() is FormController }
    }

    private fun MainActivity.press(id: Int) {
        // Buttons such as Finished and Email sit inside list rows, so the first row holding the id
        // is clicked; first throws if no row has it.
        rows().first { it.findViewById<View>(id) != null }.findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    /** The texts shown in the top screen's list rows, laid out as on a phone. */
    private fun MainActivity.texts(): List<String> = rows().flatMap { texts(it) }

    private fun MainActivity.rows(): List<View> {
        val list = top().view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // A 1080×5000 exact size lets the list lay out many rows at once; rows beyond that height
        // are not children and are not returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 5000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }
}
