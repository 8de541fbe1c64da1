/*
 * A drawing screen for sketches that can take a target controller like the signature screen. After
 * the base binding runs, it sets the name field's hint to the sketch title.
 */
package com.elrilix.whitelabel.controller

import android.os.Bundle
import android.view.View
import com.bluelinelabs.conductor.Controller
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.draw.DrawController
import com.elrilix.whitelabel.viewmodel.SketchViewModel
import com.elrilix.whitelabel.widget.AutoCompleteField

class SketchController : DrawController<SketchViewModel>
{
    constructor(viewModel: SketchViewModel, target: Controller? = null) : super(viewModel)
    {
        targetController = target
    }
    
    constructor(bundle: Bundle) : super(bundle)

    override fun onBindView(view: View)
    {
        // super must run first so the base view is bound before the etName hint is changed.
        super.onBindView(view)
        // No null check is made, so the layout must contain an etName AutoCompleteField or this
        // line throws.
        view.findViewById<AutoCompleteField>(R.id.etName).setHint(R.string.sketch_title)
    }

}
