package top.myrest.myflow.action

import top.myrest.myflow.enumeration.ActionTitleType

/**
 * A single title segment; the type decides how the value is rendered and defaults to plain text.
 */
data class ActionResultTitle(
    val value: String,
    val type: ActionTitleType = ActionTitleType.PLAIN_TITLE
)
