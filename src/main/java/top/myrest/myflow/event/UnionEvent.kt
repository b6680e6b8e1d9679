/*
 * Names an event by a string and carries an argument of any type, built on AspectAppEvent rather
 * than on AppEvent directly.
 */
package top.myrest.myflow.event

class UnionEvent(val eventName: String, val arg: Any) : AspectAppEvent()
