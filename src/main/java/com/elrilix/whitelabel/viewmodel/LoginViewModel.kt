/*
 * Turns the username, password and disclaimer fields into a login. The command checks them, trades
 * the credentials for a token and loads the user with that token. Only when every step passes does
 * it write user and token into the account manager and start a data fetch. Any failure reaches the
 * subscriber as an error, with nothing stored.
 */
package com.elrilix.whitelabel.viewmodel

import android.content.Context

import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.model.User
import com.elrilix.whitelabel.util.AccountManager
import com.elrilix.whitelabel.util.JvmBundle
import com.elrilix.whitelabel.util.Variable
import com.elrilix.whitelabel.util.ViewCommand
import com.elrilix.whitelabel.viewmodel.update.CheckUpdatesViewModel
import com.google.gson.Gson

import javax.inject.Inject

import retrofit2.HttpException
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * ViewModel for the login screen: checks the entered credentials, gets a token and the user
 * behind it, refuses admin and inactive or deleted accounts and keeps token and user in the
 * AccountManager.
 */
class LoginViewModel(bundle: JvmBundle) : CheckUpdatesViewModel(bundle) {
    companion object {
        /**
         * Compared ignoring case, so a role of "Admin" or "ADMIN" is refused too.
         */
        private const val ROLE_ADMIN = "admin"

        fun create(): LoginViewModel = LoginViewModel(JvmBundle())
    }

    init {
        // Runs before the property initializers below; the injected fields are lateinit without
        // initializers, so nothing later resets them.
        DaggerService.appComponent.inject(this)
    }

    @Inject
    lateinit var gson: Gson
    @Inject
    lateinit var context: Context
    @Inject
    lateinit var accountManager: AccountManager

    override val title: String
        get() = context.getString(R.string.app_name)

    val username = Variable("")
    val password = Variable("")
    val disclaimerChecked = Variable(false)

    val loginCommand = ViewCommand<User> {
        // Deferred so the fields are read at each subscription, not once when the command is
        // built.
        Observable.defer {
            when {
                // Checks run in this order and stop at the first failure; a username of only
                // spaces such as "  " is refused, but a password is refused only when empty and is
                // sent untrimmed. The explicit String type makes this branch match the token
                // branch.
                username.value.isBlank() -> Observable.error<String>(UsernameNotEnteredException())
                password.value.isEmpty() -> Observable.error(PasswordNotEnteredException())
                !disclaimerChecked.value -> Observable.error(DisclaimerNotCheckedException())
                else -> service.getToken(username.value.trim(), password.value).map { it.token }
            }
        }
                .flatMap { token ->
                    service.getUser(token)
                            // users/me/ answers 403 for an account that is inactive or deleted
                            .onErrorResumeNext {
                                // Other errors, such as a 500 or a network failure, pass through
                                // unchanged.
                                if (it is HttpException && it.code() == 403) Observable.error(DeletedOrInactiveUserException())
                                else Observable.error(it)
                            }
                            .flatMap { user ->
                                if (user.role.equals(ROLE_ADMIN, ignoreCase = true)) {
                                    // Refused before anything is written, so the account manager
                                    // keeps its previous user and token.
                                    Observable.error<User>(AdminUserException())
                                } else {
                                    accountManager.user = user
                                    accountManager.token = token
                                    // the activity resumed before the login: the first load starts here
                                    syncManager.fetchData()
                                    Observable.just(user)
                                }
                            }
                }
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
