/*
 * Hosts the app's activity: it injects dependencies, inflates the layout into an injected
 * container, attaches a Conductor router and picks the first screen based on whether a user is
 * logged in. Notification intents, from launch and from onNewIntent, pass through a chain of use
 * cases that navigate the same router. A pending deep link held by the account manager is resolved
 * over the network on each resume. Lifecycle callbacks record timestamps, switch background sync
 * off while visible, and carry a flag across configuration changes so the view model's onResume is
 * skipped after a rotation.
 */
package com.elrilix.whitelabel

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatDelegate
import com.bluelinelabs.conductor.ChangeHandlerFrameLayout
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.elrilix.whitelabel.controller.FormController
import com.elrilix.whitelabel.controller.FormListController
import com.elrilix.whitelabel.controller.LoadingController
import com.elrilix.whitelabel.controller.LoginController
import com.elrilix.whitelabel.controller.MainMenuController
import com.elrilix.whitelabel.controller.ProjectController
import com.elrilix.whitelabel.controller.ProjectListController
import com.elrilix.whitelabel.dagger.ActivityComponent
import com.elrilix.whitelabel.dagger.ActivityModule
import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.db.ProjectTable
import com.elrilix.whitelabel.domain.notification.HandleNotificationIntentUseCase
import com.elrilix.whitelabel.domain.notification.IssueNotificationNavigateUseCase
import com.elrilix.whitelabel.domain.notification.NotificationNavigateUseCase
import com.elrilix.whitelabel.domain.notification.count.CountNavigateUseCase
import com.elrilix.whitelabel.domain.notification.count.CountNotificationUseCase
import com.elrilix.whitelabel.domain.notification.navigate.DialogNavigator
import com.elrilix.whitelabel.domain.notification.navigate.DialogNavigatorImpl
import com.elrilix.whitelabel.domain.notification.navigate.NavigateToIssueUseCase
import com.elrilix.whitelabel.domain.notification.navigate.NavigateToMainMenuUseCase
import com.elrilix.whitelabel.extensions.getBlocking
import com.elrilix.whitelabel.extensions.showAttentionDialog
import com.elrilix.whitelabel.extensions.showDialog
import com.elrilix.whitelabel.model.Project
import com.elrilix.whitelabel.network.NetworkService
import com.elrilix.whitelabel.syncmanager.SyncManager
import com.elrilix.whitelabel.util.AccountManager
import com.elrilix.whitelabel.util.BrowserUtil
import com.elrilix.whitelabel.util.Environment
import com.elrilix.whitelabel.util.KeyboardUtils
import com.elrilix.whitelabel.util.LogOutReason
import com.elrilix.whitelabel.util.NotificationUtil
import com.elrilix.whitelabel.util.ViewContainer
import com.elrilix.whitelabel.viewmodel.FormListViewModel
import com.elrilix.whitelabel.viewmodel.FormViewModel
import com.elrilix.whitelabel.viewmodel.LoadingViewModel
import com.elrilix.whitelabel.viewmodel.LoginViewModel
import com.elrilix.whitelabel.viewmodel.MainActivityViewModel
import com.elrilix.whitelabel.viewmodel.MainMenuViewModel
import com.elrilix.whitelabel.viewmodel.ProjectListViewModel
import com.elrilix.whitelabel.viewmodel.ProjectViewModel
import com.google.android.material.appbar.MaterialToolbar
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import com.trello.rxlifecycle.components.support.RxAppCompatActivity
import java.util.Calendar
import javax.inject.Inject
import kotlinx.coroutines.launch
import retrofit2.adapter.rxjava.HttpException
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class MainActivity : RxAppCompatActivity(), KeyboardUtils.SoftKeyboardToggleListener {

    companion object {
        const val KEY_TAG = "MainActivity"

        /**
         * Kept in the companion, so the value outlives any single activity instance; set in
         * onStart and onResume.
         */
        var lastResumeTime: Long = 0

        /**
         * Set in onCreate and again in onRestart.
         */
        var lastCreateTime: Long = 0
    }

    init {
        // Runs before onCreate; the setting is static, so it applies to the whole process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    @Inject lateinit var db: StorIOSQLite
    @Inject lateinit var networkService: NetworkService
    @Inject lateinit var syncManager: SyncManager
    @Inject lateinit var accountManager: AccountManager
    @Inject lateinit var environment: Environment
    @Inject lateinit var viewContainer: ViewContainer
    @Inject lateinit var countNotificationUseCase: CountNotificationUseCase
    /**
     * Built by hand in onCreate rather than injected, because its navigation use cases need the
     * router, which exists only after it is attached.
     */
    private lateinit var handleNotificationIntentUseCase: HandleNotificationIntentUseCase

    /**
     * First read when the notification chain is built in onCreate, so it is created there in
     * practice.
     */
    private val dialogNavigator: DialogNavigator by lazy {
        DialogNavigatorImpl(this)
    }

    lateinit var viewModel: MainActivityViewModel

    /**
     * True when the previous instance was paused for a configuration change; restored in onCreate
     * from the retained instance and rewritten in each onPause.
     */
    var ignoreResumeForConfigurationChange = false
    /**
     * Updated by the keyboard toggle callback and reset on pause, because the listener is removed
     * there and no further updates arrive.
     */
    var isSoftwareKeyboardActive: Boolean = false

    lateinit var  router: Router

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to come first, since the next line uses the injected viewContainer.
        DaggerService.appComponent.inject(this)
        layoutInflater.inflate(R.layout.activity_main, viewContainer.forActivity(this))
        // Activity-scoped component, torn down again in onDestroy.
        DaggerService.registerComponent(DaggerService.DAGGER_ACTIVITY_SERVICE, ActivityComponent::class.java, ActivityModule(this), DaggerService.appComponent)
        viewModel = MainActivityViewModel()

        // Update toolbar
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayShowTitleEnabled(true)
            setHomeButtonEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_sync_yellow_24dp)
        }
        // Needs viewModel and the action bar, so it must follow both assignments above.
        registerSyncListener()


        // Setup router
        router =  Conductor.attachRouter(this, findViewById<ChangeHandlerFrameLayout>(R.id.container), savedInstanceState)
        // After a restore the router rebuilds its backstack from savedInstanceState, so the first
        // screen is chosen only on a fresh start.
        if (!router.hasRootController()) {
            initialNavigation()
        }

        handleNotificationIntentUseCase =
            HandleNotificationIntentUseCase(
                NotificationNavigateUseCase(
                    CountNavigateUseCase(
                        NavigateToMainMenuUseCase(router)
                    ),
                    IssueNotificationNavigateUseCase(
                        NavigateToIssueUseCase(router, accountManager, syncManager, dialogNavigator)
                    )
                )
            )

        // Must follow the use case setup above, because handleIntent calls it.
        handleIntent(intent)

        // On a first launch there is no retained instance, so the cast gives null and the flag is
        // false.
        ignoreResumeForConfigurationChange = lastCustomNonConfigurationInstance as? Boolean ?: false

        // Any logout reason resets the root to login, but only a forced logout shows a dialog, and
        // only while the activity can still host a window.
        viewModel.logoutListener.compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it == LogOutReason.FORCED
                    && !isFinishing && !isDestroyed) {
                    showDialog("Logged Out", "You have been logged out. Please log in again.", "OK")
                }
                router.setRoot(RouterTransaction.with(LoginController(LoginViewModel.create()))
                    .pushChangeHandler(FadeChangeHandler()))
            }

        registerFirebaseMessaging()

        lastCreateTime = Calendar.getInstance().timeInMillis
    }

    internal fun initialNavigation() {
        // Logged-out users land on login; everyone else goes through the loading screen.
        if (!viewModel.isUserLoggedIn) {
            router.setRoot(RouterTransaction.with(LoginController(LoginViewModel.create())))
        } else {
            router.setRoot(RouterTransaction.with(LoadingController(LoadingViewModel.create())))
        }
    }

    internal fun deactivateDeepLink() {
        viewModel.accountManager.deepLinkManager.isActiveDeepLink = false
    }

    /**
     * Hidden again by the deep link error handler or by hideProgress, which other code can call.
     */
    private fun showProgress() {
        val progressBar = findViewById<ProgressBar>(R.id.progress)
        progressBar.visibility = View.VISIBLE
    }

    internal fun hideProgress() {
        val progressBar = findViewById<ProgressBar>(R.id.progress)
        progressBar.visibility = View.GONE

    }

    val isUserLoggedIn: Boolean
        get() = accountManager.hasUser

    /**
     * Project and form fetches start even when nobody is logged in. A logged-out user gets the URL
     * handed back to a browser other than this app and the deep link is cleared; otherwise the
     * link data is fetched on the io scheduler and the success result goes to
     * MainActivityGetDeepLinkDataClosure on the main thread.
     */
    fun getDeepLinkData(deepLinkUrl: String) {
        syncManager.fetchProjects()
        syncManager.fetchFormsAndReports()
        if (!isUserLoggedIn) {
            deactivateDeepLink()
            BrowserUtil.openInBrowserIgnoreCurrentApp(this, deepLinkUrl)
            return
        }
        showProgress()
        networkService.getDeepLinkData(deepLinkUrl)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                MainActivityGetDeepLinkDataClosure(this),
                Action1<Throwable> { t ->
                    Log.d("getDeepLinkData", "onError: " + t)
                    hideProgress()
                    // An HTTP 500 sends the URL to a browser; any other failure, such as no
                    // network, returns to the first screen with a dialog. Both branches clear the
                    // deep link so onResume does not retry it.
                    if (t is HttpException && t.code() == 500) {
                        deactivateDeepLink()
                        BrowserUtil.openInBrowserIgnoreCurrentApp(
                            this,
                            deepLinkUrl
                        )
                    } else {
                        deactivateDeepLink()
                        initialNavigation()
                        showAttentionDialog(R.string.qr_no_internet)
                    }
                })
    }

    /**
     * Rebuilds a full backstack (main menu, project list, project, form list, form) so that Back
     * walks up through each level. If no project matches the external id, navigation stops at the
     * project list.
     */
    internal fun openExternalMobileForm(projectId: Long, formId: Long) {
        Log.d(KEY_TAG, "openExternalMobileForm: projectId: $projectId formId: $formId")
        router.setRoot(RouterTransaction.with(MainMenuController(MainMenuViewModel.create()))
            .pushChangeHandler(FadeChangeHandler()))
        router.pushController(RouterTransaction.with(ProjectListController(ProjectListViewModel.create()))
            .pushChangeHandler(HorizontalChangeHandler())
            .popChangeHandler(HorizontalChangeHandler()))
        // Looks the project up by its external id rather than its local id.
        val project = db.getBlocking(Project::class.java, ProjectTable.externalIdQuery(projectId))
        Log.d(KEY_TAG, "openExternalMobileForm: project: $project")
        if (project == null) {
            return
        }
        router.pushController(RouterTransaction.with(ProjectController(ProjectViewModel.create(project)))
            .pushChangeHandler(HorizontalChangeHandler())
            .popChangeHandler(HorizontalChangeHandler()))
        router.pushController(RouterTransaction.with(FormListController(FormListViewModel.create(project)))
            .pushChangeHandler(HorizontalChangeHandler())
            .popChangeHandler(HorizontalChangeHandler()))
        router.pushController(RouterTransaction.with(FormController(FormViewModel.create(viewModel.dbMetadata, viewModel.accountManager, formId, projectId)))
            .pushChangeHandler(HorizontalChangeHandler())
            .popChangeHandler(HorizontalChangeHandler()))
    }

    /**
     * On success the token, which may be null if the task has no result, is saved on the
     * notification manager; on failure only a warning is logged and the stored token is left as it
     * was.
     */
    private fun registerFirebaseMessaging() {
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w("registerFirebase", "getInstanceId failed", task.exception)
                return@addOnCompleteListener
            }

            // Get new Instance ID
            val token = task.result?.token
            accountManager.notificationManager.notificationToken = token



            // Log
            val msg = getString(R.string.msg_token_fmt, token)
            Log.d("registerFirebase", msg)
        }

        val messaging = FirebaseMessaging.getInstance()
        messaging.isAutoInitEnabled = true
    }

    override fun onStart() {
        super.onStart()
        // Background sync is stopped while the activity is visible and restarted in onStop.
        lastResumeTime = Calendar.getInstance().timeInMillis
        Log.d(KEY_TAG, "onStart")
        (application as App).stopBackgroundSync()
        showNotifications()
    }

    private fun showNotifications() {
        showIssueCounterNotification()
    }

    private fun showIssueCounterNotification() {
        // The count notification fires only when the token has been sent and there are open
        // issues; for example, 3 open issues gives the map {"count": "3"}.
        val openIssuesCount = accountManager.notificationManager.openIssuesCount
        if (accountManager.notificationManager.notificationTokenSend && openIssuesCount > 0) {

            countNotificationUseCase.run(mapOf(Pair("count", openIssuesCount.toString())))
        }
    }

    override fun onRestart() {
        super.onRestart()
        lastCreateTime = Calendar.getInstance().timeInMillis

    }

    override fun onResume() {
        super.onResume()
        lastResumeTime = Calendar.getInstance().timeInMillis
        // After a rotation the flag is true, so viewModel.onResume is skipped for that one resume;
        // onPause then recomputes the flag.
        if (!ignoreResumeForConfigurationChange) {
            viewModel.onResume()
        }
        KeyboardUtils.addKeyboardToggleListener(this, this)

        // Handle any pending deep links.

        viewModel.accountManager.deepLinkManager.also {
            if (it.isActiveDeepLink) {
                // Assumes a link is stored whenever isActiveDeepLink is true; a null link would
                // throw here.
                getDeepLinkData(it.deepLink!!)
            }
        }

    }

    override fun onPause() {
        super.onPause()
        // Captured here so onRetainCustomNonConfigurationInstance, which runs after onPause, can
        // hand the value to the next instance.
        ignoreResumeForConfigurationChange = isChangingConfigurations
        KeyboardUtils.removeKeyboardToggleListener(this)
        isSoftwareKeyboardActive = false
    }

    override fun onStop() {
        Log.d(KEY_TAG, "onStop")
        (application as App).startBackgroundSync()
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.onDestroy()
        DaggerService.destroyComponent(DaggerService.DAGGER_ACTIVITY_SERVICE)
    }

    override fun onBackPressed() {
        // The router first pops its own backstack; only when it has nothing left to pop does the
        // default behaviour run.
        if (!router.handleBack()) {
            super.onBackPressed()
        }
    }

    override fun onNewIntent(intent: Intent) {
        Log.d("FirebaseNotification", "on notification click")
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        if (intent == null) {
            Log.d("FirebaseNotification", "empty intent")
            return
        }
        // Intents that are not notification intents are ignored; the use case runs as a coroutine
        // in the view model's scope.
        if (NotificationUtil.isNotificationIntent(intent)) {
            viewModel.scope.launch {
                handleNotificationIntentUseCase.run(intent)
            }
        }
    }

    var inflater: LayoutInflater? = null
    /**
     * Created from the system service on the first call and the same instance is returned
     * afterwards; onCreate inflates through this getter.
     */
    override fun getLayoutInflater(): LayoutInflater {
        if (inflater == null) {
            inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }
        return inflater!!
    }

    /**
     * Becomes lastCustomNonConfigurationInstance for the next instance created after a
     * configuration change.
     */
    override fun onRetainCustomNonConfigurationInstance(): Boolean = ignoreResumeForConfigurationChange

    override fun onToggleSoftKeyboard(isVisible: Boolean) {
        isSoftwareKeyboardActive = isVisible
    }


    /**
     * The home button shows the sync icon set in onCreate only while not all data is synced.
     * Updates arriving faster than the main thread can handle them are dropped.
     */
    fun registerSyncListener() {
        viewModel.allDataIsSynched
            .asObservable()
            .onBackpressureDrop()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe{ it ->
                supportActionBar?.setDisplayHomeAsUpEnabled(!it)
            }
    }
}
