/*
 * Checks that LoginViewModel's login command refuses bad input. A blank username, an empty
 * password or an unchecked disclaimer is refused with no server running. An admin account is
 * refused once a server is up.
 */
package com.elrilix.whitelabel.viewmodel

import android.view.View
import com.elrilix.whitelabel.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginViewModelTest {

    private fun refusal(username: String, password: String, disclaimer: Boolean): Class<*>? {
        val model = LoginViewModel.create()
        model.username.value = username
        model.password.value = password
        model.disclaimerChecked.value = disclaimer
        var error: Throwable? = null
        // The View only serves as the command's argument; the error callback records the
        // exception, and waitFor holds until one arrives.
        model.loginCommand.execute(View(Host.app)).subscribe({}, { error = it })
        Host.waitFor("a refusal") { error != null }
        return error?.javaClass
    }

    @Test
    fun refusesMissingInputAndAdminAccounts() {
        // A username of a single space counts as missing.
        assertEquals(UsernameNotEnteredException::class.java, refusal(" ", "demo1234", true))
        assertEquals(PasswordNotEnteredException::class.java, refusal("demo", "", true))
        assertEquals(DisclaimerNotCheckedException::class.java, refusal("demo", "demo1234", false))

        val server = Host.startServer()
        try {
            assertEquals(AdminUserException::class.java, refusal("admin", "admin1234", true))
        } finally {
            server.stop()
        }
    }
}
