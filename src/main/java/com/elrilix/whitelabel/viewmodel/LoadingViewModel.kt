package com.elrilix.whitelabel.viewmodel

import android.content.Context
import android.content.SharedPreferences

import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.db.DbOpenHelper
import com.elrilix.whitelabel.db.NewsTable
import com.elrilix.whitelabel.domain.gcm.SendDeviceGCMTokenUseCase
import com.elrilix.whitelabel.extensions.getOneListAsObservable
import com.elrilix.whitelabel.model.SafetyTopic
import com.elrilix.whitelabel.util.AccountManager
import com.elrilix.whitelabel.util.Config
import com.elrilix.whitelabel.util.JvmBundle
import com.elrilix.whitelabel.util.QuestionSwipePrefsUtil
import com.elrilix.whitelabel.util.Variable
import com.elrilix.whitelabel.viewmodel.update.CheckUpdatesViewModel
import com.pushtorefresh.storio.sqlite.StorIOSQLite

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlin.reflect.KClass

import rx.Observable
import rx.functions.Func4

/**
 * ViewModel for handling data loading
 */
class LoadingViewModel constructor(bundle: JvmBundle) : CheckUpdatesViewModel(bundle) {

    override val title: String
        get() = context.getString(R.string.app_name)

    val loadCompleted = Variable(false)
    val hasErrors = Variable(false)
    // we force the loading to complete one time on startup if the app has already loaded all data
    // so the users can continue using the app even if the current refresh is taking a while
    val forceComplete = Variable(false)

    val loadingText: String
    val showErrors: Boolean

    @Inject
    lateinit var db: StorIOSQLite
    @Inject
    lateinit var context: Context
    @Inject
    lateinit var sharedPreferences: SharedPreferences
    @Inject
    lateinit var dbHelper: DbOpenHelper
    @Inject
    lateinit var accountManager: AccountManager
    @Inject
    lateinit var config: Config

    init {
        DaggerService.appComponent.inject(this)
        QuestionSwipePrefsUtil().clear(sharedPreferences)

        val hasLoadedBefore = dbHelper.hasCompletedLoad()

        if (hasLoadedBefore) {
            // we have loaded before, just fetch new data in the background
            loadingText = config.loginLoadingMessageDisplay

            //If it takes more than 5 seconds lets force the loading to complete and let the user
            //into the app anyway
            forceComplete.asObservable()
                    .delay(5, TimeUnit.SECONDS)
                    .take(1)  //only take one of these so that we dont set it to true every time
                    .subscribe {
                        forceComplete.value = true
                    }
        } else {
            // first time loading
            loadingText = config.initialLoginLoadingMessageDisplay
        }

        // Fetch errors are only surfaced on the first load. Later loads let the user in and
        // refresh in the background.
        showErrors = !hasLoadedBefore

        // combineLatest emits nothing until all four sources have emitted once, and then emits
        // again whenever any of them changes.
        Observable.combineLatest(
                syncManager.fetchDataManager.fetchesPending.asObservable(),
                syncManager.fetchDataManager.fetchesInProgress.asObservable(),
                syncManager.fetchDataManager.fetchesWithErrors.asObservable(),
                forceComplete.asObservable(),
                Func4 { pending: Boolean, inProgress: Set<KClass<*>>, withErrors: Set<KClass<*>>, force: Boolean ->
                    Triple(pending || inProgress.isNotEmpty(), withErrors, force)
                })  //combined 4 observables into (still fetching, fetches with errors, force complete)

                .takeUntil(instanceDestroyedSubject)
                .subscribe {
                    //if any fetches had an error, show error text
                    hasErrors.value = it.second.isNotEmpty()
                    // complete if fetches are not pending and have been started
                    val isComplete = !it.first && syncManager.fetchDataManager.hasStartedFetches
                    // The completed-load flag is saved only after a clean, real completion. A
                    // forced completion or any failed fetch never saves it, so the next launch
                    // still counts as a first load.
                    if (!hasErrors.value && isComplete) {
                        //if this is complete and there are no errors
                        // then all data has been loaded, inform the dbHelper
                        dbHelper.setHasCompletedLoad(true)
                    }
                    // This runs on every emission that meets the condition, so later emissions,
                    // such as after retry, set completion and send the token again.
                    if (it.third || isComplete) {
                        //set the view model value as complete
                        loadCompleted.value = true
                        // send the device token once loading is complete
                        SendDeviceGCMTokenUseCase(accountManager.notificationManager, service).run()
                    }
                }
    }

    /**
     *  Resets load state and fetches data again
     */
    fun retry() {
        // forceComplete is not reset here. Once it is true, the next combined emission marks
        // loading complete straight away.
        loadCompleted.value = false
        hasErrors.value = false
        syncManager.fetchData()
    }

    //Factory function for creating view model instances of this class
    companion object {
        fun create(): LoadingViewModel {
            return LoadingViewModel(JvmBundle())
        }
    }

    /**
     * Each read builds a new query observable.
     */
    val news: Observable<List<SafetyTopic>> get() {
        return db.getOneListAsObservable(SafetyTopic::class.java, NewsTable.UNVIEWED_TODAY_QUERY)
    }

}
