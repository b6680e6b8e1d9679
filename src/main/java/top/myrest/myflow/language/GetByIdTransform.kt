/*
 * Turns a source into a function that looks up bundle entries by id.
 */
package top.myrest.myflow.language

/**
 * 按键名从语言包中取出对应的内容
 */
private class GetByIdTransform(private val source: Any?) : (String) -> CharSequence {
    override fun invoke(bundleId: String) = LanguageBundle.getById(source, bundleId)
}
