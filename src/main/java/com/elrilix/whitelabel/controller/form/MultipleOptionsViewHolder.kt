/*
 * A form row that lets the user pick several options from a drop-down list and keeps the field's
 * value as a list of ReportField2MultiAnswer. bind builds an OptionsMultiAdapter that pairs each
 * option with any stored answer. Each row's click goes to the adapter's onItemClick, which toggles
 * the option, creates or soft-deletes its answer and then calls back into onSelectionChanged here.
 * That method pushes the selected answers into currentValue, updates the count text and sets the
 * required-field mark, so bind must run before any selection changes.
 */
package com.elrilix.whitelabel.controller.form

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.bindView
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.FormController
import com.elrilix.whitelabel.extensions.addToComposite
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.extensions.getColor
import com.elrilix.whitelabel.extensions.visible
import com.elrilix.whitelabel.model.FormFieldOptionCheckable
import com.elrilix.whitelabel.model.ReportField2MultiAnswer
import com.elrilix.whitelabel.util.animateDropDown
import com.elrilix.whitelabel.util.animateDropDownArrow
import com.elrilix.whitelabel.viewmodel.form.FieldBackedFormFieldViewModel
import com.elrilix.whitelabel.viewmodel.form.SelectionChangeListener
import rx.Observable

class MultipleOptionsViewHolder(
	view: View,
	override var mainController: FormController
) : FieldBackedViewHolder(view, mainController), SelectionChangeListener {

	interface ItemListener {
		fun onItemClick(position: Int, checked: Boolean)
	}

	val recyclerView: RecyclerView by bindView(R.id.optionsChooserRecycleView)

	val chooserTextView: TextView by bindView(R.id.statusChooserText)

	/**
	 * Captured at construction so makeTextDefault can restore it after makeTextItalic has replaced
	 * it.
	 */
	private val defaultChooserTextViewTypeface: Typeface = chooserTextView.typeface

	val clickableLayout: View by bindView(R.id.statusChooser)

	val dropDownImage: ImageView by bindView(R.id.statusChooserDropdownArrow)

	/**
	 * Rebuilt on every bind; onSelectionChanged reads it, so a selection change before the first
	 * bind throws UninitializedPropertyAccessException.
	 */
	private lateinit var recyclerAdapter: OptionsMultiAdapter

	override fun bind(viewModel: FieldBackedFormFieldViewModel) {
		super.bind(viewModel)

		recyclerAdapter = OptionsMultiAdapter(viewModel, mainController, this)

		recyclerView.layoutManager = LinearLayoutManager(mainController.activity)
		recyclerView.adapter = recyclerAdapter

	}

	override fun makeTextItalic() {
		super.makeTextItalic()
		// The current typeface is passed as the family, so only the style changes to italic.
		chooserTextView.setTypeface(chooserTextView.typeface, Typeface.ITALIC)
	}

	override fun makeTextDefault() {
		super.makeTextDefault()
		chooserTextView.setTypeface(defaultChooserTextViewTypeface)
	}

	override fun onAttach() {
		super.onAttach()
		// Resets to the prompt first so a recycled holder never keeps an earlier count; a stored
		// list is then counted whole, whatever each entry's isDeleted flag, and a non-list value
		// throws on the !!.
		setupChooserText(0)
		val value = viewModel?.currentValue?.value
		if (value != null) {
			setupChooserText((value as? List<*>)!!.size)
		}

		setupClickListener()
	}

	class OptionsMultiAdapter(
		val viewModel: FieldBackedFormFieldViewModel,
		var mainController: FormController,
		val selectionListener: SelectionChangeListener
	) : RecyclerView.Adapter<AbsOptionViewHolder<*>>(), ItemListener {

		private val list: ArrayList<FormFieldOptionCheckable> = arrayListOf()

		init {
			// Each option is checked only when the stored list holds an answer for it that is not
			// deleted. For example, with options 1, 2 and 3 and answers for 2 (live) and 3
			// (deleted), only 2 is checked, while 3 still keeps its answer object.
			viewModel.options.forEach { option ->
				val value = viewModel.currentValue?.value
				if (value == null) list.add(FormFieldOptionCheckable(option))
				else {
					@Suppress("UNCHECKED_CAST")
					val multiAnswer = (value as List<ReportField2MultiAnswer>).find {
						it.multiAnswerId == option.id
					}
					list.add(FormFieldOptionCheckable(option, multiAnswer, multiAnswer != null && !multiAnswer.isDeleted))
				}
			}
		}

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbsOptionViewHolder<*> {

			val inflater = LayoutInflater.from(parent.context)

			val itemView = inflater.inflate(R.layout.row_spinner_options_simple_item, parent, false)

			// Every row uses the same layout and holder, so viewType is ignored.
			return SingleOptionViewHolder(itemView, mainController, this)
		}

		override fun onBindViewHolder(holder: AbsOptionViewHolder<*>, position: Int) {
			holder.bindUnsafe(list[position])
		}

		override fun getItemCount(): Int {
			return list.size
		}

		/**
		 * Forwards window attach and detach to the rows; in SingleOptionViewHolder these hooks do
		 * nothing.
		 */
		override fun onViewDetachedFromWindow(holder: AbsOptionViewHolder<*>) {
			holder.onDetach()
		}

		override fun onViewAttachedToWindow(holder: AbsOptionViewHolder<*>) {
			holder.onAttach()
		}

		/**
		 * Only checked rows that have an answer are returned; after any click through onItemClick,
		 * every checked row has one.
		 */
		fun getSelectedOptions(): List<ReportField2MultiAnswer> =
			list.filter { it.checked }.mapNotNull { it.multiAnswer }

		override fun onItemClick(position: Int, checked: Boolean) {
			val checkable = list[position]
			// The row passes the state it showed when clicked, so inverting it gives the new
			// state.
			checkable.checked = !checked

			checkable.multiAnswer?.let {
				// An existing answer is flagged as deleted instead of removed, so it stays in the
				// list and is revived on the next check.
				it.isDeleted = !checkable.checked
			}

			// Creating a multi answer the first time this option is selected.
			if (checkable.multiAnswer == null) {

				val reportField = viewModel.reportField

				// Keyed by the option id and both ids of the report field, which are null when the
				// view model has no reportField.
				val multiAnswer = ReportField2MultiAnswer(
					checkable.formFieldOption.id,
					reportField?._id,
					reportField?.id
				)

				multiAnswer.isDeleted = !checkable.checked

				checkable.multiAnswer = multiAnswer

				// The list is created on first use; the cast assumes any existing value is a
				// mutable list.
				if (viewModel.currentValue.value == null) viewModel.currentValue.value = arrayListOf<ReportField2MultiAnswer>()
				@Suppress("UNCHECKED_CAST")
				(viewModel.currentValue.value as MutableList<ReportField2MultiAnswer>).add(multiAnswer)
			}

			// Redraws the row so its colour and tick match the new state.
			notifyItemChanged(position)

			selectionListener.onSelectionChanged()
		}

	}

	abstract class AbsOptionViewHolder<ViewModel>(
		val view: View
	) : RecyclerView.ViewHolder(view) where ViewModel : FormFieldOptionCheckable {

		var viewModel: ViewModel? = null

		fun bindUnsafe(viewModel: FormFieldOptionCheckable) {
			@Suppress("UNCHECKED_CAST")
			bind(viewModel as ViewModel)
		}

		open fun bind(viewModel: ViewModel) {
			this.viewModel = viewModel
		}

		open fun onAttach() {

		}

		open fun onDetach() {

		}
	}

	class SingleOptionViewHolder(
		view: View,
		var mainController: FormController,
		val clickListener: ItemListener
	) : AbsOptionViewHolder<FormFieldOptionCheckable>(view) {

		private val checkBoxView: TextView by bindView(R.id.checkbox1)

		private val checkBoxImage: ImageView by bindView(R.id.imageViewChecked)

		override fun bind(viewModel: FormFieldOptionCheckable) {
			super.bind(viewModel)

			checkBoxView.text = viewModel.formFieldOption.name
			// Lets long option names wrap instead of being cut off.
			checkBoxView.maxLines = 100

			if (viewModel.checked) {
				checkBoxView.setTextColor(mainController.getColor(R.color.colorPrimary))
				checkBoxImage.visibility = View.VISIBLE
			} else {
				checkBoxView.setTextColor(mainController.getColor(R.color.colorIconDefault))
				checkBoxImage.visibility = View.INVISIBLE
			}

			// Backgrounds alternate by order parity: even orders get the secondary selector; odd
			// ones, including negative odd orders whose remainder is -1, get the primary one.
			val drawable = when(viewModel.formFieldOption.order % 2) {
				0 -> ContextCompat.getDrawable(mainController.applicationContext!!, R.drawable.ic_selector_secondary_dropdown)
				else -> ContextCompat.getDrawable(mainController.applicationContext!!, R.drawable.ic_selector_primary_dropdown)
			}

			view.background = drawable

			// adapterPosition is read when the click happens, so it follows the row if the list
			// shifts.
			itemView.setOnClickListener {
				clickListener.onItemClick(adapterPosition, viewModel.checked)
			}

		}
	}

	/*
		When selection finished.
	 */
	override fun onSelectionChanged () {
		// With no view model bound, a selection change has no effect.
		viewModel?.apply {

			(recyclerAdapter).getSelectedOptions().let {
				// The selection is wrapped in a one-item Observable that marks this holder changed
				// as it passes; the resulting subscription is added to compositeSubscription.
				Observable.just(it)
			}
				.doOnNext {
					this@MultipleOptionsViewHolder.isChanged = true
				}
				.let {
					it.bindTo(currentValue)
				}.addToComposite(compositeSubscription)

			// Throws if currentValue is null or not a list at this point.
			val multiAnswer = (currentValue.value as? List<*>)!!
			setupChooserText(multiAnswer.size)

			// Marking the field as required when nothing is selected.
			markRequiredField(recyclerAdapter.getSelectedOptions().isEmpty())
		}
	}

	/*
		Changing string on chooser which shows user how much items selected.
	 */
	private fun setupChooserText(selectedItemsCount: Int) {
		// Zero or fewer selections show the prompt in the default colour; otherwise, for 3
		// selections, the items_selected format is filled with 3 and shown in the accent colour.
		if (selectedItemsCount <= 0) {
			chooserTextView.setText(R.string.choose_option)
			chooserTextView.setTextColor(mainController.getColor(R.color.colorIconDefault))

		} else {
			val itemsSelectedFormat = mainController.resources!!.getString(R.string.items_selected)
			chooserTextView.text = String.format(itemsSelectedFormat, selectedItemsCount)
			chooserTextView.setTextColor(mainController.getColor(R.color.colorAccent))
		}
	}

	/*
		Toggling the options drop down when user clicks on the chooser.
	 */
	private fun setupClickListener() {
		clickableLayout.setOnClickListener {
			// Both animations get the same current visibility, so the list and the arrow toggle
			// together.
			val visible = recyclerView.visible

			animateDropDown(recyclerView, visible)
			animateDropDownArrow(dropDownImage, visible)
		}
	}

}
