/*
 * Binds a form row that shows a referenced image. It builds an answer-owned Image from the field's
 * image reference info and loads it over a placeholder. Tapping the image pushes a full-screen
 * photo viewer, but only once loading has succeeded. The row also shows a note button when the
 * field has a note, sets the title to italic or plain, and reports touches as the focused row. On
 * detach it cancels the pending image request and releases its subscriptions.
 */
package com.elrilix.whitelabel.controller.form

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import butterknife.bindOptionalView
import butterknife.bindView

import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.VerticalChangeHandler
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.FormController
import com.elrilix.whitelabel.controller.PhotoViewerController
import com.elrilix.whitelabel.extensions.cancelRequest
import com.elrilix.whitelabel.extensions.setImage
import com.elrilix.whitelabel.extensions.visible
import com.elrilix.whitelabel.extensions.showCustomNotesDialog
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.ImageOwnerType
import com.elrilix.whitelabel.viewmodel.PhotoViewerViewModel
import com.elrilix.whitelabel.viewmodel.form.FieldBackedFormFieldViewModel
import com.squareup.picasso.Callback

import rx.subscriptions.CompositeSubscription
import com.elrilix.whitelabel.widget.TouchInterceptingLinearLayout

class ImageReferenceViewHolder(view: View, var mainController: FormController) : FormViewHolder<FieldBackedFormFieldViewModel>(view),
    View.OnClickListener {

    /**
     * Kept so onClick can hand the last bound image to the viewer. It stays null until the first
     * bind.
     */
    var image : Image? = null
    var compositeSubscription = CompositeSubscription()

    val imageView : ImageView by bindView(com.capitalconstructionsoltuions.zurichsafety.R.id.imageView)

    override fun onDetach() {
        // Cancelling stops a late result from an earlier bind from landing in a recycled row.
        imageView.cancelRequest()
        compositeSubscription.unsubscribe()
    }

    override fun onAttach() {
        compositeSubscription.unsubscribe()
        compositeSubscription = CompositeSubscription()
    }

    private val textView : TextView by bindView(com.capitalconstructionsoltuions.zurichsafety.R.id.tvTitle)
    private val noteButton: View? by bindOptionalView(R.id.noteButton)
    /**
     * Captured once at construction, before any italic is applied, so makeTextDefault can restore
     * the original face on a reused row.
     */
    private val defaultTextViewTypeface: Typeface = textView.typeface

    override fun onClick(v: View) {
        // Before the first bind there is no image, and a click does nothing.
        image?.let{
            mainController.router.pushController(RouterTransaction.with(PhotoViewerController(PhotoViewerViewModel.create(it)))
                .pushChangeHandler(VerticalChangeHandler())
                .popChangeHandler(VerticalChangeHandler()))
        }
    }

    override fun bind(viewModel: FieldBackedFormFieldViewModel) {
        super.bind(viewModel)
        applyNoteButton()
        textView.text = viewModel.title
        // Only the reference id and image come from the field; every other argument is fixed.
        image = Image(null,
                viewModel.formField.imageReferenceInfo?.id,
                null,
                true,
                null,
                null,
                null,
                ImageOwnerType.ANSWER,
            viewModel.formField.imageReferenceInfo?.image,
                null,
                null,
                null,
                null,
                null,
                false,
                null)
        // image was just assigned, so the non-null assertion holds.
        imageView.setImage(image!!, R.drawable.image_picker_placeholder, object: Callback.EmptyCallback() {
            override fun onSuccess() {
                // The viewer is wired up only after a successful load.
                imageView.setOnClickListener(this@ImageReferenceViewHolder)
            }

            override fun onError(e: Exception) {
                // Nothing to open when the image failed to load
                imageView.setOnClickListener {  }
            }
        })
        (itemView as TouchInterceptingLinearLayout).setTouchInterceptListener {
            mainController.focusedRow = adapterPosition
        }
        // Both branches must run on each bind, because recycled rows keep the typeface from their
        // previous field.
        if (viewModel.useItalic())
            makeTextItalic()
        else
            makeTextDefault()
    }

    private fun applyNoteButton() {
        val note = viewModel?.formField?.note
        // The button is hidden when the note is null or empty.
        noteButton?.visible = !note.isNullOrEmpty()
        noteButton?.setOnClickListener {
            val currentNote = viewModel?.formField?.note
            // The note is read again at click time, so a note cleared since bind opens no dialog.
            if(!currentNote.isNullOrEmpty()) {
                val title = mainController.resources!!.getString(R.string.note_dialog_title)
                mainController.showCustomNotesDialog(title, note!!)
            }
        }
    }

    fun makeTextItalic() {
        // Keeps the current typeface family and adds the italic style to it.
        textView.setTypeface(textView.typeface, Typeface.ITALIC)
    }

    fun makeTextDefault() {
        textView.typeface = defaultTextViewTypeface
    }
}
