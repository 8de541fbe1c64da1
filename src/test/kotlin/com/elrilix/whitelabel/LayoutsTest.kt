/*
 * Inflates every layout whose XML exists under src/main/res/layout, using an AppCompat activity in
 * the app theme. Failures are gathered and reported together rather than stopping at the first.
 */
package com.elrilix.whitelabel

import android.app.Application
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LayoutsTest {

    @Test
    fun everyLayoutInflatesInTheAppTheme() {
        // an AppCompatActivity's inflater, as the controllers get it, in the app's theme
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup runs onCreate, so inflation resolves the app's theme
        // attributes.
        val activity = controller.get().apply { setTheme(R.style.AppTheme) }
        controller.setup()
        // R.layout also holds the libraries' layouts; only the app's own are checked
        val layouts = R.layout::class.java.fields.filter { File("src/main/res/layout/${it.name}.xml").exists() }
        assertTrue(layouts.isNotEmpty())
        // Each failure becomes its layout name, the exception and every cause on indented lines.
        val failures = layouts.mapNotNull { field ->
            try {
                // A throwaway parent supplies layout params, and attachToRoot false keeps the view
                // unattached.
                activity.layoutInflater.inflate(field.getInt(null), FrameLayout(activity), false)
                null
            } catch (e: Exception) {
                "${field.name}: $e${generateSequence(e.cause) { it.cause }.joinToString("") { "\n    caused by $it" }}"
            }
        }
        // Comparing against "" puts every failing layout into one message.
        assertEquals("layouts that fail to inflate", "", failures.joinToString("\n"))
    }
}
