/*
 * Wraps a Hotkey as an AppEvent, together with its inApp flag.
 */
package top.myrest.myflow.event

class HotkeyEvent(val hotkey: Hotkey, val inApp: Boolean) : AppEvent
