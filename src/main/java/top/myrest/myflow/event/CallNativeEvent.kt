/*
 * Event holding a method name, string parameters and a ConcurrentHashMap for results; the private
 * constructor leaves the companion factory as the only way to create one.
 */
package top.myrest.myflow.event

import java.io.File
import java.util.concurrent.ConcurrentHashMap

class CallNativeEvent private constructor(
    val method: String, val params: Map<String, String>
) : AspectAppEvent() {

    val results = ConcurrentHashMap<String, String>()

    companion object {
        // Emits an mslnk call with canonical source and target paths; canonicalPath may throw
        // IOException before anything is emitted.
        fun createWindowsLink(source: File, target: File) {
            EventBus.emit(
                CallNativeEvent(
                    "mslnk", mapOf(
                        "source" to source.canonicalPath, "target" to target.canonicalPath
                    )
                )
            )
        }
    }
}
