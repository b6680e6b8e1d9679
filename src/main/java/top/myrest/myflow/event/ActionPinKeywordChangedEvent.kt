/*
 * Event carrying the action keyword pin whose keyword changed.
 */
package top.myrest.myflow.event

import top.myrest.myflow.component.ActionKeywordPin

class ActionPinKeywordChangedEvent(val pin: ActionKeywordPin): AppEvent
