/*
 * Shared string keys, names and a default size kept as compile-time constants, so they can appear
 * in annotations and when branches.
 */
package top.myrest.myflow.constant

/**
 * App constants
 */
object AppConsts {

    const val ANY_KEYWORD = "*"
    const val USER_HOME_SYMBOL = "~"

    const val QUESTION_MARK = "?"
    const val PLUGIN_ID = "pluginId"
    const val HTTP = "http"
    const val LOADER_NAME = "loaderName"
    const val COMMANDLINE = "commandline"
    const val PYTHON = "python"
    const val QL_EXPRESS = "qlexpress"
    const val JSON_SUFFIX = ".json"
    const val DEFAULT_SIZE = 10
    const val LOGO = "Logo"
    const val SIMPLE_ENCRYPTOR = "simple encryptor"

}
