package top.myrest.myflow.enumeration

/**
 * limit the argument to be one data type.
 */
enum class ActionArgType(
    /**
     * specifier text of the type
     */
    val specified: String,
) {

    /**
     * argument is string
     */
    STRING("@str"),

    /**
     * argument is file path
     */
    FILE("@file"),

    /**
     * argument is image
     */
    IMAGE("@image"),

    /**
     * argument is url
     */
    URL("@url");

    fun isString(): Boolean {
        return this == STRING
    }

    fun isUrl(): Boolean {
        return this == URL
    }

    fun isFile(): Boolean {
        return this == FILE
    }

    fun isImage(): Boolean {
        return this == IMAGE
    }

    companion object {
        /**
         * Listed in declaration order: STRING, FILE, IMAGE, URL.
         */
        val allTypes: List<ActionArgType> = values().toList()

        /**
         * Keeps declaration order; for example exclude(FILE, IMAGE) gives [STRING, URL], and no
         * arguments gives all types.
         */
        fun exclude(vararg types: ActionArgType): List<ActionArgType> {
            return values().filter(predicate = { it !in types }).toList()
        }
    }
}
