/*
 * Declares one call that sends a named method with string parameters.
 */
package top.myrest.myflow

interface ExternalService {

    fun sendMessage(method: String, params: Map<String, String>): Map<String, String>
}
