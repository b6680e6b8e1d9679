/*
 * Event carrying a hide way and a shouldHide flag, true by default, with a synchronized setter.
 */
package top.myrest.myflow.event

import top.myrest.myflow.enumeration.ActionWindowHideWay

class ActionWindowBeforeHideEvent(val hideWay: ActionWindowHideWay): AppEvent {

    @set:Synchronized
    var shouldHide = true
}
