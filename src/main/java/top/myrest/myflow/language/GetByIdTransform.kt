package top.myrest.myflow.language

/**
 * 按键名从语言包中取出对应的内容
 */
private class GetByIdTransform(private val finalSource: Any?) : (String) -> CharSequence {
    /**
     * The cast throws if the bundle entry for the key is null or not a CharSequence.
     */
    override fun invoke(p1: String) = LanguageBundle.getById(finalSource, p1) as CharSequence
}
