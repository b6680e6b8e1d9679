/*
 * Base for keyword handlers that answer only when the query's arguments fit a declared mode and
 * type list. queryAction checks argRequireMode and either delegates to queryArgAction or returns
 * an empty list, and subclasses override the mode and, if needed, isTypeMatch.
 */
package top.myrest.myflow.action

import top.myrest.myflow.enumeration.ActionArgMode
import top.myrest.myflow.enumeration.ActionArgType
import top.myrest.myflow.util.isNotEmpty

abstract class ActionRequireArgHandler : ActionKeywordHandler {

    open val argRequireMode: Pair<ActionArgMode, List<ActionArgType>> =
        ActionArgMode.NOTHING to ActionArgType.allTypes

    abstract fun queryArgAction(param: ActionParam): List<ActionResult>

    /**
     * Empty args always match; otherwise the type of every arg must appear in types.
     */
    open fun isTypeMatch(args: List<ActionParam.Arg>, types: List<ActionArgType>): Boolean {
        if (args.isNotEmpty()) {
            if (!args.all { types.contains(it.type) }) {
                return false
            }
        }
        return true
    }

    override fun queryAction(param: ActionParam): List<ActionResult> {
        val mode = this.argRequireMode
        return when {
            // NOTHING still rejects mismatched types: with types [A], args typed [A, B] give an
            // empty list, while no args at all pass.
            mode.first == ActionArgMode.NOTHING &&
                    this.isTypeMatch(param.args, mode.second) ->
                this.queryArgAction(param)

            mode.first == ActionArgMode.REQUIRE_EMPTY &&
                    param.args.isEmpty() ->
                this.queryArgAction(param)

            // Unlike NOTHING, this mode turns away an empty argument list before the type check.
            mode.first == ActionArgMode.REQUIRE_NOT_EMPTY &&
                    param.args.isNotEmpty() &&
                    this.isTypeMatch(param.args, mode.second) ->
                this.queryArgAction(param)

            else -> listOf()
        }
    }
}
