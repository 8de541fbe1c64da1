/*
 * Checks that AccountManager keeps its token and user in shared preferences across instances, with
 * the token never stored as plain text, and that logOut clears the user so a new instance has
 * none.
 */
package com.elrilix.whitelabel.util

import android.app.Application
import android.preference.PreferenceManager
import com.elrilix.whitelabel.db.DbOpenHelper
import com.elrilix.whitelabel.model.Client
import com.elrilix.whitelabel.model.Company
import com.elrilix.whitelabel.model.User
import com.pushtorefresh.storio.sqlite.impl.DefaultStorIOSQLite
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountManagerTest {

    @Test
    fun keepsTheEncryptedTokenAndTheUserUntilLogOut() {
        val context = RuntimeEnvironment.getApplication()
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val helper = DbOpenHelper(context, prefs)
        val db = DefaultStorIOSQLite.builder().sqliteOpenHelper(helper).build()

        val first = AccountManager(prefs, helper, db)
        first.token = "token-1"
        // A token alone does not make hasUser true; the user must be set too.
        assertFalse(first.hasUser)
        first.user = User(1, "demo", "demo@example.com", Client(1, Company(1, "Acme")), "user", "Dee", "Mo", "Acme")

        // A second instance over the same prefs reads back what the first one stored.
        val second = AccountManager(prefs, helper, db)
        assertTrue(second.hasUser)
        assertEquals("token-1", second.token)
        assertEquals("demo", second.user!!.username)
        // No stored preference value contains the token text, so it is persisted only in encrypted
        // form.
        assertFalse(prefs.all.values.any { it.toString().contains("token-1") })

        second.logOut(LogOutReason.MANUAL)
        assertFalse(AccountManager(prefs, helper, db).hasUser)
    }
}
