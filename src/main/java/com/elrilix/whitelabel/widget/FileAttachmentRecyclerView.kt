/*
 * Shows a caller-supplied list of file attachments as rows built in code, with a spinner for each
 * file not yet on the server. The caller passes the list and three callbacks together through
 * setFiles, which swaps them in and redraws every row. The inner adapter reads the list and
 * callbacks from the enclosing view at bind and click time. The view holder finds each row's views
 * by child index.
 */
package com.elrilix.whitelabel.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.extensions.visible
import com.elrilix.whitelabel.model.FileAttachment

/**
 * The files attached to a form field, one per row. Tapping a row calls the click listener; the button at its
 * end removes an uploaded file or cancels the upload of one that is not on the server yet.
 */
class FileAttachmentRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var files: List<FileAttachment> = emptyList()
    /**
     * No-op defaults keep the callbacks non-null before setFiles is first called.
     */
    private var clickListener: (Int, View) -> Unit = { _, _ -> }
    private var removeListener: (Int) -> Unit = {}
    private var cancelUploadListener: (Int) -> Unit = {}

    init {
        layoutManager = LinearLayoutManager(context)
        // Turned off so the list does not take part in nested scrolling with a scrolling parent.
        isNestedScrollingEnabled = false
        adapter = FilesAdapter()
    }

    fun setFiles(
        files: List<FileAttachment>,
        clickListener: (Int, View) -> Unit,
        removeListener: (Int) -> Unit,
        cancelUploadListener: (Int) -> Unit
    ) {
        this.files = files
        this.clickListener = clickListener
        this.removeListener = removeListener
        this.cancelUploadListener = cancelUploadListener
        // List and callbacks may all have changed, so every row is rebound.
        adapter?.notifyDataSetChanged()
    }

    /**
     * Converts dp to pixels and truncates; at density 1.5, dp(3) is 4.5 px, which becomes 4.
     */
    private fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()

    private inner class FilesAdapter : Adapter<FileViewHolder>() {

        override fun getItemCount(): Int = files.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
            val context = parent.context
            val row = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dp(8), dp(4), dp(8), dp(4))
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // Children are added as icon, name, progress, button; FileViewHolder reads them by
                // indexes 0 to 3, so changing this order breaks its casts.
                addView(ImageView(context).apply { setImageResource(R.drawable.ic_paperclip) },
                    LinearLayout.LayoutParams(dp(24), dp(24)))
                addView(TextView(context).apply { setPadding(dp(8), 0, dp(8), 0) },
                    LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                addView(ProgressBar(context).apply { isIndeterminate = true }, LinearLayout.LayoutParams(dp(24), dp(24)))
                addView(ImageButton(context).apply {
                    setImageResource(R.drawable.ic_clear_gray_24dp)
                    // Color 0 is fully transparent, removing the button's default background.
                    setBackgroundColor(0)
                }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
            return FileViewHolder(row)
        }

        override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
            val file = files[position]
            val uploaded = file.isUploadedToServer()
            holder.tvName.text = file.name
            // The spinner shows only while the file is not yet uploaded.
            holder.progress.visible = !uploaded
            // adapterPosition is read at click time so the index stays right after rows move; it
            // can be RecyclerView.NO_POSITION while a row is being removed.
            holder.itemView.setOnClickListener { clickListener(holder.adapterPosition, it) }
            holder.btnRemove.setOnClickListener {
                // uploaded was read at bind time, so a file that finishes uploading gets the
                // remove action only after its row is bound again.
                if (uploaded) removeListener(holder.adapterPosition) else cancelUploadListener(holder.adapterPosition)
            }
        }
    }

    private class FileViewHolder(view: LinearLayout) : RecyclerView.ViewHolder(view) {
        val tvName = view.getChildAt(1) as TextView
        val progress = view.getChildAt(2) as ProgressBar
        val btnRemove = view.getChildAt(3) as ImageButton
    }
}
