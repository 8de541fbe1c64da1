/*
 * Drives the app's background entry points against the server from Host.startServer: a new FCM
 * token, an incoming push message, the JobScheduler job scheduled when the activity stops, and
 * dirty answers posted after every screen is gone. Host.mainMenu brings the app to its main menu
 * first. Host.waitFor then polls until the server's tables or the local database show the result.
 * The post helper writes to the server directly over HTTP, acting as another user's phone.
 */
package com.elrilix.whitelabel.service

import android.app.Instrumentation
import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.os.Bundle
import com.elrilix.whitelabel.Host
import com.elrilix.whitelabel.Host.top
import com.elrilix.whitelabel.MainActivity
import com.elrilix.whitelabel.controller.AssignedIssueController
import com.elrilix.whitelabel.controller.OpenIssuesController
import com.elrilix.whitelabel.db.AnswerTable
import com.elrilix.whitelabel.db.ImageTable
import com.elrilix.whitelabel.db.DbMetadataHelper
import com.elrilix.whitelabel.extensions.getBlocking
import com.elrilix.whitelabel.extensions.getListBlocking
import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.ISO8601Date
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.ImageOwnerType
import com.elrilix.whitelabel.viewmodel.MainActivityViewModel
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class BackgroundJobsTest {
    /**
     * JUnit makes a fresh instance for each test, so every test gets its own server, which stop()
     * ends.
     */
    private val server = Host.startServer()

    @After
    fun stop() = server.stop()

    @Test
    fun aNewTokenReachesTheServerAsADevice() {
        Host.mainMenu()
        // The service is created directly rather than by FCM; the token must reach the server's
        // gcm_devices table as a registration_id.
        Robolectric.buildService(CCSFirebaseMessagingService::class.java).create().get().onNewToken("fcm-token-19")
        Host.waitFor("the device on the server") {
            server.table("gcm_devices").any { it.asJsonObject["registration_id"].asString == "fcm-token-19" }
        }
    }

    @Test
    fun anIssuePushShowsANotificationWhoseTapOpensTheOpenIssuesScreen() {
        Host.mainMenu()
        // from and google.message_id make up a RemoteMessage as FCM delivers it; answer_type and
        // answer_id name the issue the notification's tap is to open.
        val message = RemoteMessage(Bundle().apply {
            putString("from", "1234567890")
            putString("google.message_id", "0:19")
            putString("answer_type", "pr")
            putString("answer_id", "1")
            putString("notificationTitle", "Issue assigned to you")
            putString("notificationBody", "Scaffolding needs attention")
        })
        Robolectric.buildService(CCSFirebaseMessagingService::class.java).create().get().onMessageReceived(message)
        // single() fails unless exactly one notification was posted.
        val notification = shadowOf(Host.app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Issue assigned to you", notification.extras.getString(Notification.EXTRA_TITLE))
        // Starts the activity with the intent held by the notification's PendingIntent, as a tap
        // would.
        val tapped = Robolectric.buildActivity(MainActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup().get()
        // the open issues screen opens the tapped issue at once
        Host.waitFor("the issue opened") { tapped.top() is AssignedIssueController }
        // The open issues screen must sit directly under the opened issue in the back stack, so
        // going back returns to the list.
        assertTrue(tapped.router.backstack[1].controller() is OpenIssuesController)
    }

    @Test
    fun theJobScheduledWhenTheActivityStopsFetchesANewAssignedAnswer() {
        val activity = Host.mainMenu()
        // Stopping the activity schedules the job with id 0; the test then checks it and runs the
        // job by hand rather than waiting for the scheduler.
        Instrumentation().callActivityOnStop(activity)
        val job = Host.app.getSystemService(JobScheduler::class.java).allPendingJobs.single { it.id == 0 }
        assertEquals(BackgroundSynchJob::class.java.name, job.service.className)
        // Waits for the foreground fetch to end, so the issue created next can only arrive through
        // the job.
        Host.waitFor("the foreground fetch over") { Host.app.syncManager.fetchDataManager.fetchesInProgress.value.isEmpty() }
        val answerId = assignNewIssueToDemo()
        Thread.sleep(1_100)   // the job runs 40-60 s later: past the minimum interval between fetches
        Robolectric.buildService(BackgroundSynchJob::class.java).create().get().onStartJob(null)
        val db = Host.app.syncManager.db
        // Passes once the answer is stored locally under its server id and exactly one image is
        // owned by it; while the answer is missing, ?.let yields null, not 1.
        Host.waitFor("the new assigned answer in the app with its photo") {
            db.getBlocking(Answer::class.java, AnswerTable.externalIdQuery(answerId))
                ?.let { db.getListBlocking(Image::class.java, ImageTable.ownerQuery(ImageOwnerType.ANSWER, it._id!!)).size } == 1
        }
    }

    @Test
    fun aDirtyAnswerIsPostedByTheEngineWithoutAnyScreenOpen() {
        val dbMetadata = leaveTheApp()
        // Put through the app's own DbMetadataHelper, so the changed party_observed gets metadata
        // and the fresh dirtyAt marks the row for upload.
        dbMetadata.putBlocking(demosAnswer().copy(partyObserved = "Beta Cranes", dirtyAt = System.currentTimeMillis()))
        Host.waitFor("the change on the server") { serverAnswer11()["party_observed"].asString == "Beta Cranes" }
    }

    @Test
    fun a409LeadsToServerTimeAndTheRowsTimesShiftedByTheOffset() {
        val dbMetadata = leaveTheApp()
        val prefs = Host.app.syncManager.sharedPrefs
        // 3,600,000 ms is one hour; the post is then expected to meet a 409 that leads the app to
        // take the server's time.
        prefs.edit().putLong("Device.time.offset", 3_600_000).commit()   // a clock an hour ahead of the server
        dbMetadata.putBlocking(demosAnswer().copy(partyObserved = "Beta Cranes", dirtyAt = System.currentTimeMillis()))
        Host.waitFor("the change on the server") { serverAnswer11()["party_observed"].asString == "Beta Cranes" }
        // The stored offset must end within a minute of zero; the default of 3,600,000 makes the
        // check fail if the key was removed.
        assertTrue(Math.abs(prefs.getLong("Device.time.offset", 3_600_000)) < 60_000)
        // The server's last_updated for party_observed must be near the real time, so the row's
        // time was shifted by the offset rather than sent an hour ahead.
        val stamped = ISO8601Date.parseMetadata(serverAnswer11()["fieldmeta"].asJsonObject["party_observed"].asJsonObject["last_updated"].asString)
        assertTrue(Math.abs(stamped - System.currentTimeMillis()) < 60_000)
    }

    /** Logs in, then the user leaves the app: no screen is left; returns the app's DbMetadataHelper. */
    private fun leaveTheApp(): DbMetadataHelper {
        val activity = Host.mainMenu()
        Instrumentation().callActivityOnStop(activity)
        // After destroy no screen is left, so any upload that follows comes from the background
        // engine.
        Instrumentation().callActivityOnDestroy(activity)
        return MainActivityViewModel().dbMetadata
    }

    private fun demosAnswer() = Host.app.syncManager.db.getBlocking(Answer::class.java, AnswerTable.externalIdQuery(11))!!

    private fun serverAnswer11() = server.table("answers").map { it.asJsonObject }.single { it["id"].asLong == 11L }

    /** jsmith records a "no" answer with a photo and assigns it to demo, as another phone would. */
    private fun assignNewIssueToDemo(): Long {
        // Another user's token, so the answer and the assignment come from someone other than
        // demo.
        val token = post("api-token-auth/", null, """{"username":"jsmith","password":"jsmith1234"}""")["token"].asString
        val answer = post("answers/", token, """{"observation":1,"question":2,"answer":"no","severity":2,
            "photos":[{"id":901,"image":"/media/images/901/ladder.jpg","is_visible":true,"deleted":false,"fieldmeta":{}}],
            "copy_sequence_number":0,"client_object_key":"bg-answer-19","fieldmeta":{}}""")
        post("answers_internal_assignees/", token, """{"answer":${answer["id"]},"user":1,"fieldmeta":{}}""")
        return answer["id"].asLong
    }

    private fun post(path: String, token: String?, json: String): JsonObject {
        val connection = URL(server.url() + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        token?.let { connection.setRequestProperty("Authorization", "Token $it") }
        connection.outputStream.use { it.write(json.toByteArray()) }
        // For a status of 400 or more, inputStream throws, so a refused post fails the test at
        // this call.
        return JsonParser.parseString(connection.inputStream.bufferedReader().readText()).asJsonObject
    }
}
