/*
 * A drawing screen for signatures that adds only an optional target controller, set when the
 * screen is created, to DrawController.
 */
package com.elrilix.whitelabel.controller

import android.os.Bundle
import com.bluelinelabs.conductor.Controller
import com.elrilix.whitelabel.controller.draw.DrawController
import com.elrilix.whitelabel.viewmodel.SignatureViewModel

class SignatureController : DrawController<SignatureViewModel>
{
    constructor(viewModel: SignatureViewModel, target: Controller? = null): super(viewModel)
    {
        // A null target leaves targetController unset; the Bundle constructor does not set it
        // here.
        targetController = target
    }
    
    constructor(bundle: Bundle) : super(bundle)
}
