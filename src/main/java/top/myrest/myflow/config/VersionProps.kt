package top.myrest.myflow.config

/**
 * lowestBuild is not a constructor parameter, so equals, hashCode and copy ignore it.
 */
data class VersionProps(
    val buildNumber: Int,
    val version: String,
    val datetime: String,
    val host: String
) {
    val lowestBuild: Int

    init {
        // Always 1, whatever buildNumber is passed.
        lowestBuild = 1
    }
}
