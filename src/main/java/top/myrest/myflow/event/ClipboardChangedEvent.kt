/*
 * Event that carries a ClipboardContent value for clipboard change listeners.
 */
package top.myrest.myflow.event

import top.myrest.myflow.clipboard.ClipboardContent

class ClipboardChangedEvent(val content: ClipboardContent): AppEvent
