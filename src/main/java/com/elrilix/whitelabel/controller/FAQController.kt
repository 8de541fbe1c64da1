package com.elrilix.whitelabel.controller

import android.os.Bundle
import android.view.View
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.base.RefWatchingController

/** The FAQ screen opened from Support: titled "FAQ"; nothing in the app gives it content. */
class FAQController : RefWatchingController {

    // an empty full-screen FrameLayout
    override val layoutResId: Int = R.layout.deeplink_activity

    constructor() : super()

    constructor(args: Bundle?) : super(args)

    override fun onAttach(view: View) {
        super.onAttach(view)
        // If appbar or toolbar is null, that call is skipped and the screen shows without it.
        appbar?.show()
        toolbar?.title = "FAQ"
    }
}
