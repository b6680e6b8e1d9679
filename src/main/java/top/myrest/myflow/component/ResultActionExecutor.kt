/*
 * Packs a pin, a result and its index into a no-argument function. When that function is invoked,
 * it posts an ActionResultShouldExecuteEvent to the EventBus and does not run the action itself.
 */
package top.myrest.myflow.component

import top.myrest.myflow.action.ActionResult
import top.myrest.myflow.event.ActionResultShouldExecuteEvent
import top.myrest.myflow.event.EventBus

internal class ResultActionExecutor(
    private val pin: ActionKeywordPin,
    private val result: ActionResult,
    private val idx: Int,
    private val ignoreWindowBehavior: Boolean,
) : () -> Unit {
    override fun invoke() {
        EventBus.emit(
            ActionResultShouldExecuteEvent(pin, result, idx, ignoreWindowBehavior = ignoreWindowBehavior)
        )
    }
}
