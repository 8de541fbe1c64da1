/*
 * Drives the app's deep-link entry in Robolectric against the stub server. openLink hands a VIEW
 * intent for the seeded external report's URL to DeepLinkActivity, then builds MainActivity from
 * the intent that activity started. When logged in, the link must end on the form, with the whole
 * navigation path beneath it on the back stack. When logged out, MainActivity passes the URL to a
 * browser. A third test reaches the QR camera screen and feeds a code that is not a link straight
 * into the controller's barcode handler.
 */
package com.elrilix.whitelabel.controller

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.util.SparseArray
import com.elrilix.whitelabel.DeepLinkActivity
import com.elrilix.whitelabel.Host
import com.elrilix.whitelabel.Host.menu
import com.elrilix.whitelabel.Host.top
import com.elrilix.whitelabel.MainActivity
import com.elrilix.whitelabel.R
import com.google.android.gms.vision.barcode.Barcode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeepLinkJobsTest {
    private val server = Host.startServer()
    private val link = server.url() + "external_reports/seed-external-report-1/"

    @After
    fun stop() = server.stop()

    /** The link opened from outside: DeepLinkActivity, then the MainActivity it starts, as the host starts it. */
    private fun openLink(): MainActivity {
        val deepLink = Robolectric.buildActivity(DeepLinkActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
        // nextStartedActivity pops the intent that DeepLinkActivity launched, so MainActivity
        // starts with the same data and extras it was handed.
        return Robolectric.buildActivity(MainActivity::class.java, shadowOf(deepLink).nextStartedActivity).setup().get()
    }

    @Test
    fun aLinkToTheSeededFormOpensTheFormWhenLoggedIn() {
        Host.mainMenu()
        val activity = openLink()
        Host.waitFor("the linked form") { activity.top() is FormController }
        assertEquals(listOf(MainMenuController::class.java, ProjectListController::class.java, ProjectController::class.java,
            FormListController::class.java, FormController::class.java), activity.router.backstack.map { it.controller()!!.javaClass })
    }

    @Test
    fun loggedOutTheLinkOpensInTheBrowser() {
        val activity = openLink()
        val browser = shadowOf(activity).nextStartedActivity
        // The browser is picked through the intent's selector, which must carry exactly one
        // category; single() fails if there are none or several.
        assertEquals(Intent.CATEGORY_APP_BROWSER, browser.selector.categories.single())
        assertEquals(link, browser.dataString)
    }

    @Test
    fun aScannedTextThatIsNotALinkShowsItsMessage() {
        val activity = Host.mainMenu()
        shadowOf(Host.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.menu(R.id.qr_code)
        Host.waitFor("the QR camera") { activity.top() is QRCameraController }
        // the camera and the barcode detector can't run here: the detected code goes where the detector's processor hands it
        val codes = SparseArray<Barcode>().apply { put(0, Barcode().apply { displayValue = "not a link"; rawValue = displayValue }) }
        // The handler is private, so it is called by reflection with one Barcode at key 0 whose
        // display and raw values are the same plain text.
        QRCameraController::class.java.getDeclaredMethod("onBarcodeReceived", SparseArray::class.java)
            .apply { isAccessible = true }.invoke(activity.top(), codes)
        Host.waitFor("the invalid code message") { Host.dialogMessages().contains(Host.app.getString(R.string.invalid_qr)) }
    }
}
