/*
 * Wraps one system property key: System.getProperty is called once and cached, and the setter
 * replaces only the cached copy.
 */
package top.myrest.myflow.util

data class PlatformProperty(
    val key: String
) {
    private var loaded: Boolean = false

    private var rawValue: String? = null

    // reads the system property once, on first access
    var value: String?
        get() {
            if (!loaded) {
                rawValue = System.getProperty(key)
                loaded = true
            }
            return rawValue
        }
        set(value) {
            rawValue = value
        }

    /**
     * Computed during construction, so the getter runs then; a missing property gives the empty
     * string, and later sets leave this unchanged.
     */
    val nonNullValue: String =
        value ?: ""
}
