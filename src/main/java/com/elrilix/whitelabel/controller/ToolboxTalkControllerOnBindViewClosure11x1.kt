/*
 * Calls sendEmail on the view model of the controller held by the wrapped
 * ToolboxTalkControllerOnBindViewClosure11 listener.
 */
package com.elrilix.whitelabel.controller

internal class ToolboxTalkControllerOnBindViewClosure11x1(private val listener: ToolboxTalkControllerOnBindViewClosure11) : () -> Unit {
    override fun invoke() {
        listener.controller.viewModel.sendEmail()
    }
}
