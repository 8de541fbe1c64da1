package com.elrilix.whitelabel.controller

/** Binds the signatures row of a toolbox talk; its remove and click handlers reach the controller through it. */
internal interface SignatureRowBinder {
    /**
     * The row's remove and click handlers call into this controller.
     */
    val controller: ToolboxTalkController
}
