package top.myrest.myflow.enumeration

/**
 * indicate the type of clipboard contents
 */
enum class ClipboardContentType {
    /**
     * unknown content.
     */
    UNKNOWN,

    /**
     * clipboard data is text.
     */
    TEXT,

    /**
     * clipboard contains file.
     */
    FILE,

    /**
     * clipboard data is image.
     */
    IMAGE;

    fun isText(): Boolean {
        return this == TEXT
    }

    fun isImage(): Boolean {
        return this == IMAGE
    }

    fun isFile(): Boolean {
        return this == FILE
    }

    companion object {
        /**
         * Listed in declaration order and includes UNKNOWN.
         */
        val allTypes = values().toList()
    }
}
