/*
 * Drives a forgot-password or forgot-username screen. The Type stored in the bundle picks the
 * title, hint, button text and input style, and resetCommand sends the entered value to the
 * matching NetworkService call.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.network.NetworkService
import com.elrilix.whitelabel.util.JvmBundle
import com.elrilix.whitelabel.util.Variable
import com.elrilix.whitelabel.util.ViewCommand

import javax.inject.Inject

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ForgotCredentialViewModel(bundle: JvmBundle): ViewModel(bundle) {
    companion object {
        val KEY_TYPE = "ForgotCredentialViewModel.type"

        /**
         * The type is stored by name and rebuilt with valueOf below.
         */
        fun create(type: Type): ForgotCredentialViewModel =
            ForgotCredentialViewModel(JvmBundle().put(KEY_TYPE, type.name))
    }

    init {
        // This injects service here, before resetCommand can use it.
        DaggerService.appComponent.inject(this)
    }

    @Inject
    lateinit var service: NetworkService

    /**
     * This throws if the bundle lacks KEY_TYPE or holds a name that is not a Type constant.
     */
    private val type = Type.valueOf(bundle.string(KEY_TYPE)!!)

    override val title: String = "Forgot ${if(type == Type.PASSWORD) "Password" else "Username"}"
    val editTextHint: String = "Enter ${if(type == Type.PASSWORD) "username" else "email address"}"
    val buttonText: String = if(type == Type.PASSWORD) "Reset Password" else "Send Username"
    val editTextStyle = if(type == Type.PASSWORD) EditTextStyle.TEXT else EditTextStyle.EMAIL
    val enteredValue = Variable("")

    /**
     * This takes the current entered value once. An empty value fails with
     * ValueNotEnteredException before any network call. Otherwise the request runs on a new
     * thread, and its result is delivered on the main thread.
     */
    val resetCommand = ViewCommand<Unit> {
        enteredValue.asObservable()
                .take(1)
                .flatMap { if(it.isEmpty()) Observable.error(ValueNotEnteredException()) else Observable.just(it) }
                .flatMap { if(type == Type.USERNAME) service.resetUsername(enteredValue.value) else service.resetPassword(enteredValue.value) }
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
    }


    enum class EditTextStyle {
        EMAIL,
        TEXT
    }

    enum class Type {
        PASSWORD,
        USERNAME
    }
}
