package com.elrilix.whitelabel.viewmodel

import android.net.Uri
import android.view.View
import com.elrilix.whitelabel.R
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class LoginViewModelTest {

    private fun refusal(username: String, password: String, disclaimer: Boolean): Class<*>? {
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
        val model = LoginViewModel.create()
        model.username.value = username
        model.password.value = password
        model.disclaimerChecked.value = disclaimer
        var error: Throwable? = null
        model.loginCommand.execute(View(RuntimeEnvironment.getApplication())).subscribe({}, { error = it })
        val end = System.currentTimeMillis() + 20_000
        while (error == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        return error?.javaClass
    }

    @Test
    fun refusesMissingInputAndAdminAccounts() {
        assertEquals(UsernameNotEnteredException::class.java, refusal(" ", "demo1234", true))
        assertEquals(PasswordNotEnteredException::class.java, refusal("demo", "", true))
        assertEquals(DisclaimerNotCheckedException::class.java, refusal("demo", "demo1234", false))

        val port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.host_base_url)).port
        val server = StubServer.start(port)
        try {
            assertEquals(AdminUserException::class.java, refusal("admin", "admin1234", true))
        } finally {
            server.stop()
        }
    }
}
