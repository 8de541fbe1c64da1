/*
 * Edit screen for a single lesson that binds a description field and type, category and priority
 * spinners two-way to a LessonViewModel, saves through its saveCommand and pops itself when the
 * save succeeds. Values are copied from the view model into the widgets once in onBindView, and
 * user edits then flow back through Rx streams tied to the controller's lifecycle. Picked images
 * are passed to the view model, and a subscription on its images stream renders them. onBindView
 * sets the lateinit handler and imageContainer, which the refresh loop started in onAttach needs,
 * so using them before binding throws.
 */
package com.elrilix.whitelabel.controller

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View

import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.extensions.setRxCommand
import com.elrilix.whitelabel.extensions.visible
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.extensions.showDialog
import com.elrilix.whitelabel.extensions.showErrorDialog
import com.elrilix.whitelabel.model.LessonCategory
import com.elrilix.whitelabel.model.LessonType
import com.elrilix.whitelabel.util.bindToLifecycle
import com.elrilix.whitelabel.viewmodel.LessonVerificationException
import com.elrilix.whitelabel.viewmodel.LessonViewModel
import com.elrilix.whitelabel.widget.HintArrayAdapter
import com.jakewharton.rxbinding.view.clicks
import com.jakewharton.rxbinding.widget.itemSelections
import com.jakewharton.rxbinding.widget.textChanges
import kotlinx.android.synthetic.main.controller_lesson.view.*

import rx.lang.kotlin.onError

class LessonController : MediaPickingController<LessonViewModel> {
    override fun onVideoPicked(filename: String): Nothing {
        TODO()
    }

    override val layoutResId = R.layout.controller_lesson
    override val menuResId: Int = R.menu.support_home

    constructor(viewModel: LessonViewModel) : super(viewModel)
    constructor(bundle: Bundle) : super(bundle)

    override fun onBindView(view: View) {
        super.onBindView(view)

        // Each successful save removes this controller from the router's back stack.
        viewModel.saveCommand.elements
                .bindToLifecycle(this)
                .subscribe { router.popController(this) }

        // A LessonVerificationException shows its own message, and any other save failure shows
        // one generic text.
        viewModel
                .saveCommand
                .errors
                .bindToLifecycle(this)
                .subscribe {
                    if (it is LessonVerificationException) {
                        showErrorDialog(it.errorMessage)
                    } else {
                        showErrorDialog("An error occurred while saving this lesson. Please try again.")
                    }
                }

        // The stored description is written before subscribing, so textChanges' immediate first
        // emission echoes it back instead of overwriting it with an empty string.
        view.etDescription.setText(viewModel.description.value)
        view.etDescription.textChanges()
                .bindToLifecycle(this)
                .map(LessonControllerOnBindViewClosure3)
                .bindTo(viewModel.description)

        view.etDescription.clicks()
                .bindToLifecycle(this)
                .subscribe { viewModel.analytics.eventTapLessonAddDescription() }


        // Focus is moved to the type spinner when the view is bound, so the description field does
        // not take it.
        view.spnLessonType.isFocusable = true
        view.spnLessonType.isFocusableInTouchMode = true
        view.spnLessonType.requestFocus()

        // Each spinner gets a HintArrayAdapter with the view model's list and a hint string
        // resource.
        view.spnLessonType.setAdapter(HintArrayAdapter<LessonType>(
                activity!!,
                R.layout.support_simple_spinner_dropdown_item,
                android.R.id.text1,
                viewModel.types,
                R.string.type))

        view.spnLessonCategory.setAdapter(HintArrayAdapter<LessonCategory>(
                activity!!,
                R.layout.support_simple_spinner_dropdown_item,
                android.R.id.text1,
                viewModel.categories,
                R.string.category))

        view.spnLessonPriority.setAdapter(HintArrayAdapter<Int>(
                activity!!,
                R.layout.support_simple_spinner_dropdown_item,
                android.R.id.text1,
                viewModel.priorities,
                R.string.priority))

        // skip(1) drops the selection that itemSelections emits on subscribe, so the spinner's
        // default position is not written into viewModel.type before the stored value is restored
        // below.
        view.spnLessonType.itemSelections()
                .skip(1)
                .map(LessonControllerOnBindViewClosure5(view))
                .bindToLifecycle(this)
                .bindTo(viewModel.type)

        view.spnLessonCategory.itemSelections()
                .skip(1)
                .map(LessonControllerOnBindViewClosure6(view))
                .bindToLifecycle(this)
                .bindTo(viewModel.category)

        view.spnLessonPriority.itemSelections()
                .skip(1)
                .map(LessonControllerOnBindViewClosure7(view))
                .bindToLifecycle(this)
                .bindTo(viewModel.priority)

        // indexOfFirst gives -1 if the stored type is not in types. With no stored value, the
        // selection is set to adapter.count rather than to a list index.
        if (viewModel.type.value != null) {
            view.spnLessonType.setViewModelSelection(viewModel.types.indexOfFirst { it == viewModel.type.value })
        } else {
            view.spnLessonType.setViewModelSelection(view.spnLessonType.adapter.count)
        }

        if (viewModel.category.value != null) {
            view.spnLessonCategory.setViewModelSelection(viewModel.categories.indexOfFirst { it == viewModel.category.value })
        } else {
            view.spnLessonCategory.setViewModelSelection(view.spnLessonCategory.adapter.count)
        }

        if (viewModel.priority.value != null) {
            // The priority selection follows the same rule: the matching index, -1 if there is no
            // match, or adapter.count when the value is null.
            val targetIndex = viewModel.priorities.indexOfFirst { it == viewModel.priority.value }
            view.spnLessonPriority.setViewModelSelection(targetIndex)
        } else {
            view.spnLessonPriority.setViewModelSelection(view.spnLessonPriority.adapter.count)
        }

        // Stream errors are only printed, and the rendering subscriber is not given them.
        viewModel.images.asObservable()
                .bindToLifecycle(this)
                .onError { it.printStackTrace() }
                .subscribe(LessonControllerOnBindViewClosure12(this, view))

        // Logs the analytics tap and then opens the picker. Picked files come back through
        // onImagePicked.
        view.btnAddPhoto.setOnClickListener {
            viewModel.analytics.eventTapLessonAddPhoto()
            pickMultipleImage(true, true)
        }

        view.btnEmailLesson.setOnClickListener(LessonControllerOnBindViewClosure14(this))

        view.btnFinished.setRxCommand(this, viewModel.saveCommand)

        // Checked once at bind time, so the email button appears only if the lesson was already
        // saved when the view was bound.
        view.btnEmailLesson.visible = viewModel.saved

        // Kept in fields because the uiRefresh runnable toggles this container outside onBindView.
        imageContainer = view.containerPhotosRL

        handler = Handler()
    }

    lateinit var handler: Handler
    lateinit var imageContainer: View

    // Toggles the photo container every second to force it to redraw.
    private val uiRefresh = Runnable {
        imageContainer.visibility = View.GONE
        imageContainer.visibility = View.VISIBLE
        // Each run posts itself again, so the toggle repeats about every 1000 ms until
        // stopUiUpdate removes the pending post.
        startUiUpdate()
    }

    private fun startUiUpdate() {
        handler.postDelayed(uiRefresh, 1000)
    }

    private fun stopUiUpdate() {
        // Only the pending post exists between runs, so removing it ends the loop.
        handler.removeCallbacks(uiRefresh)
    }

    override fun onAttach(view: View) {
        super.onAttach(view)

        // Runtime permission requests exist only from API 23. Location permissions are requested
        // with request code 1 on every attach.
        if (Build.VERSION.SDK_INT >= 23) {
            val locationPermissions = arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION)

            requestPermissions(locationPermissions, 1)
        }

        startUiUpdate()
    }

    override fun onDetach(view: View) {
        // The loop is stopped before detaching so it does not keep toggling a detached view.
        stopUiUpdate()
        super.onDetach(view)
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The location service is restarted for any result, whatever the request code or whether
        // the permissions were granted.
        viewModel.restartLocationService()
    }

    /**
     * If the lesson is unsaved, back is consumed (true) and a confirmation is shown, and only OK
     * pops the screen. Once saved, false leaves back to the default handling.
     */
    override fun handleBack(): Boolean {
        if (!viewModel.saved) {
            showDialog(title = "Leave Without Saving?",
                    message = "Are you sure you want to abandon this lesson without saving it?",
                    positiveButtonText = "OK",
                    positiveOnClick = {
                        router.popController(this@LessonController)
                    },
                    negativeButtonText = "Cancel")

            return true
        }
        return false
    }

    override fun onImagePicked(filename: String) {
        viewModel.onImageAdded(filename)

    }

    /**
     * The isEnd flag is only logged. Both overloads pass the filename to the view model in the
     * same way.
     */
    override fun onImagePicked(filename: String, isEnd: Boolean) {
        Log.d("MediaPicking", "onImagePicked with filename: $filename isEnd: $isEnd")
        viewModel.onImageAdded(filename)
    }

}
