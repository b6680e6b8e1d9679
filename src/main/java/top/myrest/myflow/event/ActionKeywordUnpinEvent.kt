/*
 * Event carrying an unpinned keyword pin; removeStateCache clears the shared state cache only when
 * the given id matches that pin's id.
 */
package top.myrest.myflow.event

import top.myrest.myflow.component.ActionKeywordPin
import top.myrest.myflow.component.Composes

class ActionKeywordUnpinEvent(val unpin: ActionKeywordPin): AppEvent {

    fun removeStateCache(pinId: String) {
        if (pinId == unpin.pinId) {
            //清除全局状态
            Composes.removeStateCache(unpin.pinId)
        }
    }
}
