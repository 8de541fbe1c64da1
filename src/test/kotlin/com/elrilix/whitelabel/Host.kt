package com.elrilix.whitelabel

import android.net.Uri
import android.widget.TextView
import com.bluelinelabs.conductor.Controller
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer

/** What the app's host does around it in the runs: the stand-in server on host_base_url's port, the activity, the loopers. */
object Host {
    val app: App get() = RuntimeEnvironment.getApplication() as App

    fun startServer(): StubServer = StubServer.start(Uri.parse(app.getString(R.string.host_base_url)).port)

    fun launch(): MainActivity {
        // a phone starts the manifest's content providers before the first activity; Robolectric leaves that to the run
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { ShadowLooper.idleMainLooper() }
    }

    fun MainActivity.top(): Controller = router.backstack.last().controller()!!

    /** The messages of the dialogs on screen. */
    fun dialogMessages(): List<String> = ShadowDialog.getShownDialogs().filter { it.isShowing }
        .mapNotNull { it.findViewById<TextView>(android.R.id.message)?.text?.toString() }

    /** Runs the main looper until the condition holds, while background work goes on (20 s at most). */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertTrue(what, condition())
    }
}
