/*
 * Lists plugin states with sort values from 1 for RUNNING to 8 for DEPENDS_NOT_RUNNING;
 * declaration order differs from these values.
 */
package top.myrest.myflow.enumeration

enum class PluginState(val sort: Int) {

    DISABLED(4),
    VERSION_INCOMPATIBLE(6),
    PLATFORM_INCOMPATIBLE(7),
    LANGUAGE_INCOMPATIBLE(5),
    INACTIVATED(2),
    DEPENDS_NOT_RUNNING(8),
    STOPPED(3),
    RUNNING(1);

    val isRunning get() = this == RUNNING

    val isNotRunning get() = !isRunning
}
