package top.myrest.myflow.event

import top.myrest.myflow.component.ActionKeywordPin

/**
 * action输入文本发生变化的时候，通知搜索插件搜索事件发布
 */
class ActionTextChangedEvent(val action: String, val pin: ActionKeywordPin) : AppEvent {

}
