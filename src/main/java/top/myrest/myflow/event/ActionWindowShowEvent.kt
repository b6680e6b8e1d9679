/*
 * Data-free AppEvent; listeners learn of it only from its type.
 */
package top.myrest.myflow.event

class ActionWindowShowEvent: AppEvent
