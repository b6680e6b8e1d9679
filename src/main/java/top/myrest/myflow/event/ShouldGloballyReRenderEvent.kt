/*
 * An AppEvent with no fields; receivers tell it apart only by its type.
 */
package top.myrest.myflow.event

class ShouldGloballyReRenderEvent : AppEvent
