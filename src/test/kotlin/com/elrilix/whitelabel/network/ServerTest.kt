/*
 * Runs the network layer end to end against StubServer. Each test logs in through NetworkService,
 * then drives SyncManager's fetch, logout or upload path and checks both the local SQLite tables
 * and the server's tables. The fields are built in declaration order because each takes earlier
 * ones, from the database through AccountManager to SyncManager. SyncManager's work completes
 * asynchronously, so the tests wait with poll, which idles the Robolectric main looper, and with
 * waitFor, which asserts once polling ends.
 */
package com.elrilix.whitelabel.network

import android.app.Application
import android.preference.PreferenceManager
import com.elrilix.whitelabel.dagger.ConfigModule
import com.elrilix.whitelabel.dagger.DbModule
import com.elrilix.whitelabel.dagger.NetworkModule
import com.elrilix.whitelabel.db.AnswerTable
import com.elrilix.whitelabel.db.CabinetTable
import com.elrilix.whitelabel.db.CategoryTable
import com.elrilix.whitelabel.db.EmployeeTable
import com.elrilix.whitelabel.db.FileTable
import com.elrilix.whitelabel.db.FormTable
import com.elrilix.whitelabel.db.ImageTable
import com.elrilix.whitelabel.db.InternalUserTable
import com.elrilix.whitelabel.db.IssueTable
import com.elrilix.whitelabel.db.NewsTable
import com.elrilix.whitelabel.db.ObservationTable
import com.elrilix.whitelabel.db.ProcedureTable
import com.elrilix.whitelabel.db.ProcessFlowTable
import com.elrilix.whitelabel.db.ProjectTable
import com.elrilix.whitelabel.db.QuestionTable
import com.elrilix.whitelabel.db.ReportFieldTable
import com.elrilix.whitelabel.db.ReportTable
import com.elrilix.whitelabel.db.TableCompanion
import com.elrilix.whitelabel.db.Tables
import com.elrilix.whitelabel.db.ToolboxTopicTable
import com.elrilix.whitelabel.extensions.getBlocking
import com.elrilix.whitelabel.extensions.putBlocking
import com.elrilix.whitelabel.model.ISO8601Date
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.ImageOwnerType
import com.elrilix.whitelabel.model.Report
import com.elrilix.whitelabel.model.ReportField
import com.elrilix.whitelabel.util.AccountManager
import com.elrilix.whitelabel.util.FirebaseLogger
import com.elrilix.whitelabel.util.LogOutReason
import com.google.firebase.provider.FirebaseInitProvider
import com.pushtorefresh.storio.sqlite.queries.Query
import java.io.File
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import retrofit2.HttpException
import stubserver.StubServer

/** The app's network jobs against the stand-in server, with the objects joined as the Dagger modules join them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ServerTest {
    /**
     * JUnit creates a new ServerTest for every test method, so each test gets its own server,
     * which stop() ends afterwards.
     */
    private val server = StubServer.start(0)
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)
    private val dbModule = DbModule()
    private val dbOpenHelper = dbModule.provideDbOpenHelper(context, prefs)
    /**
     * DbModule derives openHelper from dbOpenHelper: the StorIO instance and SyncManager take
     * openHelper, while AccountManager takes dbOpenHelper itself.
     */
    private val openHelper = dbModule.provideSQLiteOpenHelper(dbOpenHelper)
    private val db = dbModule.provideSQLite(openHelper)
    private val accountManager = AccountManager(prefs, dbOpenHelper, db)   // AppModule.provideAccountManager
    private val networkModule = NetworkModule()
    private val gson = networkModule.provideGson()
    // NetworkModule.provideNetworkService with the stand-in's url and no FirebaseLoggingInterceptor
    private val service = NetworkService(context, server.url(), emptyList(), gson, accountManager)
    /**
     * Built last because it takes nearly every object above; provideSyncHelper gets the same db,
     * so sync bookkeeping and the tests' reads share one database.
     */
    private val syncManager = networkModule.provideSyncManager(context, db, openHelper, service, gson, prefs,
        accountManager, ConfigModule().provideConfig(context), FirebaseLogger(), networkModule.provideSyncHelper(db))

    init {
        // the manifest's FirebaseInitProvider, as on a phone (AuthInterceptor logs 400/401/403 to Crashlytics);
        // with Crashlytics collection and FCM auto-init off, nothing leaves for Google's hosts
        context.getSharedPreferences("com.google.firebase.crashlytics", 0).edit()
            .putBoolean("firebase_crashlytics_collection_enabled", false).commit()
        context.getSharedPreferences("com.google.firebase.messaging", 0).edit().putBoolean("auto_init", false).commit()
        // commit() writes synchronously, so both flags are stored before FirebaseInitProvider
        // starts here.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
    }

    @After
    fun stop() = server.stop()

    private fun logIn() {
        // getUser is given the token directly, so it does not depend on accountManager.token,
        // which is set only after the user.
        val token = service.getToken("demo", "demo1234").toBlocking().single().token
        accountManager.user = service.getUser(token).toBlocking().single()
        accountManager.token = token
    }

    /** Idles the main looper while background work goes on, until the condition holds (20 s or `seconds` at most). */
    private fun poll(seconds: Int = 20, condition: () -> Boolean) {
        // Polling ends when the condition holds or the deadline passes, without failing; callers
        // assert afterwards. Each round runs queued main-looper work, then sleeps 20 ms. For
        // example, seconds = 75 puts the deadline 75,000 ms ahead.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!condition() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        poll(condition = condition)
        // The condition is checked once more after polling, so a timeout fails with the given
        // message.
        assertTrue(what, condition())
    }

    /**
     * Counts all rows of the table with a StorIO numberOfResults query that has no where clause.
     */
    private fun count(table: TableCompanion): Int =
        db.get().numberOfResults().withQuery(Query.builder().table(table.TABLE_NAME).build()).prepare().executeAsBlocking()

    @Test
    fun logsInAndReadsMeAndAWrongPasswordFails() {
        logIn()
        assertTrue(accountManager.hasUser)
        val me = accountManager.user!!
        assertEquals("demo", me.username)
        assertEquals(1L, me.client!!.id)
        assertEquals("Demo Construction Co.", me.client!!.company!!.name)

        val error = runCatching { service.getToken("demo", "wrong").toBlocking().single() }.exceptionOrNull()
        assertEquals(400, (error as HttpException).code())
    }

    @Test
    fun theFirstFetchPagesThroughNextAndFillsTheTablesAndAnUnknownTokenLogsOut() {
        server.maxPageSize(2)   // users/ holds 3 rows: two pages
        logIn()
        // The fetches finish asynchronously; the wait below watches both fetchesPending and the
        // table counts.
        syncManager.fetchData()
        val fetched = syncManager.fetchDataManager
        // the seed, as the app's first fetch may see it (answers: demo's two and the one assigned to demo; issues: its open issue)
        val seed = mapOf(ProjectTable to 1, FormTable to 1, CategoryTable to 1, QuestionTable to 3, InternalUserTable to 3,
            EmployeeTable to 1, ToolboxTopicTable to 1, NewsTable to 1, CabinetTable to 1, FileTable to 1, ProcedureTable to 1,
            ProcessFlowTable to 1, ObservationTable to 3, AnswerTable to 3, IssueTable to 1)
        val expected = seed.map { it.key.TABLE_NAME to it.value }
        fun counts() = seed.map { it.key.TABLE_NAME to count(it.key) }
        // Both conditions must hold, so matching counts reached while a fetch is still pending do
        // not end the wait.
        poll { !fetched.fetchesPending.value && counts() == expected }
        assertEquals(expected, counts())
        // An empty set means no fetch reported an error.
        assertEquals(setOf<Any>(), fetched.fetchesWithErrors.value)

        // a request with a token the server does not know
        val reasons = mutableListOf<LogOutReason>()
        accountManager.logoutListener.subscribe { reasons.add(it) }
        // An unknown token, so the server refuses the next request and the app is expected to log
        // out with reason FORCED.
        accountManager.token = "unknown"
        syncManager.fetchIssues(force = true)   // forced: the fetch just ran
        waitFor("the forced logout") { reasons.isNotEmpty() }
        // waitFor already ensured at least one reason; all() accepts several logout events, as
        // long as each one is FORCED.
        assertTrue(reasons.all { it == LogOutReason.FORCED })
        assertFalse(accountManager.hasUser)
        // A forced logout must leave every table in Tables.ALL_TABLES empty; the table name is the
        // failure message.
        for (table in Tables.ALL_TABLES) assertEquals(table.TABLE_NAME, 0, count(table))
    }

    @Test
    fun aDirtyReportWithAFieldAndAnImageIsPostedAndHeldByTheServer() {
        logIn()
        val now = System.currentTimeMillis()
        val key = UUID.randomUUID().toString()
        // The random client_object_key is used afterwards to find this report among the server's
        // rows.
        val report = Report(null, null, now, ISO8601Date(now), null, 1, 1, 1, key, applicationId = 1)
        // Each local _id is stored back on its object because the field points at the report's _id
        // and the image at the field's.
        report._id = db.putBlocking(report).insertedId()
        val field = ReportField(null, null, now, report._id, null, null, 105, 0, null, null, null, null, chosenAnswer = null)
        field._id = db.putBlocking(field).insertedId()
        // A small file in the cache dir gives the image a real file to upload; its absolute path
        // becomes the image's filename.
        val photo = File(context.cacheDir, "photo.jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -39)) }
        val image = Image(null, null, now, true, null, null, field._id, ImageOwnerType.REPORT_FIELD, null, null, null, null,
            null, null, filename = photo.absolutePath)
        image._id = db.putBlocking(image).insertedId()

        // Uploads keep running until stop(), which is why stop() sits in finally and runs even
        // when the wait's assertion fails.
        syncManager.manageDirtyUploads()
        try {
            fun rows() = listOf(db.getBlocking(Report::class.java, ReportTable.idQuery(report._id!!))!!,
                db.getBlocking(ReportField::class.java, ReportFieldTable.idQuery(field._id!!))!!,
                db.getBlocking(Image::class.java, ImageTable.idQuery(image._id!!))!!)
            // a field whose image is done while the report's post still holds the field waits for the next
            // check of the dirty rows, which manageDirtyUploads makes every 60 s
            poll(75) { rows().all { it.id != null && it.dirtyAt == null } }
            // The message includes the rows as read at that moment, to show which one stayed
            // unposted or dirty.
            assertTrue("report, field and image posted and clean: ${rows()}", rows().all { it.id != null && it.dirtyAt == null })
        } finally {
            syncManager.stop()
        }
        val posted = db.getBlocking(Report::class.java, ReportTable.idQuery(report._id!!))!!
        val rows = server.table("reports").map { it.asJsonObject }.filter { it["client_object_key"].asString == key }
        assertEquals(1, rows.size)
        assertEquals(posted.id, rows[0]["id"].asLong)
        assertEquals(1L, rows[0]["form"].asLong)
        val postedImage = db.getBlocking(Image::class.java, ImageTable.idQuery(image._id!!))!!
        // the field's row the report points at (a second POST of the same field can race it: PostDataManager.updateReportFields keeps no server id for a field that changed while it was posted)
        val fieldRow = server.table("report_fields").map { it.asJsonObject }.last { it["report"].asLong == posted.id }
        assertEquals(105L, fieldRow["field"].asLong)
        // The field's photos list must hold the server id the image row received, which links the
        // three uploads.
        assertEquals(listOf(postedImage.id), fieldRow["photos"].asJsonArray.map { it.asLong })
        // Exactly one upload row means the image file was sent once, even when the field itself
        // was posted twice.
        assertEquals(1, server.table("image_upload").size())
    }
}
