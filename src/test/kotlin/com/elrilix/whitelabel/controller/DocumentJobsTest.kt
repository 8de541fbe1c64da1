/*
 * Checks the project hub's document rows: procedures, process flows and the file cabinet must list
 * their seeded files, and a tap must download the PDF and open it. projectHub resets storage and
 * the downloader singleton, logs into the main menu and taps a hub row. assertOpensTheServedPdf
 * then acts as the system download manager: it takes the one recorded request, writes the server's
 * bytes to its destination, marks it successful and broadcasts completion. After that, the app
 * must start a VIEW intent whose content URI yields exactly those bytes. HostDownloadManager
 * replaces Robolectric's shadow so that the app's cursor checks can run.
 */
package com.elrilix.whitelabel.controller

import android.Manifest
import android.app.DownloadManager
import android.content.Intent
import android.database.Cursor
import android.database.CursorWrapper
import android.os.Environment
import com.elrilix.whitelabel.Host
import com.elrilix.whitelabel.Host.tap
import com.elrilix.whitelabel.Host.tile
import com.elrilix.whitelabel.Host.top
import com.elrilix.whitelabel.MainActivity
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.util.RxDownloader
import com.elrilix.whitelabel.viewmodel.MainMenuItemViewModel
import java.io.File
import java.net.URL
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowEnvironment
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DocumentJobsTest.HostDownloadManager::class])
class DocumentJobsTest {
    private val server = Host.startServer()

    @After
    fun stop() = server.stop()

    @Test
    fun theSeededProcedureListsAndATapOpensItsPdf() {
        val activity = projectHub("PROCEDURES")
        Host.waitFor("the procedure list") { activity.top() is FileListController<*> }
        activity.tap("working_at_height")
        activity.assertOpensTheServedPdf()
    }

    @Test
    fun theSeededProcessFlowListsAndATapOpensItsPdf() {
        val activity = projectHub("PROCESS FLOWS")
        Host.waitFor("the process flow list") { activity.top() is FileListController<*> }
        activity.tap("incident_reporting")
        activity.assertOpensTheServedPdf()
    }

    @Test
    fun theSeededCabinetFileListsAndATapOpensItsPdf() {
        val activity = projectHub("FILE CABINET")
        Host.waitFor("the cabinet list") { activity.top() is FolderListController }
        activity.tap("Site Documents")
        Host.waitFor("the cabinet's files") { activity.top() is FolderFileListController<*> }
        activity.tap("Site Safety Plan")
        activity.assertOpensTheServedPdf()
        // tapped again, the file it saved is opened, not downloaded anew
        activity.tap("Site Safety Plan")
        assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(activity).nextStartedActivity?.action)
        // requestCount counts every enqueue since the test began, so 1 here means the second tap
        // enqueued nothing.
        assertEquals(1, Shadows.shadowOf(activity.getSystemService(DownloadManager::class.java)).requestCount)
    }

    private fun projectHub(row: String): MainActivity {
        // a device has one external storage: its public Download dir is the one under getExternalStorageDirectory()
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath())
        // RxDownloader is a static singleton holding the first run's context (and its receiver): a fresh process has none
        RxDownloader::class.java.getDeclaredField("downloader").apply { isAccessible = true }.set(null, null)
        val activity = Host.mainMenu()
        Shadows.shadowOf(Host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.tile(MainMenuItemViewModel.PROJECTS)
        activity.tap("Riverside Tower")
        Host.waitFor("the project hub") { activity.top() is ProjectController }
        activity.tap(row)
        return activity
    }

    /** The host's DownloadManager fetches the request's URI from the server into its destination and broadcasts the
     *  completion; the app then shows the file: its content URI must hold the bytes the server serves. */
    private fun MainActivity.assertOpensTheServedPdf() {
        val downloads = Shadows.shadowOf(getSystemService(DownloadManager::class.java))
        Host.waitFor("a download") { downloads.requestCount == 1 }
        val request = Shadow.extract<ShadowDownloadManager.ShadowRequest>(downloads.getRequest(0))
        // Robolectric's DownloadManager shadow only records requests, so the file is fetched from
        // the request URL here and written where the app asked, with missing parent dirs created
        // first.
        File(request.destination.path!!).apply { parentFile!!.mkdirs() }.writeBytes(URL(request.uri.toString()).readBytes())
        request.status = DownloadManager.STATUS_SUCCESSFUL
        // The completion broadcast carries the request's id so the app can match it to the
        // download it enqueued.
        Host.app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, request.id))
        var view: Intent? = null
        // nextStartedActivity removes the intent it returns, so the first non-null one is kept
        // across polls instead of being lost on the next call.
        Host.waitFor("the PDF viewer asked for") { view = view ?: Shadows.shadowOf(this).nextStartedActivity; view != null }
        assertEquals(Intent.ACTION_VIEW, view!!.action)
        // Only the scheme and authority are compared: the path names a file the app chose for
        // itself.
        assertEquals("content://com.capitalconstructionsoltuions.zurichsafety.provider", "${view!!.data!!.scheme}://${view!!.data!!.authority}")
        assertArrayEquals(StubServer::class.java.getResourceAsStream("/stubserver/sample.pdf")!!.readBytes(),
            contentResolver.openInputStream(view!!.data!!)!!.readBytes())
    }

    /** The device's download cursor answers isNull for its columns (Robolectric's throws). */
    @Implements(DownloadManager::class)
    class HostDownloadManager : ShadowDownloadManager() {
        @Implementation
        override fun query(query: DownloadManager.Query): Cursor =
            object : CursorWrapper(super.query(query)) { override fun isNull(columnIndex: Int) = getString(columnIndex) == null }
    }
}
