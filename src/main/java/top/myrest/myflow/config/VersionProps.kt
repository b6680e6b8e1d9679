/*
 * Build metadata; lowestBuild is fixed at 1 and, being outside the constructor, is not used by
 * equals or copy.
 */
package top.myrest.myflow.config

data class VersionProps(
    val buildNumber: Int,
    val version: String,
    val datetime: String,
    val host: String
) {
    val lowestBuild: Int = 1
}
