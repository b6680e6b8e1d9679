/*
 * An AppEvent with no fields; its type alone is the signal.
 */
package top.myrest.myflow.event

class OsDesktopSwitchedEvent : AppEvent
