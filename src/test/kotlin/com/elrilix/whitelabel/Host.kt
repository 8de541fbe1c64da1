package com.elrilix.whitelabel

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.FileProvider
import com.bluelinelabs.conductor.Controller
import com.elrilix.whitelabel.controller.LoginController
import com.elrilix.whitelabel.controller.MainMenuController
import com.elrilix.whitelabel.controller.NewsController
import com.elrilix.whitelabel.viewmodel.MainMenuItemViewModel
import com.google.firebase.provider.FirebaseInitProvider
import com.squareup.picasso.PicassoProvider
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer

/** What the app's host does around it in the runs: the stand-in server on host_base_url's port, the activity, the loopers. */
object Host {
    val app: App get() = RuntimeEnvironment.getApplication() as App

    /**
     * The app's requests go to host_base_url, so the server must listen on its port. The URL must
     * name a port, or Uri.getPort gives -1.
     */
    fun startServer(): StubServer = StubServer.start(Uri.parse(app.getString(R.string.host_base_url)).port)

    fun launch(): MainActivity {
        // a phone starts the manifest's content providers before the first activity; Robolectric leaves that to the run
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // FileProvider keeps its roots in a static map; each run has its own files dirs, as a fresh device would
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        // setup() creates, starts and resumes the activity. Idling runs the work it posted, so a
        // first screen is on the backstack.
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { ShadowLooper.idleMainLooper() }
    }

    /**
     * Fails when the backstack is empty.
     */
    fun MainActivity.top(): Controller = router.backstack.last().controller()!!

    /** Types the name and password on the login screen, ticks the disclaimer and logs in. */
    fun MainActivity.logIn(username: String = "demo", password: String = "demo1234"): MainActivity = apply {
        val view = top().view!!
        view.findViewById<EditText>(R.id.etUsername).setText(username)
        view.findViewById<EditText>(R.id.etPassword).setText(password)
        view.findViewById<CheckBox>(R.id.cbDisclaimer).isChecked = true
        view.findViewById<View>(R.id.btnLogin).performClick()
    }

    /** Picks an item of the top screen's menu. */
    fun MainActivity.menu(id: Int) = top().onOptionsItemSelected(RoboMenuItem(id))

    /** The rows a list on the top screen shows, laid out. */
    fun MainActivity.rows(id: Int): List<View> = top().view!!.findViewById<RecyclerView>(id).let { list ->
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 4000)
        (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Back to the main menu (the screens left behind destroyed), Support > Log out, which empties the tables, and logs in again: the first load ends with today's news. */
    fun MainActivity.logInAgain() {
        // Each back press advances the clock a second so pop transitions end before the next
        // check.
        while (top() !is MainMenuController) onBackPressed().also { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) }
        tile(MainMenuItemViewModel.SUPPORT)
        top().view!!.findViewById<View>(R.id.btnLogout).performClick()
        waitFor("the login screen") { top() is LoginController }
        logIn()
        waitFor("today's news") { top() is NewsController }
    }

    /** Taps the row of the top screen's list that shows the text (on its text, as a finger would). */
    fun MainActivity.tap(text: String) {
        waitFor("a row \"$text\"") { rows(R.id.recyclerView).any { texts(it).contains(text) } }
        // Clicks the matching text itself when it has its own listener, otherwise the whole row.
        rows(R.id.recyclerView).first { texts(it).contains(text) }.let { row -> find(row, text)!!.let { if (it.hasOnClickListeners()) it else row } }.performClick()
        ShadowLooper.idleMainLooper()
    }

    /** The texts a view shows, its children's included. */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** Opens a tile of the main menu. */
    fun MainActivity.tile(item: MainMenuItemViewModel) {
        val list = top().view!!.findViewById<RecyclerView>(R.id.recyclerView)
        val position = (top() as MainMenuController).viewModel.menuItems.indexOf(item)
        // findViewHolderForAdapterPosition is null for rows not laid out, hence the scroll and
        // idle first.
        list.scrollToPosition(position)
        ShadowLooper.idleMainLooper()
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()
    }

    /** Starts the app, logs in as the seeded user, reads today's news and answers the analytics question: the main menu. */
    fun mainMenu(optIn: Boolean = false): MainActivity = launch().logIn().apply {
        waitFor("today's news") { top() is NewsController }
        menu(R.id.done)
        // The analytics question arrives as a dialog, so reaching the menu alone is not enough.
        waitFor("the main menu") { top() is MainMenuController && dialogMessages().isNotEmpty() }
        ShadowDialog.getLatestDialog().findViewById<View>(if (optIn) R.id.yesBtn else R.id.noBtn).performClick()
        ShadowLooper.idleMainLooper()
    }

    /** The view of a dialog on screen, once one shows it. */
    fun dialogView(id: Int): View {
        // A lambda, so each call looks again. The last showing dialog that has the view wins.
        val view = { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }?.findViewById<View>(id) }
        waitFor("a dialog with ${app.resources.getResourceEntryName(id)}") { view() != null }
        return view()!!
    }

    /** The messages of the dialogs on screen. */
    fun dialogMessages(): List<String> = ShadowDialog.getShownDialogs().filter { it.isShowing }
        .mapNotNull { (it.findViewById(R.id.messageTv) ?: it.findViewById<TextView>(android.R.id.message))?.text?.toString() }

    /** Runs the main looper until the condition holds, while background work goes on (20 s unless told). */
    fun waitFor(what: String, seconds: Int = 20, condition: () -> Boolean) {
        // Uses wall-clock time, since background work runs on real threads. 20 s ends 20 000 ms
        // from now.
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        // Checked once more after the deadline, so a condition met on the last pass still passes.
        assertTrue(what, condition())
    }
}
