/*
 * Shows a screen where the user types a name and draws a signature or sketch, then saves the
 * drawing as a JPEG and passes its path and the name back to the target controller. The name field
 * writes each edit into the view model and suggests names from the view model's set through an
 * adapter that filters by case-insensitive prefix. The pad's listener keeps the view model's
 * signed flag current, and the Done action checks that flag before anything is written. While the
 * screen is entered, the activity is held in landscape; on leaving, its orientation is released.
 */
package com.elrilix.whitelabel.controller.draw

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.ControllerChangeType
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.MediaPickingController
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.extensions.hideKeyboardWithAppWindowToken
import com.elrilix.whitelabel.extensions.showErrorDialog
import com.elrilix.whitelabel.util.bindToLifecycle
import com.elrilix.whitelabel.viewmodel.draw.DrawViewModel
import com.elrilix.whitelabel.widget.SignaturePadWithKeyboardCheck
import com.github.gcacace.signaturepad.views.SignaturePad
import com.jakewharton.rxbinding.widget.textChanges
import kotlinx.android.synthetic.main.controller_signature.view.*
import java.io.File
import java.util.Comparator

open class DrawController<VM : DrawViewModel> : MediaPickingController<DrawViewModel> {

    constructor(bundle: Bundle) : super(bundle)

    /**
     * The target must implement DrawCompleteListener, because finish casts it to that type when
     * the drawing is saved.
     */
    constructor(viewModel: DrawViewModel, target: Controller? = null) : super(viewModel) {
        this.targetController = target
    }

    override val layoutResId: Int = R.layout.controller_signature
    override val menuResId: Int = R.menu.cancel_done

    override fun onBindView(view: View) {
        super.onBindView(view)
        (view.etName as TextView).text = viewModel.name.value

        val signaturePad = view.findViewById<SignaturePadWithKeyboardCheck>(R.id.signaturePad)

        view.etName
                .textChanges()
                .bindToLifecycle(this)
                .map { it.toString() }
                .bindTo(viewModel.name)

        // namesSet must be non-null by the time the view is bound.
        view.etName.setAdapter<AutocompleteAdapter>(AutocompleteAdapter(view.context, R.layout.row_dropdown_list, viewModel.namesSet!!.toList()))
        // Picking a suggestion closes the keyboard, falling back to the text field when the
        // adapter view is null.
        view.etName.onItemClickListener = AdapterView.OnItemClickListener { adapterView, _, _, _ ->
            adapterView?.hideKeyboardWithAppWindowToken()
                    ?: view.etName?.hideKeyboardWithAppWindowToken()
        }

        // Starting a new stroke or clearing resets signed to false, so only a completed stroke
        // lets finish save.
        signaturePad.setOnSignedListener(object : SignaturePad.OnSignedListener {
            override fun onStartSigning() {
                viewModel.signed = false
            }

            override fun onClear() {
                viewModel.signed = false
            }

            override fun onSigned() {
                viewModel.signed = true
            }
        })
    }

    override fun onChangeStarted(changeHandler: ControllerChangeHandler, changeType: ControllerChangeType) {
        // Entering keeps reverse landscape if the device is already there instead of flipping it
        // 180 degrees; any other change type hands orientation back to the system.
        activity!!.requestedOrientation = if (changeType.isEnter && currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            // Stay in reverse landscape if the screen is already there
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
        } else if (changeType.isEnter) {
            // Enter signature in landscape mode
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        super.onChangeStarted(changeHandler, changeType)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Cancel and Done are consumed here; other items go to the superclass.
        when (item.itemId) {
            R.id.cancel -> router.popController(this)
            R.id.done -> finish()
            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }

    /**
     * Without a signature this only shows an error. If createFileUri returns null, nothing is
     * written and the screen stays open.
     */
    private fun finish() {
        view?.hideKeyboardWithAppWindowToken()
        val modelType = viewModel.title
        if (!viewModel.signed) {
            showErrorDialog(
                    getErrorMessageForModelType(modelType)
            )
        } else {
            viewModel.onFinish()
            val uri = createFileUri()
            if (uri != null) {
                val file = File(cameraFileFilename)
                // The pad bitmap is written as a JPEG at quality 70 into cameraFileFilename, which
                // createFileUri is expected to have set.
                file.outputStream().use {
                    view!!.signaturePad.signatureBitmap
                            .compress(Bitmap.CompressFormat.JPEG, 70, it)
                }

                // The title decides the callback: "Signature" calls onSignatureComplete, and any
                // other title calls onSketchComplete.
                if (modelType == "Signature")
                    (targetController as DrawCompleteListener).apply { onSignatureComplete(file.absolutePath, this@DrawController.viewModel.name.value) }
                else (targetController as DrawCompleteListener).onSketchComplete(file.absolutePath, this@DrawController.viewModel.name.value)

                // The screen is popped only after the target has received the file path.
                router.popController(this)
            }
        }
    }

    /**
     * An unknown title falls back to a generic message.
     */
    private fun getErrorMessageForModelType(type: String): String {
        return when (type) {
            "Signature" -> "Please sign your name before continuing."
            "Sketch" -> "Please add sketch before continuing."
            else -> "Please sign before continuing"
        }
    }

    interface DrawCompleteListener {
        fun onSignatureComplete(filename: String, name: String)
        fun onSketchComplete(filename: String, name: String)
    }

    /**
     * Holds the full name list in itemsAll, while suggestions holds the filtered, sorted rows that
     * count, item and view calls read.
     */
    inner class AutocompleteAdapter(context: Context, private val viewResourceId: Int, private val items: List<String>) : ArrayAdapter<String>(context, viewResourceId, items) {
        private val itemsAll = java.util.ArrayList<String>()
        private val suggestions = java.util.ArrayList<String>()
        private var nameFilter: AutocompleteFilter? = null

        init {
            itemsAll.addAll(items)
            this.nameFilter = AutocompleteFilter()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val v = convertView ?: (context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(viewResourceId, null)
            // A position past the current suggestions renders as blank text.
            val suggestion = if (position < suggestions.size) suggestions[position] else ""

            (v.findViewById<View>(R.id.value_tv) as TextView).text = suggestion

            // Rows alternate backgrounds: even positions get the primary selector, odd positions
            // get the secondary one.
            v.background = when {
                position % 2 == 0 -> ContextCompat.getDrawable(context, R.drawable.ic_selector_primary_dropdown)
                else -> ContextCompat.getDrawable(context, R.drawable.ic_selector_secondary_dropdown)
            }

            return v
        }

        override fun getCount() = suggestions.size

        override fun getItem(position: Int) = suggestions[position]

        override fun getFilter() = nameFilter as Filter

        /**
         * Custom Filter implementation for custom suggestions we provide.
         */
        inner class AutocompleteFilter : Filter() {

            /**
             * A null or empty constraint returns every name. Otherwise names are kept whose
             * lower-cased form starts with the lower-cased input, using the default locale; for
             * example, "an" over Anna, bob and Andy keeps Anna and Andy.
             */
            override fun performFiltering(constraint: CharSequence?) =
                    if (constraint != null && constraint.isNotEmpty()) {
                        val filterResults = Filter.FilterResults()
                        val filterSequence = constraint.toString().toLowerCase()
                        val items = itemsAll.filter { it.toLowerCase().startsWith(filterSequence) }
                        filterResults.values = items
                        filterResults.count = items.size
                        filterResults
                    } else synchronized(lock) {
                        Filter.FilterResults().apply {
                            values = itemsAll
                            count = itemsAll.size
                        }
                    }

            override fun publishResults(constraint: CharSequence?, results: Filter.FilterResults?) {
                // Non-empty results replace suggestions and are sorted ignoring case, so Anna and
                // Andy become Andy, Anna. Zero results only signal invalidation and leave
                // suggestions as they were.
                if (results != null && results.count != 0) {
                    if (results.values != null) {
                        suggestions.clear()
                        suggestions.addAll(results.values as ArrayList<String>)
                        suggestions.sortWith(Comparator { s1: String, s2: String -> s1.compareTo(s2, ignoreCase = true) })
                    } else {
                        suggestions.clear()
                    }

                    notifyDataSetChanged()
                } else {
                    notifyDataSetInvalidated()
                }
            }

            private val lock = Any()
        }

    }
}
