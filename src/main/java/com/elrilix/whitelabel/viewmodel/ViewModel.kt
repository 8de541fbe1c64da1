package com.elrilix.whitelabel.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.elrilix.whitelabel.util.JvmBundle
import com.elrilix.whitelabel.util.Variable

import rx.Subscription
import rx.lang.kotlin.PublishSubject
import rx.subscriptions.CompositeSubscription

/**
 * All ViewModels have a title, a bundle for saving state, and hold their subscriptions in a
 * CompositeSubscription.
 */
abstract class ViewModel(val bundle: JvmBundle) {
    abstract val title: String
    var titleVariable = Variable("")
    var isTitleCentered = Variable(true)
    val viewDestroyedSubject = PublishSubject<Unit>()
    var instanceDestroyedSubject = PublishSubject<Unit>()
    val intents = PublishSubject<IntentMessage>()

    init {
        // Stores the runtime subclass's KClass, not ViewModel's, so the bundle records which
        // concrete ViewModel it belongs to.
        bundle.put(BUNDLE_CLASS_NAME, this::class)
    }

    /**
     * Adds a subscription that is closed by closeSubscriptions.
     */
    fun addSubscription(subscription: Subscription) {
        compositeSubscription.add(subscription)
    }

    fun closeSubscriptions() {
        // A CompositeSubscription cannot be reused after unsubscribe: later add calls unsubscribe
        // immediately, so assign a new one before adding again.
        compositeSubscription.unsubscribe()
    }

    /**
     * This is called when the View corresponding to this ViewModel no longer exists, but the
     * ViewModel may come back via a savedInstanceState.
     */
    open fun onViewDestroy() {

        viewDestroyedSubject.onNext(Unit)
    }

    /**
     * Called when no future reference to this ViewModel by the view.
     */
    open fun onDestroy() {
        // Emits before completing, because subjects drop onNext after onCompleted;
        // viewDestroyedSubject completes without a final emission.
        instanceDestroyedSubject.onNext(Unit)
        viewDestroyedSubject.onCompleted()
        instanceDestroyedSubject.onCompleted()
    }

    /**
     * Called when the activity that represents this ViewModel must save itself.
     */
    open fun saveState(): JvmBundle = JvmBundle()

    /**
     * This is called when the view that represents this ViewModel should be created.
     */
    open fun onViewCreate() {}

    /**
     * Called when the ViewModel is being swapped into the Activity.
     */
    open fun onActivated() {}

    /**
     * Called when the ViewModel no longer needs to be in the Activity.
     */
    open fun onDeactivated() {}

    /**
     * Called when the Activity that represents this ViewModel needs to recovered.
     */
    open fun restoreState(bundle: JvmBundle) {}

    var compositeSubscription = CompositeSubscription()

    private val _navigateUpAction = MutableLiveData<Unit>()
    val navigateUpAction: LiveData<Unit> = _navigateUpAction
    fun navigateUp() {
        // setValue must run on the main thread, and LiveData replays this Unit to observers
        // registered later.
        _navigateUpAction.value = Unit
    }

    /**
     * Just the KClass name as a string that ViewModels using the JvmBundle will store their
     * KClass under.
     */
    companion object {
        const val BUNDLE_CLASS_NAME = "ViewModel.class"
    }
}
