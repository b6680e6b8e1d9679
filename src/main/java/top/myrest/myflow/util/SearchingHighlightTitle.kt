/*
 * Bundles a list of highlight strings with a list of action result titles.
 */
package top.myrest.myflow.util

import top.myrest.myflow.action.ActionResultTitle

data class SearchingHighlightTitle(
    val highlights: List<String>,
    val titles: List<ActionResultTitle>
)
