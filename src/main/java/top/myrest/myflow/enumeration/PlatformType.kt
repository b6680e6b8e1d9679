/*
 * Names operating system kinds; isUnixLike counts every non-Windows value, UNKNOWN included, as
 * Unix-like.
 */
package top.myrest.myflow.enumeration

enum class PlatformType {

    WINDOWS,

    MACOS,

    LINUX,

    UNKNOWN;

    fun isMac() = this == MACOS

    fun isWin() = this == WINDOWS

    fun isLinux() = this == LINUX

    fun isUnixLike() = this != WINDOWS
}
