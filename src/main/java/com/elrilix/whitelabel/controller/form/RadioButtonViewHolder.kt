/*
 * Shows a two-option field as a pair of buttons, where tapping the unselected option selects it
 * and tapping the selected option clears it. bind labels the buttons from the first two options
 * and wires click listeners that keep highlighting, the required-field mark and the stored value
 * in step. It then restores highlighting from the current value. The highlight helpers swap text
 * colour and background drawable, while the typeface overrides toggle italics and restore the
 * saved originals.
 */
package com.elrilix.whitelabel.controller.form

import android.graphics.Typeface
import android.view.View
import android.widget.Button

import butterknife.bindView

import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.FormController
import com.elrilix.whitelabel.extensions.getColor
import com.elrilix.whitelabel.viewmodel.form.FieldBackedFormFieldViewModel

class RadioButtonViewHolder(view: View, override var mainController: FormController) : FieldBackedViewHolder(view, mainController) {

    val btnOptionLeft : Button by bindView(R.id.btnOptionLeft)
    /**
     * Captured at construction, before any italic change, so makeTextDefault can put the original
     * typeface back.
     */
    private val defaultBtnOptionLeftTypeface: Typeface = btnOptionLeft.typeface;
    val btnOptionRight : Button by bindView(R.id.btnOptionRight)
    private val defaultBtnOptionRightTypeface: Typeface = btnOptionRight.typeface;

    override fun bind(viewModel: FieldBackedFormFieldViewModel) {
        super.bind(viewModel)

        // Needs at least two options, since fewer makes options[1] throw; any further options are
        // ignored.
        btnOptionLeft.text = viewModel.options[0].name
        btnOptionRight.text = viewModel.options[1].name

        btnOptionLeft.setOnClickListener {
            // Tapping the option that is already chosen deselects it: the value becomes "" and the
            // field is marked as required again.
            if(viewModel.currentValue.value != viewModel.options[0].name) {
                selectLeftOption()
                markRequiredField(false)
                updateCurrentValue(viewModel.options[0].name)
            } else {
                markRequiredField(true)
                unSelectOptions()
                updateCurrentValue("")
            }
        }
        btnOptionRight.setOnClickListener {
            if(viewModel.currentValue.value != viewModel.options[1].name) {
                selectRightOption()
                markRequiredField(false)
                updateCurrentValue(viewModel.options[1].name)
            } else {
                markRequiredField(true)
                unSelectOptions()
                updateCurrentValue("")
            }
        }

        // Syncs the buttons with the stored value on each bind; a value matching neither option,
        // such as "", leaves both unselected.
        if(viewModel.currentValue.value == viewModel.options[0].name) {
            selectLeftOption()
        } else if(viewModel.currentValue.value == viewModel.options[1].name){
            selectRightOption()
        } else {
            unSelectOptions()
        }
    }

    override fun makeTextItalic() {
        super.makeTextItalic()
        // Passes the current typeface so italic is layered onto the existing font family rather
        // than replacing it.
        btnOptionLeft.setTypeface(btnOptionLeft.typeface,Typeface.ITALIC)
        btnOptionRight.setTypeface(btnOptionRight.typeface,Typeface.ITALIC)
    }

    override fun makeTextDefault() {
        super.makeTextDefault()
        btnOptionLeft.setTypeface(defaultBtnOptionLeftTypeface)
        btnOptionRight.setTypeface(defaultBtnOptionRightTypeface)
    }

    /**
     * Each highlight helper styles both buttons, so no highlight from an earlier selection
     * remains.
     */
    private fun selectLeftOption() {
        btnOptionLeft.setTextColor(getColor(R.color.white))
        btnOptionLeft.setBackgroundResource(R.drawable.btn_solid)

        btnOptionRight.setTextColor(getColor(R.color.black))
        btnOptionRight.setBackgroundResource(R.drawable.btn_bordered_tertial_color)
    }

    private fun selectRightOption() {
        btnOptionRight.setTextColor(getColor(R.color.white))
        btnOptionRight.setBackgroundResource(R.drawable.btn_solid)

        btnOptionLeft.setTextColor(getColor(R.color.black))
        btnOptionLeft.setBackgroundResource(R.drawable.btn_bordered_tertial_color)
    }

    private fun unSelectOptions() {
        btnOptionLeft.setTextColor(getColor(R.color.black))
        btnOptionLeft.setBackgroundResource(R.drawable.btn_bordered_tertial_color)

        btnOptionRight.setTextColor(getColor(R.color.black))
        btnOptionRight.setBackgroundResource(R.drawable.btn_bordered_tertial_color)
    }

    private fun getColor(colorId: Int): Int {
        return mainController.getColor(colorId)
    }
}
