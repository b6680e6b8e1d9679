/*
 * Carries an ActionKeywordPin as the only payload of an AppEvent.
 */
package top.myrest.myflow.event

import top.myrest.myflow.component.ActionKeywordPin

class ShouldOpenFileChooserDialogEvent(val pin: ActionKeywordPin) : AppEvent
