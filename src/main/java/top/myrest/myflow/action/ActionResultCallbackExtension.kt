/*
 * Contract for supplying extra callbacks for any result value it reports as supported.
 */
package top.myrest.myflow.action

interface ActionResultCallbackExtension {
    fun isSupport(result: Any): Boolean
    fun getExtendedCallbacks(result: Any): List<ActionResultCallback>
}
