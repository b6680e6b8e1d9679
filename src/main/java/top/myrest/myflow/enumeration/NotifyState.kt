/*
 * Pairs notification outcomes with audio paths; only SUCCESS and FAILURE count as valid
 * notifications.
 */
package top.myrest.myflow.enumeration

enum class NotifyState(internal val audio: String) {
    DEFAULT(""),
    SUCCESS("notify/notify.wav"),
    FAILURE("notify/failure.wav");

    fun isValidNotify(): Boolean {
        return this != DEFAULT
    }
}
