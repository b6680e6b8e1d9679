/*
 * Pairs an ActionKeywordPin with an ActionResult in one AppEvent.
 */
package top.myrest.myflow.event

import top.myrest.myflow.action.ActionResult
import top.myrest.myflow.component.ActionKeywordPin

class ShouldSuggestKeywordEvent(val pin: ActionKeywordPin, val result: ActionResult) : AppEvent
